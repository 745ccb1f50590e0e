package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as Android does and reads what reaches the engine stand-in. Robolectric does
 * not reset shadows registered in robolectric.properties, so the engine is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
  protected ActivityController<HorqueActivity> controller;
  protected HorqueActivity activity;

  @Before
  public void resetEngine()
  {
    ShadowNativeBindings.reset();
  }

  /** Created, started, resumed and focused, as the launcher starts it. */
  protected HorqueActivity startGame()
  {
    controller = Robolectric.buildActivity(HorqueActivity.class).setup().windowFocusChanged(true);
    activity = controller.get();
    idle();
    return activity;
  }

  /** Sends a message as the engine does and runs what is due on the main looper. */
  protected void send(String name, Object... args)
  {
    NativeBindings.SendJavaMessage(name, args);
    idle();
  }

  protected static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The calls named so, in order. */
  protected static List<ShadowNativeBindings.Call> calls(String name)
  {
    List<ShadowNativeBindings.Call> found = new ArrayList<ShadowNativeBindings.Call>();
    synchronized (ShadowNativeBindings.class)
    {
      for (ShadowNativeBindings.Call call : ShadowNativeBindings.calls)
        if (call.name.equals(name))
          found.add(call);
    }
    return found;
  }

  /** What the engine got through PostNativeResult, in order. */
  protected static List<Object> results()
  {
    List<Object> found = new ArrayList<Object>();
    for (ShadowNativeBindings.Call call : calls("PostNativeResult"))
      found.add(call.args[0]);
    return found;
  }

  /** The engine messages (SendNativeMessage) named so, each as its arguments after the name. */
  protected static List<List<Object>> messages(String name)
  {
    List<List<Object>> found = new ArrayList<List<Object>>();
    for (ShadowNativeBindings.Call call : calls("SendNativeMessage"))
      if (call.args[0].equals(name))
        found.add(List.of(call.args).subList(1, call.args.length));
    return found;
  }

  /** Waits up to ten seconds, running the main looper, for a call or message made on another thread. */
  protected static void await(String name) throws InterruptedException
  {
    for (int i = 0; i < 200 && calls(name).isEmpty() && messages(name).isEmpty(); i++)
    {
      Thread.sleep(50);
      idle();
    }
  }
}
