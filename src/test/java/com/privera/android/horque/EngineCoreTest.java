/*
 * Robolectric tests of HorqueActivity's link to the native engine. They cover the facts it
 * publishes through NativeBindings at start, deep links, the low-storage dialog and lifecycle
 * forwarding. They also cover touches, back, sensors, memory and time zone queries, delayed
 * messages and the listeners asked about unhandled messages. The shadow bindings record every
 * native call, so tests check either a getter's answer or the calls and messages the base class
 * collects. Most tests use startGame, but the lifecycle test builds its own controller so it can
 * check before any window focus.
 */
package com.privera.android.horque;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EngineCoreTest extends GameTestBase
{
  private final Context app = RuntimeEnvironment.getApplication();

  @Test
  public void startFillsEngineFactsOnceAProcessAndAsksForAShortcut() throws Exception
  {
    // firstRun is private and static; setting it true through reflection makes the
    // once-per-process fill run here even if an earlier test already started the game.
    Field firstRun = HorqueActivity.class.getDeclaredField("firstRun");
    firstRun.setAccessible(true);
    firstRun.set(null, true); // a fresh process
    shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("3582");
    WifiInfo wifi = ShadowWifiInfo.newInstance();
    shadowOf(wifi).setMacAddress("m1");
    shadowOf((WifiManager)app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    ShadowAccountManager accounts = shadowOf(AccountManager.get(app));
    // Of these two accounts, the user name comes out as ann, the part of ann@host before the @.
    accounts.addAccount(new Account("nobody", "t"));
    accounts.addAccount(new Account("ann@host", "t"));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");

    startGame();

    assertEquals(activity.getFilesDir().getAbsolutePath(), NativeBindings.GetInternalDir());
    assertEquals(Locale.getDefault().toString(), NativeBindings.GetLanguage());
    assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), NativeBindings.GetExternalDir());
    // The device id is the MD5 of the IMEI and MAC joined with nothing between, here of 3582m1.
    assertEquals(NativeBindings.GetMD5("3582m1"), NativeBindings.GetDeviceId());
    assertEquals("3582 m1 " + Build.SERIAL + " a1 ann 1.0", NativeBindings.GetIMEI() + " " + NativeBindings.GetDeviceMAC() + " " + NativeBindings.GetDeviceSerial() + " "
        + NativeBindings.GetAndroidID() + " " + NativeBindings.GetUserName() + " " + NativeBindings.GetAppVersion());
    assertEquals(activity.getResources().getDisplayMetrics().widthPixels, (int)NativeBindings.GetDisplayWidth());
    assertEquals(activity.getResources().getDisplayMetrics().ydpi, NativeBindings.GetDpiHeight(), 0.01);
    assertTrue(activity.rootLayout.getChildAt(0) instanceof SurfaceView);
    assertEquals(1, calls("OnCreate").size());
    // The first broadcast sent is the launcher's install-shortcut request.
    assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
        shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
  }

  @Test
  public void aDeepLinkFromTheStartIntentIsReadOnceAndADataUriWinsOverTheExtra()
  {
    // The data URI wins over the ScreenLink extra and outlives the destroyed activity. The first
    // read returns the link and clears it, so the second read gives an empty string; the extra
    // alone behaves the same way.
    Intent both = new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop")).putExtra("ScreenLink", "extra");
    Robolectric.buildActivity(HorqueActivity.class, both).setup().pause().stop().destroy();
    assertEquals("game://shop", NativeBindings.GetScreenLinkString());
    assertEquals("", NativeBindings.GetScreenLinkString());
    Robolectric.buildActivity(HorqueActivity.class, new Intent().putExtra("ScreenLink", "inbox")).setup();
    assertEquals("inbox", NativeBindings.GetScreenLinkString());
    assertEquals("", NativeBindings.GetScreenLinkString());
  }

  @Test
  public void shortStorageShowsTheFiguresAndExitFinishes()
  {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // ShadowStatFs uses 4096-byte blocks, so 2560 available blocks make 10 MB internal against 16
    // required, and 65536 blocks make 256 MB external against 256. The dialog lists both figures,
    // and its neutral button finishes the activity.
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 9000, 2560, 2560);
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 90000, 65536, 65536);
    startGame();
    AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
    String text = ((TextView)dialog.findViewById(android.R.id.message)).getText().toString();
    assertTrue(text, text.contains(String.format("Internal avail: %.2fMB, req: %.2fMB", 10f, 16f)));
    assertTrue(text, text.contains(String.format("External avail: %.2fMB, req: %.2fMB", 256f, 256f)));
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void engineIsResumedOnceResumedAndFocusedAndPausedOnce()
  {
    // setup() resumes the activity, but the engine's OnResume also needs window focus, so none is
    // recorded yet.
    controller = Robolectric.buildActivity(HorqueActivity.class).setup();
    activity = controller.get();
    assertTrue(calls("OnResume").isEmpty());
    // Toggling focus while resumed gives one OnResume; losing focus alone does not pause the
    // engine.
    controller.windowFocusChanged(true).windowFocusChanged(false).windowFocusChanged(true);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView)activity.rootLayout.getChildAt(0)).getFakeSurfaceHolder();
    holder.emitSurfaceChanged(1, 640, 480);
    activity.surfaceDestroyed(holder);
    // Resuming without focus records OnRestart and OnStart only; OnResume waits for the focus
    // gained next.
    controller.pause().windowFocusChanged(false).stop().restart().resume();
    assertEquals(1, calls("OnResume").size());
    // While paused, focus changes do nothing, and focus after restart without resume is not enough
    // either; the final resume gives the third OnResume.
    controller.windowFocusChanged(true).pause().windowFocusChanged(false).windowFocusChanged(true)
        .windowFocusChanged(false).stop().restart().windowFocusChanged(true);
    assertEquals(2, calls("OnResume").size());
    controller.resume().pause().stop().destroy();
    List<String> lines = new ArrayList<String>();
    for (String line : ShadowNativeBindings.lines())
      if (line.startsWith("On"))
        lines.add(line);
    // surfaceDestroyed reaches the engine as OnSurfaceChanged with size 0 by 0.
    assertEquals(List.of("OnCreate", "OnStart", "OnResume", "OnSurfaceChanged null 640 480", "OnSurfaceChanged null 0 0",
        "OnPause", "OnStop", "OnRestart", "OnStart", "OnResume", "OnPause", "OnStop", "OnRestart", "OnStart", "OnResume",
        "OnPause", "OnStop", "OnDestroy"), lines);
  }

  /**
   * Pointer i has id ids[i] at xy[2i], xy[2i+1]; the event goes to the SurfaceView, the root
   * layout's first child.
   */
  private void touch(int action, int[] ids, float... xy)
  {
    MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
    for (int i = 0; i < ids.length; i++)
    {
      at[i] = new MotionEvent.PointerCoords();
      at[i].x = xy[2 * i];
      at[i].y = xy[2 * i + 1];
    }
    activity.rootLayout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 1, 1, 0, 0, 0, 0));
  }

  @Test
  public void touchesBackAndMotionReachTheEngine()
  {
    ShadowSensorManager sensors = shadowOf((SensorManager)app.getSystemService(Context.SENSOR_SERVICE));
    for (int type : new int[] {Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD})
      sensors.addSensor(ShadowSensor.newInstance(type));
    startGame();
    int[] both = {5, 7};
    touch(MotionEvent.ACTION_DOWN, new int[] {5}, 10, 20);
    // Pointer index 1 packed above ACTION_POINTER_INDEX_SHIFT marks only id 7 as going down. Plain
    // ACTION_POINTER_UP is index 0, releasing id 5. TOUCH_TOUCH carries x, y, id and down, while a
    // move reports each pointer.
    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, both, 10, 20, 30, 40);
    touch(MotionEvent.ACTION_MOVE, both, 11, 21, 31, 41);
    touch(MotionEvent.ACTION_POINTER_UP, both, 11, 21, 31, 41);
    touch(MotionEvent.ACTION_UP, new int[] {7}, 31, 41);
    assertEquals(List.of(List.of(10, 20, 5, true), List.of(30, 40, 7, true), List.of(11, 21, 5, false), List.of(31, 41, 7, false)),
        messages("TOUCH_TOUCH"));
    assertEquals(List.of(List.of(11, 21, 5), List.of(31, 41, 7)), messages("TOUCH_MOVE"));

    // Back reaches the engine as TOUCH_BACK and does not finish the activity.
    activity.onBackPressed();
    assertEquals(1, messages("TOUCH_BACK").size());
    assertFalse(activity.isFinishing());

    SensorManager manager = (SensorManager)app.getSystemService(Context.SENSOR_SERVICE);
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, 9.8f}).build());
    // An accelerometer reading by itself sends no DEVICE_MOTION; the magnetic reading that follows
    // produces the first.
    assertTrue(messages("DEVICE_MOTION").isEmpty());
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {22, 0, -42}).build());
    List<Object> motion = messages("DEVICE_MOTION").get(0); // north along x: azimuth -90 degrees, flat
    assertEquals(-Math.PI / 2, (Float)motion.get(0), 0.001);
    // Only the sum of the second and third values is checked, near 0 for a flat device.
    assertEquals(0, (Float)motion.get(1) + (Float)motion.get(2), 0.001);
    controller.pause().stop().destroy();
    // Destroy must unregister the activity as sensor listener.
    assertFalse(sensors.hasListener(activity));
  }

  @Test
  @Config(qualifiers = "w800dp-h1280dp")
  public void queriesAnswerFromTheActivityAndMd5AndZoneAreExact()
  {
    HorqueActivity.setInstance(null);
    // With no instance every query falls back to false, false, 0 and 0.
    assertEquals("false false 0 0", NativeBindings.IsAvailableMemoryLow() + " " + NativeBindings.IsTablet() + " "
        + NativeBindings.GetAvailableMemory() + " " + NativeBindings.GetAllocatedMemory());
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // availMem equal to threshold counts as low; allocated is totalMem minus availMem, 1000 - 100
    // = 900, and the w800dp-h1280dp config makes IsTablet true.
    memory.availMem = 100;
    memory.threshold = 100;
    memory.totalMem = 1000;
    shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    startGame();
    assertEquals("true true 100 900", NativeBindings.IsAvailableMemoryLow() + " " + NativeBindings.IsTablet() + " "
        + NativeBindings.GetAvailableMemory() + " " + NativeBindings.GetAllocatedMemory());

    // GetMD5 returns 32 lowercase hex digits, keeping leading zeros as for 27.
    assertEquals("900150983cd24fb0d6963f7d28e17f72", NativeBindings.GetMD5("abc"));
    assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", NativeBindings.GetMD5("27"));

    TimeZone zone = TimeZone.getDefault(), la = TimeZone.getTimeZone("America/Los_Angeles");
    // one in standard time now (both keep daylight time from October to early November)
    TimeZone.setDefault(la.inDaylightTime(new Date()) ? TimeZone.getTimeZone("Australia/Sydney") : la);
    try
    {
      // Expected is the short zone name from the z pattern in US locale; finally restores the
      // default zone for later tests.
      assertEquals(new SimpleDateFormat("z", Locale.US).format(new Date()), NativeBindings.GetTimeZoneAbbreviation());
    }
    finally
    {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void aDelayedMessageIsDeliveredOnceByLooperOrFlushAndDestroyFlushes()
  {
    startGame();
    // Due after 1000 ms: at 999 ms neither the looper nor FlushMessageHandler delivers it, and one
    // more millisecond delivers it once.
    HorqueActivity.sendMessage("DOWNLOAD_IMAGE", 1000);
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
    NativeBindings.FlushMessageHandler();
    assertEquals(0, messages("DOWNLOAD_IMAGE_FINISHED").size());
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    NativeBindings.FlushMessageHandler();
    assertEquals(1, messages("DOWNLOAD_IMAGE_FINISHED").size());

    HorqueActivity.sendMessage("DOWNLOAD_IMAGE", 1000);
    // Advancing only the system clock lets FlushMessageHandler deliver a due message by itself,
    // and the later idle must not deliver it again.
    ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
    NativeBindings.FlushMessageHandler();
    assertEquals(2, messages("DOWNLOAD_IMAGE_FINISHED").size());
    idle();
    assertEquals(2, messages("DOWNLOAD_IMAGE_FINISHED").size());

    // A message due in a minute is still delivered when the activity is destroyed.
    HorqueActivity.sendMessage("DOWNLOAD_IMAGE", 60000);
    controller.pause().stop().destroy();
    assertEquals(3, messages("DOWNLOAD_IMAGE_FINISHED").size());
  }

  @Test
  public void anUnclaimedMessageGoesToTheBridgesUntilOneAcceptsAndAClaimedOneDoesNot()
  {
    startGame();
    List<Bundle> asked = new ArrayList<Bundle>();
    // Listeners are asked in order: the first records and returns false, the second records and
    // accepts, and the third is never asked, so two entries.
    activity.addListener(b -> !asked.add(b));
    activity.addListener(b -> asked.add(b));
    activity.addListener(b -> asked.add(b));
    send("NO_SUCH_MESSAGE", "s", new Object(), 3);
    assertEquals(2, asked.size());
    // The bundle keeps the name under what and arguments as argN; the string and int are kept,
    // while the plain Object leaves no arg1.
    Bundle bundle = asked.get(1);
    assertEquals("NO_SUCH_MESSAGE s false 3", bundle.getString("what") + " " + bundle.getString("arg0") + " "
        + bundle.containsKey("arg1") + " " + bundle.getInt("arg2"));
    // CAN_LAUNCH_SMS is answered by the activity with CAN_DEVICE_LAUNCH_SMS, and no listener is
    // asked.
    send("CAN_LAUNCH_SMS");
    assertEquals(1, messages("CAN_DEVICE_LAUNCH_SMS").size());
    assertEquals(2, asked.size());
  }
}
