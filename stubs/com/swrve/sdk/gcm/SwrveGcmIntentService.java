// Stand-in for the Swrve SDK's SwrveGcmIntentService, the service GcmReceiver hands Swrve pushes
// to: it posts a notification (the given icon and title, the push's "text" as the message) that
// opens the given activity with the push's extras, then releases GcmReceiver's wake lock. Pushes
// without text show nothing.
package com.swrve.sdk.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

public class SwrveGcmIntentService extends IntentService {

	public static final String NOTIFICATION_TAG = "swrve";

	private static int nextNotificationId = 1;

	private final Class<?> activityClass;
	private final int icon;
	private final String title;

	public SwrveGcmIntentService(Class<?> activityClass, int icon, String title) {
		super("SwrveGcmIntentService");
		this.activityClass = activityClass;
		this.icon = icon;
		this.title = title;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		try {
			Bundle extras = intent.getExtras();
			String text = extras != null ? extras.getString("text") : null;
			if (text != null && !text.isEmpty()) {
				showNotification(text, extras);
			}
		} finally {
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	private void showNotification(String text, Bundle extras) {
		int id;
		synchronized (SwrveGcmIntentService.class) {
			id = nextNotificationId++;
		}

		Intent open = new Intent(this, activityClass);
		open.putExtras(extras);
		// Reopening the running game delivers the push to its onNewIntent.
		open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pending = PendingIntent.getActivity(this, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setAutoCancel(true)
				.setContentIntent(pending);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_TAG, id, builder.build());
	}
}
