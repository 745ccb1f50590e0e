/*
 * Robolectric tests for the Norratia screens: the tabbed NorratiaActivity with its pager, share
 * video and web pages, and the WebActivity window. Before each test the game is signed out,
 * Norratia's static audio source and application context are cleared, and the base class starts
 * the game. Each test then builds a fresh activity through norratia(mode). Mode 0 gives three
 * pages, and mode 1 gives two. The helpers find the pager, a tab's web page and send one-pointer
 * touches, and the checks go through Robolectric shadows of WebView, the display and the log.
 */
package com.norratia.android;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.privera.android.horque.GameTestBase;
import com.privera.google.free.rawsniper.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

public class NorratiaTest extends GameTestBase
{
  /**
   * Statics persist between tests in one JVM, so the signed-in flag, audio source and application
   * context are reset here before startGame.
   */
  @Before
  public void signedOutGame()
  {
    Tab.setSignedIn(false);
    Norratia.audioSource = null;
    Norratia.applicationContext = null;
    startGame();
  }

  /**
   * setup() takes the activity through create, start and resume; the mode extra picks the layout,
   * 0 for three tabs and 1 for the two-tab one used in the recreate test.
   */
  private ActivityController<NorratiaActivity> norratia(int mode)
  {
    return Robolectric.buildActivity(NorratiaActivity.class,
        new Intent(activity, NorratiaActivity.class).putExtra("mode", mode)).setup();
  }

  private static CustomViewPager pager(NorratiaActivity n)
  {
    return (CustomViewPager) n.findViewById(R.id.pager);
  }

  /**
   * A tab's page is the root view of the fragment held at that index; in mode 0, index 1 is Watch
   * and 2 is Profile.
   */
  private static CustomWebView page(NorratiaActivity n, int tab)
  {
    return (CustomWebView) n.getTabFragmentManager().getFragment(tab).getView();
  }

  /**
   * One pointer at x 10 with down and event times of 0; only the action and y vary in the pull
   * tests.
   */
  private static void touch(View v, int action, float y)
  {
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
  }

  @Test
  public void initAudioSetsTheAudioSource()
  {
    send("NORRATIA_INIT_AUDIO");
    assertNotNull(Norratia.audioSource);
  }

  @Test
  public void tabsShowTheirPagesPauseTheVideoLeftAndAskForAnAccount()
  {
    // Starting the share fragment's video lets the switch to Watch show that leaving that tab
    // pauses it.
    NorratiaActivity n = norratia(0).get();
    String host = n.getString(R.string.norratia_host);
    assertEquals(3, pager(n).getAdapter().getCount());
    VideoView video = ((ShareFragment) n.getTabFragmentManager().getFragment(0)).videoView;
    video.start();

    n.findViewById(R.id.tab_watch).performClick();
    idle();
    assertEquals(1, pager(n).getCurrentItem());
    assertFalse(video.isPlaying());
    assertEquals(host + "/watch", shadowOf(page(n, 1).getWebView()).getLastLoadedUrl());
    assertEquals(host + "/profile", shadowOf(page(n, 2).getWebView()).getLastLoadedUrl());
    // Any ConfirmDialog fragment counts as the account prompt; signed out, Watch must not show
    // one, but Profile must.
    boolean asked = false;
    for (Fragment f : n.getFragmentManager().getFragments())
      asked |= f instanceof ConfirmDialog;
    assertFalse(asked);

    n.findViewById(R.id.tab_profile).performClick();
    idle();
    assertEquals(2, pager(n).getCurrentItem());
    for (Fragment f : n.getFragmentManager().getFragments())
      asked |= f instanceof ConfirmDialog;
    assertTrue(asked);
  }

  @Test
  public void barBackFinishesAndBackStepsBackInThePageFirst()
  {
    NorratiaActivity bar = norratia(0).get();
    // tabbar_back finishes the activity at once without consulting page history.
    bar.findViewById(R.id.tabbar_back).performClick();
    assertTrue(bar.isFinishing());

    NorratiaActivity n = norratia(0).get();
    n.findViewById(R.id.tab_watch).performClick();
    WebView web = page(n, 1).getWebView();
    // With history, back calls goBack on the current page's WebView once and keeps the activity;
    // with none, it finishes.
    shadowOf(web).setCanGoBack(true);
    n.onBackPressed();
    assertEquals(1, shadowOf(web).getGoBackInvocations());
    assertFalse(n.isFinishing());
    shadowOf(web).setCanGoBack(false);
    n.onBackPressed();
    assertTrue(n.isFinishing());
  }

