/*
 * Checks that the game's third-party bridges follow the activity. Helpshift, Kiip, Kochava,
 * Tapjoy, Swrve, SponsorPay and FMOD are driven through engine messages and lifecycle calls. Their
 * state is read back through the libraries' static hooks or, for bridges held in private
 * HorqueActivity fields, by reflection.
 */
package com.privera.android.horque.thirdparty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.helpshift.dn;
import com.kochava.android.tracker.ReferralCapture;
import com.kochava.android.tracker.b_2;
import com.privera.android.horque.GameTestBase;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.ShadowNativeBindings;
import com.sponsorpay.advertiser.InstallReferrerReceiver;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;

import org.fmod.FMODAudioDevice;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class ThirdPartyTest extends GameTestBase
{
  /**
   * Reads a private HorqueActivity field by name and casts it unchecked to the type the caller
   * assigns; a wrong name throws NoSuchFieldException, and a wrong type fails with
   * ClassCastException at the assignment.
   */
  @SuppressWarnings("unchecked")
  <T> T bridge(String name) throws Exception
  {
    Field f = HorqueActivity.class.getDeclaredField(name);
    f.setAccessible(true);
    return (T)f.get(activity);
  }

  @Test
  public void helpshiftShowsTheFaqWithTheCustomDataAndReportsCountAndSessionEnd()
  {
    ShadowNativeBindings.atValues.put(9127, "domain");
    ShadowNativeBindings.atValues.put(10042, "app");
    // The application's onCreate runs again after the values are set; the FAQ intent later carries
    // them as domain and appId.
    RuntimeEnvironment.getApplication().onCreate();
    startGame();
    send("HELPSHIFT_INIT_CUSTOM_DATA");
    send("HELPSHIFT_SET_CUSTOM_DATA", "k", "v");
    send("HELPSHIFT_SET_CUSTOM_TAG", "t");
    // hide for contact-us shows up in the config as enableContactUs NEVER; the key/value pair and
    // the tag land in hs-custom-metadata.
    send("HELPSHIFT_SET_CUSTOM_CONTACTUS", "hide");
    send("HELPSHIFT_END_CUSTOM_DATA");
    send("HELPSHIFT_SHOW_FAQ");

    Map<?, ?> config = dn.getLastConfig();
    assertEquals(true, config.get("requireEmail"));
    assertEquals(dn.a_2.NEVER, config.get("enableContactUs"));
    Map<?, ?> data = (Map<?, ?>)config.get("hs-custom-metadata");
    assertEquals("v", data.get("k"));
    assertArrayEquals(new String[] { "t" }, (String[])data.get("hs-tags"));
    Intent faq = shadowOf(activity).getNextStartedActivity();
    assertEquals("domain app", faq.getStringExtra("domain") + " " + faq.getStringExtra("appId"));

    dn.setNotificationCount(3);
    send("HELPSHIFT_GET_NOTIFICATION_COUNT");
    // The count comes back through PostNativeResult, with 3 as its first argument.
    assertEquals(3, calls("PostNativeResult").get(0).args[0]);
    dn.endSession();
    assertEquals(1, messages("HELPSHIFT_SESSION_ENDED").size());
  }

  @Test
  public void kiipSessionFollowsStartStopAndRewardsReachTheEngine() throws Exception
  {
    startGame();
    assertTrue(Kiip.isSessionActive());
    send("INVOKE_KIIP_REWARD");
    KiipFragmentCompat fragment = (KiipFragmentCompat)activity.getSupportFragmentManager().findFragmentByTag("kiip_fragment_tag");
    assertEquals("sniper/android", fragment.getLastPoptart().getMomentId());
    KiipBridge kiip = bridge("kiipBridge");
    new KiipMomentCallback(kiip).onFinished(null, null);
    new KiipMomentCallback(kiip).onFailed(null, null);
    assertEquals(List.of(List.of(true), List.of(false), List.of(false)), messages("KIIP_MOMENT_ONFINISHED"));
    Kiip.fireContent("tx", 5, "gold", "u");
    // The currency reward reaches the engine with its four fields unchanged and in order.
    assertEquals(List.of("tx", 5, "gold", "u"), messages("KIIP_CURRENCY_REWARD_RECEIVED").get(0));

    controller.pause().stop();
    assertFalse(Kiip.isSessionActive());
    Kiip.queueSessionPoptart();
    // A session poptart queued while stopped is shown on restart, so the same fragment has shown
    // twice.
    controller.restart();
    idle();
    assertEquals(2, fragment.getShownCount());

    Bundle reward = new Bundle();
    reward.putString("what", "INVOKE_KIIP_REWARD");
    assertTrue(kiip.accept(reward)); // its moment finishes after the game is gone
    controller.pause().stop().destroy();
    idle();
    // Index 3 is the fourth finish message, the one for the reward accepted just before destroy;
    // after destroy, accept answers false.
    assertEquals(List.of(false), messages("KIIP_MOMENT_ONFINISHED").get(3));
    assertFalse(kiip.accept(reward));
  }

  @Test
  public void trackersAdsAndAudioFollowTheActivityLifecycle() throws Exception
  {
    startGame();
    TapjoyBridge tapjoy = bridge("tapjoyManager");
    SwrveBridge swrve = bridge("pushManager");
    SponsorPayBridge sponsorPay = bridge("sponsorPayBridge");
    // Kochava tracking, Tapjoy, Swrve and FMOD must all be running once the game has started.
    assertTrue(b_2.isTracking() && tapjoy.resumed && swrve.resumed && FMODAudioDevice.isStarted());
    activity.onActivityResult(7, Activity.RESULT_OK, new Intent());
    assertEquals(7, sponsorPay.lastRequestCode);
    activity.onLowMemory();
    assertEquals(1, swrve.lowMemoryCount);

    controller.pause();
    assertFalse(b_2.isTracking() || tapjoy.resumed || swrve.resumed);
    // Pausing resets SponsorPay's last request code to -1.
    assertEquals(-1, sponsorPay.lastRequestCode);
    controller.stop();
    assertFalse(FMODAudioDevice.isStarted());
    controller.destroy();
    // Destroy clears each bridge's activity reference.
    assertNull(tapjoy.activity);
    assertNull(swrve.activity);
    assertNull(sponsorPay.activity);
  }

  @Test
  public void installReferrerReachesSponsorPayAndKochava()
  {
    Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
    // The install-referrer broadcast goes to the application: SponsorPay's receiver must keep the
    // referrer string, and Kochava's must get the very same Intent object.
    RuntimeEnvironment.getApplication().sendBroadcast(referrer);
    idle();
    assertEquals("utm_source=test", InstallReferrerReceiver.getLastReferrer());
    assertSame(InstallReferrerReceiver.getLastIntent(), ReferralCapture.getLastIntent());
  }
}
