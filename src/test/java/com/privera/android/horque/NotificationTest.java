/*
 * Drives the game's notification paths end to end under Robolectric. Engine messages schedule
 * local notifications as alarms; the tests fire those alarms, check what the notification manager
 * shows, then tap a notification and read which screen link the relaunched game holds.
 * Cloud-message broadcasts are checked the same way: from the service they start, through the
 * notification, to the extras that the game's push manager last received. Each test starts the
 * game before sending anything, so the activity and its services exist first.
 */
package com.privera.android.horque;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.privera.android.horque.thirdparty.AndroidSwrveGcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

public class NotificationTest extends GameTestBase
{
  private NotificationManager notifications()
  {
    return (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Lists the alarms that the shadow AlarmManager still holds as scheduled, so an alarm the game
   * cancels drops out of this list.
   */
  private List<ScheduledAlarm> alarms()
  {
    return shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
  }

  private static void fire(ScheduledAlarm alarm) throws Exception
  {
    // Sends the alarm's PendingIntent as the system would at trigger time; idle() then runs the
    // main-looper work it queued, so the notification exists by the time the caller looks.
    alarm.operation.send();
    idle();
  }

  /** Taps the notification: what it launches, the game. */
  private Intent open(Notification notification) throws Exception
  {
    notification.contentIntent.send();
    // getNextStartedActivity pops the recorded launch, so each open consumes one start and a
    // second call would see the next one.
    Intent launched = shadowOf(activity.getApplication()).getNextStartedActivity();
    // The tap must target HorqueActivity; any other component fails here, before the intent is
    // used.
    assertEquals(HorqueActivity.class.getName(), launched.getComponent().getClassName());
    return launched;
  }

  /** Starts the game from the notification's tap; the link it then holds. */
  private String tap(Notification notification) throws Exception
  {
    // Builds a fresh HorqueActivity from the launched intent and takes it through create, start
    // and resume, so the link read next is the one held after starting from that intent.
    Robolectric.buildActivity(HorqueActivity.class, open(notification)).setup();
    return NativeBindings.GetScreenLinkString();
  }

  @Test
  public void localNotificationFiresAndItsTapOpensTheGameWithTheLink() throws Exception
  {
    startGame();
    // now is taken before the send, and the trigger check allows 1000 ms either way for the time
    // the send takes.
    long now = System.currentTimeMillis();
    // 60 seconds should give a trigger near now + 60000 ms; 7 is the id the shown notification is
    // looked up by below.
    send("APPEND_LOCAL_NOTIFICATION_SECONDS", "text", 60, 7, "screen://a");

    ScheduledAlarm alarm = alarms().get(0);
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);
    fire(alarm);

    Notification shown = shadowOf(notifications()).getNotification(7);
    // The title is "Reminder" whatever text is sent; the text argument becomes the body.
    assertEquals("Reminder", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("text", shown.extras.getString(Notification.EXTRA_TEXT));
    assertNotNull(shown.getLargeIcon());
    assertEquals("screen://a", tap(shown));
  }

  @Test
  public void timeNotificationIsTomorrowAtTheTimeAndEachKeepsItsIdAndLink() throws Exception
  {
    startGame();
    send("APPEND_LOCAL_NOTIFICATION_TIME", "a", 1, 9, 30, "screen://a");
    // Both are sent with the same timing and fields apart from text and link; the later checks
    // fail if the second replaced the first or took its link.
    send("APPEND_LOCAL_NOTIFICATION_TIME", "b", 1, 9, 30, "screen://b");

    // The expected trigger is today plus one day at 09:30:00.000 in the default time zone, matched
    // with no tolerance.
    Calendar expected = Calendar.getInstance();
    expected.add(Calendar.DATE, 1);
    expected.set(Calendar.HOUR_OF_DAY, 9);
    expected.set(Calendar.MINUTE, 30);
    expected.set(Calendar.SECOND, 0);
    expected.set(Calendar.MILLISECOND, 0);
    assertEquals(2, alarms().size());
    for (ScheduledAlarm alarm : alarms())
    {
      assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
      fire(alarm);
    }

    List<Notification> shown = shadowOf(notifications()).getAllNotifications();
    assertEquals(2, shown.size());
    String first = tap(shown.get(0)), second = tap(shown.get(1));
    assertNotEquals(first, second);
    assertTrue(List.of("screen://a", "screen://b").containsAll(List.of(first, second)));
  }

  @Test
  public void resumingCancelsPendingAlarmsAndShownNotifications() throws Exception
  {
    startGame();
    send("APPEND_LOCAL_NOTIFICATION_SECONDS", "a", 60, 1, "");
    send("APPEND_LOCAL_NOTIFICATION_TIME", "b", 1, 9, 30, "");
    // Firing one alarm puts one notification on screen, so the resume has both a shown
    // notification and scheduled alarms to clear.
    fire(alarms().get(0));
    assertEquals(1, shadowOf(notifications()).size());

    // After pause then resume, both the notification manager and the alarm list must be empty.
    controller.pause().resume();

    assertEquals(0, shadowOf(notifications()).size());
    assertEquals(0, alarms().size());
  }

  /**
   * Broadcasts a cloud-message delivery (the c2dm RECEIVE action with a message_type and one
   * payload extra), lets the looper run the receiver, and returns the service it started, or null
   * if it started none.
   */
  private Intent push(String type, String key, String value)
  {
    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", type).putExtra(key, value);
    activity.sendBroadcast(push);
    idle();
    return shadowOf(activity.getApplication()).getNextStartedService();
  }

  @Test
  public void gcmIdIsStoredAndASwrvePushReopensTheGameWithItsExtras() throws Exception
  {
    startGame();
    // Registration finishes off the main thread, so this polls up to 100 times at 50 ms, about 5
    // seconds, until the id reaches NativeBindings.
    for (int i = 0; i < 100 && NativeBindings.GetGcmRegId().isEmpty(); i++)
      Thread.sleep(50);
    // The stored id must equal what a register call with the gms_id string returns.
    assertEquals(GoogleCloudMessaging.getInstance(activity).register(activity.getString(com.privera.google.free.rawsniper.R.string.gms_id)), NativeBindings.GetGcmRegId());

    Intent service = push(null, "text", "hi");
    assertEquals(AndroidSwrveGcmIntentService.class.getName(), service.getComponent().getClassName());
    assertTrue(service.hasExtra("android.support.content.wakelockid"));
    // Runs the service's handling by hand on this thread; that posts the notification that is
    // tapped next.
    Robolectric.buildIntentService(AndroidSwrveGcmIntentService.class, service).create().handleIntent();
    // The tap reaches the running activity as a new intent rather than a fresh launch; the extras
    // are then read from the private lastPushExtras of its push manager.
    controller.newIntent(open(shadowOf(notifications()).getAllNotifications().get(0)));
    Bundle reached = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "pushManager"), "lastPushExtras");
    assertEquals("hi", reached.getString("text"));
  }

  @Test
  public void plainPushIsNotificationOneAndErrorsAreOnlyLogged() throws Exception
  {
    startGame();
    // No message type starts a service here; only the plain message (null type) shows anything, so
    // one notification in all, with id 1.
    for (String type : new String[] {null, "send_error", "deleted_messages"})
      assertNull(push(type, "message", type == null ? "hello" : "error"));

    Notification shown = shadowOf(notifications()).getNotification(1);
    assertEquals(1, shadowOf(notifications()).size());
    assertEquals("Kill Shot", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("hello", shown.extras.getString(Notification.EXTRA_TEXT));
    // Tapping it must still launch HorqueActivity, which open checks.
    open(shown);
  }
}