  @Test
  public void recreatedItKeepsWatchOnlyModeOrientationAndTab()
  {
    Tab.setSignedIn(true);
    // In mode 1 tab_share is gone, so Profile sits at position 1 of 2; recreate() must keep the
    // page count, hidden tab, selected tab, pager item and portrait orientation.
    ActivityController<NorratiaActivity> c = norratia(1);
    c.get().findViewById(R.id.tab_profile).performClick();
    NorratiaActivity n = c.recreate().get();

    assertEquals(2, pager(n).getAdapter().getCount());
    assertEquals(View.GONE, n.findViewById(R.id.tab_share).getVisibility());
    assertEquals(1, n.getTabBar().getSelectedTab().getPosition());
    assertEquals(1, pager(n).getCurrentItem());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, n.getRequestedOrientation());
  }

  @Test
  public void aFailingStepClosesTheActivityAndLogsHowFarItGot()
  {
    // The test expects a null application context to make creation fail, with the first
    // NorratiaActivity log line ending in progress = 3.
    Norratia.applicationContext = null;
    NorratiaActivity n = norratia(0).get();
    assertTrue(n.isFinishing());
    assertTrue(ShadowLog.getLogsForTag("NorratiaActivity").get(0).msg.endsWith("progress = 3"));
  }

  @Test
  public void pullFromTopGrowsTheBarAndRefreshesOncePerPull()
  {
    NorratiaActivity n = norratia(0).get();
    CustomWebView page = page(n, 1);
    WebView web = page.getWebView();
    // The full pull is 30 percent of the page height. A quarter of it shows bar view 100 at half
    // the page width, a full pull removes the bar, and releasing past it reloads once. A new touch
    // at y 0 shows the bar again until lifted, and a disabled WebView shows none.
    float full = page.getHeight() * .3f;

    touch(web, ACTION_DOWN, 0);
    touch(web, ACTION_MOVE, full / 4);
    assertEquals(page.getWidth() / 2.0, page.findViewById(100).getLayoutParams().width, 1);
    touch(web, ACTION_MOVE, full);
    assertNull(page.findViewById(100));
    touch(web, ACTION_MOVE, full * 2);
    touch(web, ACTION_UP, full * 2);
    assertEquals(1, shadowOf(web).getReloadInvocations());

    touch(web, ACTION_DOWN, 0);
    assertNotNull(page.findViewById(100));
    touch(web, ACTION_UP, 0);
    assertNull(page.findViewById(100));

    web.setEnabled(false);
    touch(web, ACTION_DOWN, 0);
    assertNull(page.findViewById(100));
  }

  @Test
  public void observedPageShiftsWhenTheVisibleHeightChanges()
  {
    NorratiaActivity n = norratia(0).get();
    CustomWebView page = page(n, 1);
    ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
    // A display 200 px shorter than the visible height, followed by a global layout, must move the
    // page up 200 px through translationY.
    display.setHeight(page.getVisibleHeight() - 200);
    page.getViewTreeObserver().dispatchOnGlobalLayout();
    assertEquals(-200, page.getTranslationY(), 0);
  }

  @Test
  public void webWindowShowsItsUrlAtWindowSizeAndBackOrATouchOutsideClosesItAlsoWhenRecreated()
  {
    String url = activity.getString(R.string.norratia_host) + "/login";
    // Round 0 closes with back, round 1 with an ACTION_OUTSIDE touch, and round 2 recreates first
    // and then uses back. Each round the page must load the url, fill the content root and drop
    // its WebView once finishing.
    for (int i = 0; i < 3; i++)
    {
      ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class,
          new Intent(activity, WebActivity.class).putExtra("url", url)).setup();
      if (i == 2)
        c.recreate();
      WebActivity w = c.get();
      idle();
      CustomWebView page = (CustomWebView) w.webFragment.getView();
      View root = w.findViewById(android.R.id.content);
      assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
      assertEquals(root.getWidth(), page.getLayoutParams().width);
      assertEquals(root.getHeight(), page.getLayoutParams().height);

      if (i != 1)
        w.onBackPressed();
      else
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_OUTSIDE, 0, 0, 0));
      assertTrue(w.isFinishing());
      assertNull(page.getWebView());
    }
  }
}
