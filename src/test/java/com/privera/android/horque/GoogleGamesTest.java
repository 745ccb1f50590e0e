/*
 * Checks the activity's game-services bridge, covering sign-in state, achievements and scores, the
 * services' screens, friends, pictures and sharing. Each is triggered by an engine message and
 * checked through engine calls, started activities or d_2. Every test starts from d_2.reset(),
 * d_2.setPlayer and a started, signed-out game, after the base class's engine reset has run.
 */
package com.privera.android.horque;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.d_2;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class GoogleGamesTest extends GameTestBase
{
  @Before
  public void signedOutPlayer()
  {
    d_2.reset();
    d_2.setPlayer("p1", "Ann", "ann@example.com");
    startGame();
  }

  /**
   * Returns the arguments of the newest PostNativeResult call, and throws if no result has been
   * posted yet.
   */
  private List<Object> result()
  {
    List<ShadowNativeBindings.Call> r = calls("PostNativeResult");
    return List.of(r.get(r.size() - 1).args);
  }

  /**
   * The player's id and name reach the engine at once, but the token arrives from another thread,
   * so the test awaits it before checking it is non-empty. Signing out makes one signed-out call
   * and turns the state query to false.
   */
  @Test
  public void signInSendsPlayerThenTokenAndSignOutEndsIt() throws Exception
  {
    send("GOOGLE_GAME_SERVICES_SIGN_IN");
    assertArrayEquals(new Object[] {"p1", "Ann"}, calls("GoogleGameServicesSignedIn").get(0).args);
    await("GMS_AUTHTOKEN_RECIEVED");
    assertFalse(((String) messages("GMS_AUTHTOKEN_RECIEVED").get(0).get(0)).isEmpty());
    send("GOOGLE_GAME_SERVICES_IS_SIGNED_IN");
    assertEquals(List.of(true), result());

    send("GOOGLE_GAME_SERVICES_SIGN_OUT");
    send("GOOGLE_GAME_SERVICES_IS_SIGNED_IN");
    assertEquals(1, calls("GoogleGameServicesSignedOut").size());
    assertEquals(List.of(false), result());
  }

  /**
   * Updates sent before sign-in are dropped. After sign-in only the achievement at 1.0 is kept.
   * Scores are cut to integers, so 12.9 becomes 12, and 0.5 is dropped.
   */
  @Test
  public void onlyWholeAchievementsAndScoresOfOneOrMoreAreSentWhileSignedIn()
  {
    send("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT", "early", 1.0f);
    send("GOOGLE_GAME_SERVICES_SUBMIT_SCORE", "early", 5.0f);
    send("GOOGLE_GAME_SERVICES_SIGN_IN");
    send("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT", "ach", 1.0f);
    send("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT", "half", 0.5f);
    send("GOOGLE_GAME_SERVICES_SUBMIT_SCORE", "board", 12.9f);
    send("GOOGLE_GAME_SERVICES_SUBMIT_SCORE", "low", 0.5f);

    assertEquals(List.of("ach"), d_2.achievements());
    assertEquals(Map.of("board", 12), d_2.scores());
  }

  /**
   * Without sign-in no screen is started. Robolectric hands back started intents newest first, so
   * the loop fills the array from index 2 down to match the send order. All three use request code
   * 666, and result 10001 from a screen signs the player out.
   */
  @Test
  public void screensStartOnlyWhenSignedInAndTheirSignOutResultSignsOut()
  {
    send("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS");
    assertNull(shadowOf(activity).getNextStartedActivityForResult());

    send("GOOGLE_GAME_SERVICES_SIGN_IN");
    send("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS");
    send("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS");
    send("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD", "board");
    IntentForResult[] shown = new IntentForResult[3];
    for (int i = 2; i >= 0; i--)
    {
      shown[i] = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(666, shown[i].requestCode);
    }
    assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown[0].intent.getAction());
    assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shown[1].intent.getAction());
    assertEquals("board", shown[2].intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

    shadowOf(activity).receiveResult(shown[2].intent, 10001, null);
    assertEquals(1, calls("GoogleGameServicesSignedOut").size());
    assertFalse(activity.isGameServicesSignedIn());
  }

  /**
   * The friends call lists its request number, the user data and an empty string, then ids, names
   * and picture URLs in friend order.
   */
  @Test
  public void friendsListNamesEveryFriend()
  {
    d_2.addFriend("f1", "Bo", "http://pics/bo.jpg");
    d_2.addFriend("f2", "Cy", "http://pics/cy.jpg");
    send("GOOGLE_GAME_SERVICES_SIGN_IN");
    send("GOOGLE_GAME_SERVICES_GET_FRIENDS", 7L, "ud");

    assertEquals("GoogleGameServicesFriendsList 7 \"ud\" \"\" [f1, f2] [Bo, Cy] [http://pics/bo.jpg, http://pics/cy.jpg]",
        calls("GoogleGameServicesFriendsList").get(0).toString());
  }

  /**
   * A local server returns a 4×4 PNG and counts its requests. The just-created fresh.jpg is
   * answered at once with its path. stale.jpg, dated two days back (2 × 86,400,000 ms), is fetched
   * again, and missing.jpg goes into a directory not yet created. That gives two requests and
   * three picture calls, polled for up to ten seconds.
   */
  @Test
  public void pictureFreshInCacheAnswersAtOnceStaleOrMissingIsDownloaded() throws Exception
  {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
    AtomicInteger served = new AtomicInteger();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      served.incrementAndGet();
      exchange.sendResponseHeaders(200, png.size());
      exchange.getResponseBody().write(png.toByteArray());
      exchange.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic";
    File dir = new File(activity.getCacheDir(), "pics");
    try
    {
      dir.mkdirs();
      File fresh = new File(dir, "fresh.jpg");
      File stale = new File(dir, "stale.jpg");
      fresh.createNewFile();
      stale.createNewFile();
      stale.setLastModified(System.currentTimeMillis() - 2 * 86400000L);

      send("GOOGLE_GAME_SERVICES_GET_PICTURE", "fresh", url, dir.getPath(), 3L, "ud");
      assertEquals("GoogleGameServicesPic 3 \"ud\" \"fresh\" \"" + fresh.getPath() + "\"",
          calls("GoogleGameServicesPic").get(0).toString());

      String sub = dir.getPath() + "/new";
      send("GOOGLE_GAME_SERVICES_GET_PICTURE", "stale", url, dir.getPath(), 4L, "ud");
      send("GOOGLE_GAME_SERVICES_GET_PICTURE", "missing", url, sub, 5L, "ud");
      for (int i = 0; i < 200 && calls("GoogleGameServicesPic").size() < 3; i++)
      {
        Thread.sleep(50);
        idle();
      }
      assertEquals(2, served.get());
      assertTrue(stale.length() > 0 && new File(sub, "missing.jpg").length() > 0);
      assertEquals(3, calls("GoogleGameServicesPic").size());
    }
    finally
    {
      server.stop(0);
    }
  }

  /**
   * Share uses request code 667 and joins the title and URL with a newline. RESULT_OK reports true
   * and RESULT_CANCELED reports false.
   */
  @Test
  public void shareStartsForResultAndReportsWhetherItWasSent()
  {
    send("GOOGLE_GAME_SERVICES_SIGN_IN");
    send("GOOGLE_GAME_SERVICES_SHARE", "Look", "http://game/x");
    IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(667, share.requestCode);
    assertEquals("Look\nhttp://game/x", share.intent.getStringExtra(Intent.EXTRA_TEXT));

    shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
    shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
    assertEquals(List.of(List.of(true), List.of(false)), messages("GOOGLE_GAME_SERVICES_SHARE_RESULT"));
  }
}
