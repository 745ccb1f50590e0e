/*
 * Drives the activity's engine-facing UI by sending engine messages with send(). Each test checks
 * both the Android side (dialogs, views, started intents, toasts) and what came back to the engine
 * through results() and messages(). Every test calls startGame() first. The dialog helpers always
 * act on the newest dialog, so dialog() is read again after every send that opens one.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class EngineUiTest extends GameTestBase
{
  /**
   * Returns the newest dialog of any kind, so it is only valid right after a send that opens an
   * AlertDialog.
   */
  private static AlertDialog dialog()
  {
    return (AlertDialog)ShadowDialog.getLatestDialog();
  }

  /**
   * Checks the label so that swapped buttons fail here, then idles the main looper so the click's
   * posted work runs before the dismissal check.
   */
  private static void click(AlertDialog dialog, int which, String label)
  {
    Button button = dialog.getButton(which);
    assertEquals(label, button.getText().toString());
    button.performClick();
    idle();
    assertFalse(dialog.isShowing());
  }

  /**
   * Arguments pass unchanged as SHOW_KEYBOARD's: here the initial text, hint, maximum length and a
   * digits-only flag. The dialog's view is taken to be the field itself.
   */
  private EditText keyboard(Object... args)
  {
    send("SHOW_KEYBOARD", args);
    return (EditText)shadowOf(dialog()).getView();
  }

  private static void key(android.view.View view, int code)
  {
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
  }

  /**
   * Break, the positive button, posts 0, and Skip, the negative one, posts 1.
   */
  @Test
  public void messageBoxBreakAnswersZeroAndSkipOne()
  {
    startGame();
    send("SHOW_MESSAGEBOX", "Title", "Text");
    assertEquals("Text", shadowOf(dialog()).getMessage().toString());
    assertEquals("Title", shadowOf(dialog()).getTitle().toString());
    assertFalse(shadowOf(dialog()).isCancelable());
    click(dialog(), AlertDialog.BUTTON_POSITIVE, "Break");
    send("SHOW_MESSAGEBOX", "Title", "Text");
    click(dialog(), AlertDialog.BUTTON_NEGATIVE, "Skip");
    assertEquals(List.of(0, 1), results());
  }

  /**
   * A limit of 8 cuts "initial text" to "initial " and leaves the cursor after it, and Ok sends
   * exactly that text.
   */
  @Test
  public void keyboardCutsTheInitialTextAndOkSendsIt()
  {
    startGame();
    EditText field = keyboard("initial text", "hint", 8, false);
    assertEquals("initial ", field.getText().toString());
    assertEquals("hint", field.getHint().toString());
    assertEquals(8, field.getSelectionStart());
    click(dialog(), AlertDialog.BUTTON_POSITIVE, "Ok");
    assertEquals(List.of(List.of("initial ")), messages("KEYBOARD_COMPLETED"));
  }

  /**
   * Limit 4, digits only, so the letter key is refused and 7 is kept. Each "1" plus a forbidden
   * character is refused as a whole, which leaves "7". Then "12345" is cut to the three characters
   * that still fit, giving "7123".
   */
  @Test
  public void keyboardRefusesForbiddenCharactersLettersWhenDigitsOnlyAndTextPastTheLimit()
  {
    startGame();
    EditText field = keyboard("", "", 4, true);
    key(field, KeyEvent.KEYCODE_A);
    key(field, KeyEvent.KEYCODE_7);
    for (String forbidden : new String[] {"\\", "\"", "\u2022", "\u00a5", "\u00a3", "\u20ac", "\n"})
      field.append("1" + forbidden);
    field.append("12345");
    assertEquals("7123", field.getText().toString());
  }

  /**
   * Done completes with the field's text. The Cancel button, back before the input method, and
   * pausing the activity each cancel, hence one completion and three cancellations.
   */
  @Test
  public void keyboardDoneCompletesWhileCancelBackAndPauseCancel()
  {
    startGame();
    EditText field = keyboard("done", "", 8, false);
    field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertFalse(dialog().isShowing());
    keyboard("x", "", 8, false);
    click(dialog(), AlertDialog.BUTTON_NEGATIVE, "Cancel");
    field = keyboard("x", "", 8, false);
    field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(dialog().isShowing());
    keyboard("x", "", 8, false);
    controller.pause();
    assertFalse(dialog().isShowing());
    assertEquals(List.of(List.of("done")), messages("KEYBOARD_COMPLETED"));
    assertEquals(3, messages("KEYBOARD_CANCELED").size());
  }

  /**
   * The page sits at child 1 of rootLayout over the game view at child 0 and is removed on back.
   * The closing message carries the tag, with true when the page loaded and false after the error
   * callback.
   */
  @Test
  public void webPageOverTheGameClosesOnBackWithItsTagAndWhetherItLoaded()
  {
    startGame();
    for (boolean failed : new boolean[] {false, true})
    {
      send("LAUNCH_WEB_IN_APP", "about:blank", "tag");
      WebView web = (WebView)activity.rootLayout.getChildAt(1);
      assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
      if (failed)
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", "about:blank");
      // Robolectric's WebView hands keys to no page, so back is given to the view as the page would.
      web.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      assertEquals(1, activity.rootLayout.getChildCount());
    }
    assertEquals(List.of(List.of("tag", true), List.of("tag", false)), messages("IN_APP_WEB_CLOSED"));
  }

  /**
   * Each send starts one activity, read back in order: a view intent for the URL, an sms: intent
   * with the text in sms_body, and a text intent bound to the messaging app's package.
   */
  @Test
  public void browserSmsAndWhatsAppAreLaunchedWithTheirIntents()
  {
    startGame();
    send("LAUNCH_WEBBROWSER", "http://127.0.0.1/page");
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://127.0.0.1/page", intent.getDataString());
    send("LAUNCH_SMS", "hi");
    intent = shadowOf(activity).getNextStartedActivity();
    assertEquals("sms:", intent.getDataString());
    assertEquals("hi", intent.getStringExtra("sms_body"));
    send("WHATSAPP_SEND_MESSAGE", "yo");
    intent = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.whatsapp", intent.getPackage());
    assertEquals("yo", intent.getStringExtra(Intent.EXTRA_TEXT));
  }

  /**
   * The mail intent comes wrapped in EXTRA_INTENT, and its HTML body becomes styled text whose
   * plain form is "bold". Resuming reports true. After checkActivities(true), intents that nothing
   * resolves fail to start, so the second launch reports false.
   */
  @Test
  public void emailClientFinishesTrueOnResumeAndFalseWhenItCannotStart()
  {
    startGame();
    send("LAUNCH_EMAILCLIENT", "to@x.org", "Subject", "<b>bold</b>");
    Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, email.getAction());
    assertEquals("to@x.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("bold", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    assertTrue(messages("EMAIL_CLIENT_FINISHED").isEmpty());
    controller.pause().resume();
    shadowOf(activity.getApplication()).checkActivities(true);
    send("LAUNCH_EMAILCLIENT", "to@x.org", "Subject", "text");
    controller.pause().resume();
    assertEquals(List.of(List.of(true), List.of(false)), messages("EMAIL_CLIENT_FINISHED"));
  }

  /**
   * The SMS check answers by message and follows the telephony feature. The other check answers
   * through PostNativeResult and gives false until a package of that name is installed.
   */
  @Test
  public void smsAndWhatsAppChecksFollowTheDevice()
  {
    startGame();
    PackageManager packages = activity.getPackageManager();
    shadowOf(packages).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
    send("CAN_LAUNCH_SMS");
    shadowOf(packages).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    send("CAN_LAUNCH_SMS");
    assertEquals(List.of(List.of(false), List.of(true)), messages("CAN_DEVICE_LAUNCH_SMS"));
    send("WHATSAPP_CAN_SEND_MESSAGE");
    PackageInfo whatsApp = new PackageInfo();
    whatsApp.packageName = "com.whatsapp";
    shadowOf(packages).installPackage(whatsApp);
    send("WHATSAPP_CAN_SEND_MESSAGE");
    assertEquals(List.of(false, true), results());
  }

  /**
   * The idle-timer flag sets keepScreenOn on the game view at child 0. COMPLAIN still shows its
   * toast while paused, and FINISH moves the task to the back instead of finishing the activity.
   */
  @Test
  public void screenAndAppControl()
  {
    startGame();
    send("DISABLE_IDLE_TIMER", true);
    assertTrue(activity.rootLayout.getChildAt(0).getKeepScreenOn());
    send("DISABLE_IDLE_TIMER", false);
    assertFalse(activity.rootLayout.getChildAt(0).getKeepScreenOn());
    send("DOWNLOAD_IMAGE", "http://127.0.0.1/a.png");
    assertEquals(List.of(List.of(false)), messages("DOWNLOAD_IMAGE_FINISHED"));
    controller.pause();
    send("COMPLAIN", "Tag", "complaint");
    assertEquals("complaint", ShadowToast.getTextOfLatestToast());
    send("FINISH");
    assertTrue(shadowOf(activity).isTaskMovedToBack());
    assertFalse(activity.isFinishing());
  }

  /**
   * Until the fetch ends, the engine gets an empty id and tracking reported as limited. The loop
   * then waits up to 200 × 50 ms, ten seconds, for activity.advertisingId, after which both
   * queries answer with the fetched id and false.
   */
  @Test
  public void advertisingIdAndTrackingLimitAnswerOnceFetched() throws Exception
  {
    synchronized (AdvertisingIdClient.class) // holds the start's fetch until both have answered
    {
      startGame();
      send("GET_ADVERTISING_ID");
      send("IS_AD_TRACKING_LIMITED");
    }
    for (int i = 0; i < 200 && activity.advertisingId.isEmpty(); i++)
      Thread.sleep(50);
    send("GET_ADVERTISING_ID");
    send("IS_AD_TRACKING_LIMITED");
    String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
    assertFalse(id.isEmpty());
    assertEquals(List.of("", true, id, false), results());
  }
}
