package com.privera.android.horque;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.privera.android.horque.thirdparty.AndroidSwrveGcmIntentService;
import com.privera.google.free.rawsniper.R;

// Handle GCM messages
public class GcmReceiver extends WakefulBroadcastReceiver 
{
  /**
   * Set on every onReceive, before showNotification uses it.
   */
  Context context;
 
  @Override
  public void onReceive(Context context, Intent intent)     
  {
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
    String messageType = gcm.getMessageType(intent);
    // This must be assigned before showNotification runs, since that method reads the field rather
    // than taking a parameter.
    this.context = context;

    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) 
    {
      Log.e("Horque", "Send error: " + intent.getExtras().toString());
    } 
    else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
    {
      Log.e("Horque", "Deleted messages on server: " + intent.getExtras().toString());
    } 
    else 
    {
      Log.v("Horque", "got message: " + intent.getExtras().toString());
      
      String message = intent.getExtras().getString("message");
      
      // If the intent carries a message, show it directly as a notification.
      if(message != null)
      {
        // Plain messages always get this fixed title.
        showNotification("Kill Shot", message);        
      }
      else // Otherwise hand the push to the Swrve service.
      {
        // setComponent changes the incoming intent itself and returns it, retargeting it to the
        // Swrve service.
        Intent serviceIntent = intent.setComponent(new ComponentName(context.getPackageName(), AndroidSwrveGcmIntentService.class.getName()));
        // The wake lock taken here is held until the service completes the wakeful intent.
        startWakefulService(context, serviceIntent); 
      }
    }
    
    // Every message type, including errors, reports RESULT_OK to the broadcast.
    setResultCode(Activity.RESULT_OK);
  }
  
  private void showNotification(String title, String text) 
  {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
      setSmallIcon(R.drawable.notification).
      setLargeIcon(largeIcon).
      setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
      setVibrate(new long[] {0, 500}).
      setContentTitle(title).
      setContentText(text).
      setAutoCancel(true).
      setStyle(new NotificationCompat.BigTextStyle().bigText(text));

    Intent resultIntent = new Intent(context, HorqueActivity.class);

    // This ensures that navigating backward from the Activity leads out of your application to the Home screen.
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    
    // Adds the back stack for the Intent (but not the Intent itself)
    stackBuilder.addParentStack(HorqueActivity.class);

    // Adds the Intent that starts the Activity to the top of the stack
    stackBuilder.addNextIntent(resultIntent);

    // A fixed id means each new plain message replaces the previous one.
    int mNotificationId = 1;
    // The notification id is the request code, so other notifications keep their own extras.
    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(mNotificationId, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(resultPendingIntent);
    notificationManager.notify(mNotificationId, builder.build());
  }
}
