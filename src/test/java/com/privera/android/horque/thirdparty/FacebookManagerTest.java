/*
 * Drives the game's Facebook bridge through engine messages against LocalFacebook. The tests fill
 * its static state with friends, page likes and server faults, then read back posts, photos and
 * requests. Answers are checked two ways: results() for what queries return, and messages(...) for
 * what is posted to the engine, in order. Each test's state is cleared after it runs. Profile
 * pictures are read from a temporary folder, or fetched over HTTP from a local server in the last
 * test.
 */
package com.privera.android.horque.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.LocalFacebook;
import com.privera.android.horque.GameTestBase;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.ShadowNativeBindings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class FacebookManagerTest extends GameTestBase
{
  /**
   * A fresh folder for each test, removed afterwards; the picture tests write their cached files
   * into it.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  // After, not before: a test's game then starts as cold as the start's, with the graph set up
  // and the game's own session left alone.
  @After
  public void resetFacebook()
  {
    LocalFacebook.reset();
  }

  /**
   * Tests add their friends and likes before calling this, since the game starts and logs in here.
   */
  private void login()
  {
    startGame();
    send("FACEBOOK_LOGIN", true);
  }

  @Test
  public void loginLoadsTheProfileAndRevokingTheTokenLogsOut()
  {
    startGame();
    // Asked before login, the user name answers an empty string, the first of the results checked
    // below.
    send("FACEBOOK_GET_USER_NAME");
    send("FACEBOOK_LOGIN", true);
    for (String query : new String[] { "IS_LOGGED_IN", "GET_USER_NAME", "GET_USER_ID", "GET_USER_GENDER", "GET_USER_BDAY", "GET_OAUTH" })
      send("FACEBOOK_" + query);
    List<String> lines = ShadowNativeBindings.lines();
    // The logged-in message, with true and false, must come before the profile update.
    assertTrue(lines.indexOf("SendNativeMessage \"FACEBOOK_LOGGED_IN\" true false")
        < lines.indexOf("SendNativeMessage \"FACEBOOK_ABOUT_ME_UPDATED\""));
    // Results 0 to 5 are the name asked before login, the logged-in flag, and the default
    // profile's name, id, gender and birthday; result 6 is the token, checked only as non-empty.
    assertEquals(List.of("", true, LocalFacebook.DEFAULT_USER_NAME, LocalFacebook.DEFAULT_USER_ID, "female", "01/31/1990"),
        results().subList(0, 6));
    assertNotEquals("", results().get(6));

    send("FACEBOOK_REVOKE_OAUTH");
    send("FACEBOOK_GET_OAUTH");
    // Revoking posts exactly one logged-out message, and the token asked after it (result 7) is
    // empty.
    assertEquals(1, messages("FACEBOOK_LOGGED_OUT").size());
    assertEquals("", results().get(7));
  }

  @Test
  public void socialFriendsReachTheEngineWithTheirMobileFlag()
  {
    LocalFacebook.addFriend("1", "Ann", "Android");
    LocalFacebook.addFriend("2", "Bob", "Windows");
    login();
    send("FACEBOOK_LOAD_SOCIAL_FRIENDS");
    // Friends reach the engine as one byte array of NUL-terminated fields, three per friend: id,
    // name, then 1 or 0. Ann on Android gives 1 and Bob on Windows gives 0.
    assertEquals("1\0Ann\0" + "1\0" + "2\0Bob\0" + "0\0",
        new String((byte[])messages("FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE").get(0).get(0)));
  }

  @Test
  public void pageLikeIsLookedUpThenCachedUntilInvalidated()
  {
    LocalFacebook.addPageLike("page", "Page");
    login();
    send("FACEBOOK_IS_ID_LIKED", "page", false);
    // The first lookup answers Unknown and then posts Liked; this second one answers Liked from
    // the cache with no new post.
    send("FACEBOOK_IS_ID_LIKED", "page", false);
    LocalFacebook.removePageLike("page");
    // After the like is removed, true forces a fresh lookup, so the answer is Unknown again and
    // Unliked is posted.
    send("FACEBOOK_IS_ID_LIKED", "page", true);
    assertEquals(List.of("Unknown", "Liked", "Unknown"), results());
    assertEquals(List.of(List.of("page", "Liked"), List.of("page", "Unliked")), messages("FACEBOOK_LIKES_UPDATED"));
  }

  @Test
  public void pagesOpenInTheInAppBrowserOrInTheFacebookApp()
  {
    startGame();
    send("FACEBOOK_LIKE_PAGE", "123");
    // Runs main-looper tasks due within the next 2 ms, so the posted work that adds the web view
    // has run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
    // The in-app browser is taken as the last child added to rootLayout.
    WebView web = (WebView)activity.rootLayout.getChildAt(activity.rootLayout.getChildCount() - 1);
    assertEquals("https://www.facebook.com/123", shadowOf(web).getLastLoadedUrl());
    activity.rootLayout.removeView(web);

    PackageInfo app = new PackageInfo();
    app.packageName = "com.facebook.katana";
    shadowOf(activity.getPackageManager()).installPackage(app);
    send("FACEBOOK_VISIT_PAGE", "123");
    ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("fb://page/123", page.intent.getDataString());
    shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
    // Each of the two page openings ends with one IN_APP_WEB_CLOSED message carrying
    // FacebookWebViewClosed and true.
    assertEquals(List.of(List.of("FacebookWebViewClosed", true), List.of("FacebookWebViewClosed", true)),
        messages("IN_APP_WEB_CLOSED"));
  }

  @Test
  public void shareLinkPostsThroughTheFeedDialog()
  {
    login();
    send("FACEBOOK_SHARE", "http://link", "http://pic", "name", "description", "caption");
    // The share only opens the feed dialog; the post exists once sendShownDialog has sent it.
    assertTrue(LocalFacebook.sendShownDialog());
    assertEquals("http://link", LocalFacebook.getFeedPosts().get(0).getString("link"));
  }

  @Test
  public void photoIsUploadedOncePublishingIsGrantedAndServerErrorsReachTheEngine()
  {
    login();
    send("FACEBOOK_POST_IMAGE", "message", "caption", new byte[] { 1 });
    assertEquals("caption", LocalFacebook.getUploadedPhotos().get(0).getString("caption"));

    LocalFacebook.setServerDown(true);
    // With the server down, this upload is not stored and one FACEBOOK_SERVER_ERROR reaches the
    // engine.
    send("FACEBOOK_POST_IMAGE", "message", "caption", new byte[] { 1 });
    assertEquals(1, LocalFacebook.getUploadedPhotos().size());
    assertEquals(1, messages("FACEBOOK_SERVER_ERROR").size());
  }

  @Test
  public void appRequestsGoToDeduplicatedIdsWithTheDataGiven() throws Exception
  {
    login();
    // 3 ids follow; the repeated 1 is dropped, so this request goes to 1,2.
    send("FACEBOOK_SEND_FRIEND_REQUEST", "hi", "data", 3, "1", "2", "1");
    LocalFacebook.sendShownDialog();
    send("FACEBOOK_POPULATE_FRIEND_REQUEST", "hey", 1, "3");
    // socialManager is private, so the dialog bundle is read by reflection.
    Field socialManager = HorqueActivity.class.getDeclaredField("socialManager");
    socialManager.setAccessible(true);
    Bundle populated = ((FacebookManager)socialManager.get(activity)).dialogBundle; // suggested, not fixed
    // A populate request puts its id under suggestions and leaves to unset.
    assertEquals("3 null", populated.getString("suggestions") + " " + populated.getString("to"));
    LocalFacebook.sendShownDialog();
    List<Bundle> sent = LocalFacebook.getAppRequests();
    assertEquals("hi 1,2 data", sent.get(0).getString("message") + " " + sent.get(0).getString("to") + " " + sent.get(0).getString("data"));
    // The populated request is sent to 3 and carries no data.
    assertEquals("hey 3 null", sent.get(1).getString("message") + " " + sent.get(1).getString("to") + " " + sent.get(1).getString("data"));
  }

  @Test
  public void inviteReportsTheInvitedIdsOrTheCancel()
  {
    LocalFacebook.addFriend("1", "Ann");
    LocalFacebook.addFriend("2", "Bob");
    login();
    send("FACEBOOK_INVITE_FRIENDS", "title", "message");
    LocalFacebook.sendShownDialog();
    send("FACEBOOK_INVITE_FRIENDS", "title", "message");
    LocalFacebook.cancelShownDialog();
    // The sent invite is reported once, as one space-separated id string; the cancelled one
    // reports only the cancel.
    assertEquals(List.of(List.of("1 2")), messages("ON_FACEBOOK_INVITE_FRIENDS"));
    assertEquals(1, messages("ON_FACEBOOK_CANCEL_INVITE_FRIENDS").size());
  }

  @Test
  public void readPermissionsAreGrantedWithTheCallbackDataAndTheIdsAnswer()
  {
    login();
    send("FACEBOOK_REQUEST_READ_PERMISSIONS", "user_birthday", "cb");
    send("FACEBOOK_GET_PERMISSIONS");
    send("FACEBOOK_GET_ATTRIBUTION_ID");
    send("FACEBOOK_GET_NOTIFICATION_DATA");
    assertEquals(List.of(List.of("cb")), messages("FACEBOOK_PERMISSION_CALLBACK"));
    // user_birthday is appended to the three permissions that login granted; the attribution id
    // and notification data both answer empty.
    assertEquals(List.of("public_profile user_friends user_likes user_birthday", "", ""), results());
  }

  /**
   * Encodes a 2x2 RGB image as PNG bytes with ImageIO, used both as the cached picture and as the
   * server's answer.
   */
  private static byte[] png() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
    return out.toByteArray();
  }

  @Test
  public void aProfilePictureUnderADayOldAnswersAtOnce() throws Exception
  {
    startGame();
    // The cached file's name is profilePic followed by the user id and .png; written just now, it
    // is answered at once with no download.
    File picture = new File(tmp.getRoot(), "profilePicuid.png");
    Files.write(picture.toPath(), png());
    send("FACEBOOK_GET_PROFILE_PICTURE", "uid", tmp.getRoot().getPath(), "ret");
    // DOWNLOAD_IMAGE_FINISHED carries success, the file path and the caller's return data.
    assertEquals(List.of(List.of(true, picture.getPath(), "ret")), messages("DOWNLOAD_IMAGE_FINISHED"));
  }

  /** graph.facebook.com is 127.0.0.1 in src/test/resources/hosts; the URL's port is 80. */
  @Test
  public void anOlderPictureIsDownloadedAndAnUndecodableOneReportsFalse() throws Exception
  {
    byte[] png = png();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    server.createContext("/", exchange -> {
      // Only /ok/picture?type=square gets the PNG; any other path gets two bytes that are no
      // image.
      byte[] body = exchange.getRequestURI().toString().equals("/ok/picture?type=square") ? png : new byte[] { 1, 2 };
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    // As on a device, bytes that are no image decode to null.
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    try
    {
      startGame();
      File picture = new File(tmp.getRoot(), "profilePicok.png");
      Files.write(picture.toPath(), png);
      // Back-dates the cache by 25 hours, past one day, so it is downloaded again; the last check
      // requires a rewrite within the last minute.
      picture.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
      send("FACEBOOK_GET_PROFILE_PICTURE", "ok", tmp.getRoot().getPath(), "ret");
      // bad has no cached file, so it is fetched and its bytes fail to decode.
      send("FACEBOOK_GET_PROFILE_PICTURE", "bad", tmp.getRoot().getPath(), "ret2");
      // Polls up to 200 times at 50 ms, about 10 seconds, running the looper each time, until both
      // downloads have reported.
      for (int i = 0; i < 200 && messages("DOWNLOAD_IMAGE_FINISHED").size() < 2; i++)
      {
        Thread.sleep(50);
        idle();
      }
      List<String> finished = new ArrayList<String>();
      for (List<Object> message : messages("DOWNLOAD_IMAGE_FINISHED"))
        finished.add(Arrays.deepToString(message.toArray()));
      // The failed download reports false with an empty path, and deepToString shows the return
      // data as [ret].
      assertEquals(List.of("[true, " + picture.getPath() + ", [ret]]", "[false, , [ret2]]"), finished);
      assertTrue(picture.lastModified() > System.currentTimeMillis() - 60000);
    }
    finally
    {
      // Stops the server even when an assertion fails, freeing the port.
      server.stop(0);
    }
  }
}
