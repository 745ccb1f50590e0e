/*
 * Runs the game interactively under Robolectric. After booting HorqueActivity, it reads standard
 * input line by line and splits each line into a name and typed arguments. It then invokes the
 * matching public static NativeBindings method, or else sends the name and arguments to the game
 * as a message. After each call it drains the main looper and prints the result and any toast that
 * the call raised.
 */
package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start (see README): runs the app as Android would, with the engine stand-in printing what
 * reaches the engine, then takes one engine call per line on standard input.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
  /**
   * A token is either a double-quoted run with no quote inside (group 1, kept as a string even if
   * it looks numeric) or any run of non-space characters (group 2, typed by value). There is no
   * escape, so a quote cannot appear inside a quoted token.
   */
  private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

  @Test
  public void run() throws Exception
  {
    // A device with external storage mounted and free storage: 1 GiB in 4 KiB blocks on each volume.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    // Focus is given after setup, and the idle runs what start-up posted before any input is read.
    Robolectric.buildActivity(HorqueActivity.class).setup().windowFocusChanged(true);
    idle();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    System.out.println("ready: NAME args... (a NativeBindings static or a message to the game)");
    for (String line; (line = in.readLine()) != null; )
    {
      List<Object> args = new ArrayList<Object>();
      Matcher m = TOKEN.matcher(line);
      while (m.find())
        args.add(m.group(1) != null ? m.group(1) : value(m.group(2)));
      if (args.isEmpty())
        continue;
      // The first token is the name, whether quoted or not.
      String name = String.valueOf(args.remove(0));
      try
      {
        Object result = call(name, args);
        idle();
        System.out.println(name + " -> " + result);
        // The toast is read and then reset, so each toast is reported only with the call that
        // raised it.
        if (ShadowToast.getLatestToast() != null)
          System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
      }
      catch (Exception e)
      {
        // A failure prints the exception and the loop goes on; an exception thrown inside an
        // invoked method arrives wrapped in InvocationTargetException.
        System.out.println(name + " failed: " + e);
      }
    }
  }

  /**
   * Types an unquoted token in a fixed order: true/false to Boolean, digits with a trailing L to
   * Long ("5L" gives 5L), then Integer, then Float, else the token unchanged. So "5" is Integer 5,
   * "2.5" is Float 2.5, and 3000000000 becomes a Float unless written with L.
   */
  private static Object value(String token)
  {
    if (token.equals("true") || token.equals("false"))
      return Boolean.valueOf(token);
    if (token.matches("-?\\d+L"))
      return Long.valueOf(token.substring(0, token.length() - 1));
    try
    {
      return Integer.valueOf(token);
    }
    catch (NumberFormatException e)
    {
      try
      {
        return Float.valueOf(token);
      }
      catch (NumberFormatException e2)
      {
        return token;
      }
    }
  }

  /**
   * Takes the first public static NativeBindings method with this name whose parameter count is at
   * most one more than the arguments given; missing trailing arguments become null. With no match,
   * the name and arguments go to the game and the answer is "sent".
   */
  private static Object call(String name, List<Object> args) throws Exception
  {
    for (Method method : NativeBindings.class.getMethods())
    {
      Class<?>[] types = method.getParameterTypes();
      if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers()) || types.length > args.size() + 1)
        continue;
      Object[] values = new Object[types.length];
      for (int i = 0; i < types.length; i++)
      {
        Object arg = i < args.size() ? args.get(i) : null;
        // A String[] parameter takes every argument from its position on, so those must all be
        // strings (quote numbers meant for it). With args [a] and parameters (String, String[]), i
        // is 1 and the array is empty.
        if (types[i] == String[].class)
          arg = args.subList(Math.min(i, args.size()), args.size()).toArray(new String[0]);
        else if (types[i] == byte[].class && arg != null)
          arg = String.valueOf(arg).getBytes("UTF-8");
        else if ((types[i] == long.class || types[i] == Long.class) && arg instanceof Integer)
          arg = ((Integer)arg).longValue();
        values[i] = arg;
      }
      return method.invoke(null, values);
    }
    NativeBindings.SendJavaMessage(name, args.toArray());
    return "sent";
  }

  /**
   * The sleep gives background threads time to post to the main looper before the shadow looper
   * runs everything queued there.
   */
  private static void idle() throws InterruptedException
  {
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
