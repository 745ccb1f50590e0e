package com.privera.android.horque;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.privera.google.free.rawsniper.R;

public class AlarmReceiver extends BroadcastReceiver 
{
  @Override
  public void onReceive(Context context, Intent intent) 
  {
    // Get Info
    Bundle extras = intent.getExtras();
    // The sender must supply "message" and "id" extras; a missing "id" reads as 0, so such alarms
    // all share notification id 0.
    String msg = extras.getString("message");
    int msgId = extras.getInt("id");
    String screenLink = extras.getString("ScreenLink");

    // Get Defaults
    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    
    // This image is used as the notification's large icon (thumbnail).
    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large);
    
    // Build Notification
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    // The vibrate pattern {0, 500} means no delay, then 500 ms of vibration.
    builder.
      setSmallIcon(R.drawable.notification).
      setLargeIcon(largeIcon).
      setSound(alarmSound).
      setVibrate(new long[] {0, 500}).
      setContentTitle(context.getString(R.string.push_content_title)).
      setContentText(msg).
      setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

    // Create the intent that launches the activity
    Intent resultIntent = new Intent(context, HorqueActivity.class);    
    
    // Screen Link
    if(screenLink != null && ! screenLink.isEmpty())
    {
      // Only a non-empty ScreenLink is forwarded, so the activity never receives an empty link.
      Bundle bundle =  new Bundle();
      bundle.putString("ScreenLink", screenLink);
      resultIntent.putExtras(bundle);
    }
    
    // This ensures that navigating backward from the Activity leads out of your application to the Home screen.
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    
    // Adds the back stack for the Intent (but not the Intent itself)
    stackBuilder.addParentStack(HorqueActivity.class);
    
    // Adds the Intent that starts the Activity to the top of the stack
    stackBuilder.addNextIntent(resultIntent);
    // The notification id is the request code, so each notification keeps its own extras.
    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(msgId, PendingIntent.FLAG_UPDATE_CURRENT);  
    builder.setContentIntent(resultPendingIntent);
    NotificationManager notificationManger = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    // A notification posted with the same msgId replaces the earlier one instead of adding
    // another.
    notificationManger.notify(msgId, builder.build());
  }
}
