// Stand-in for the native engine (libhorque): a Robolectric shadow of NativeBindings' native
// methods. It prints every call that reaches the engine as one line and keeps the calls, in order,
// for tests and the start to read. Its answers come only from values its caller sets.
package com.privera.android.horque;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Under Robolectric, these static methods take the place of NativeBindings' native methods and
 * reach no engine; every one except At and IsDevServer appends a Call to calls and prints it.
 * IsConsumable, HTTPPostData, At and IsDevServer answer from the static fields, which reset()
 * returns to their starting values.
 */
@Implements(NativeBindings.class)
public class ShadowNativeBindings
{
  /** One call into the engine: its name and its arguments. */
  public static class Call
  {
    public final String name;
    public final Object[] args;

    Call(String name, Object[] args)
    {
      this.name = name;
      this.args = args;
    }

    @Override
    public String toString()
    {
      StringBuilder line = new StringBuilder(name);
      for (Object arg : args)
      {
        line.append(' ');
        if (arg instanceof String)
          line.append('"').append(arg).append('"');
        else if (arg instanceof byte[])
          line.append('"').append(new String((byte[])arg)).append('"');
        else if (arg instanceof Object[])
          line.append(Arrays.toString((Object[])arg));
        else
          line.append(arg);
      }
      return line.toString();
    }
  }

  public static final List<Call> calls = new ArrayList<Call>();
  /** Values At(n) answers; none unless the caller sets them. */
  public static final Map<Integer, String> atValues = new HashMap<Integer, String>();
  public static boolean consumable = false;
  public static boolean devServer = false;
  public static boolean acceptData = true;

  public static synchronized void reset()
  {
    calls.clear();
    atValues.clear();
    consumable = false;
    devServer = false;
    acceptData = true;
  }

  /** The calls made so far, as printed. */
  public static synchronized List<String> lines()
  {
    List<String> lines = new ArrayList<String>();
    for (Call call : calls)
      lines.add(call.toString());
    return lines;
  }

  private static synchronized void record(String name, Object... args)
  {
    Call call = new Call(name, args);
    calls.add(call);
    System.out.println("engine <- " + call);
  }

  @Implementation
  protected static void PostNativeResult(Object object) { record("PostNativeResult", object); }

  @Implementation
  protected static boolean IsConsumable(String productName)
  {
    record("IsConsumable", productName);
    return consumable;
  }

  @Implementation
  protected static void HTTPPostComplete(int id, boolean success, int contentLength)
  {
    record("HTTPPostComplete", id, success, contentLength);
  }

  @Implementation
  protected static boolean HTTPPostData(int id, byte[] data, int bytesRead)
  {
    record("HTTPPostData", id, Arrays.copyOf(data, bytesRead), bytesRead);
    return acceptData;
  }

  @Implementation
  protected static synchronized String At(int location) { return atValues.get(location); }

  @Implementation
  protected static void OnCreate(Activity activity) { record("OnCreate"); }

  @Implementation
  protected static void OnRestart() { record("OnRestart"); }

  @Implementation
  protected static void OnStart() { record("OnStart"); }

  @Implementation
  protected static void OnStop() { record("OnStop"); }

  @Implementation
  protected static void OnResume() { record("OnResume"); }

  @Implementation
  protected static void OnPause() { record("OnPause"); }

  @Implementation
  protected static void OnDestroy() { record("OnDestroy"); }

  @Implementation
  protected static void OnSurfaceChanged(Surface surface, int width, int height)
  {
    record("OnSurfaceChanged", surface, width, height);
  }

  @Implementation
  protected static void SetAssetManager(AssetManager assetManager) { record("SetAssetManager"); }

  @Implementation
  protected static boolean IsDevServer() { return devServer; }

  @Implementation
  protected static void GoogleGameServicesFriendsList(long ownerptr, String friendString, String userIdString, String friendNames[], String friendIds[], String friendPicUrls[])
  {
    record("GoogleGameServicesFriendsList", ownerptr, friendString, userIdString, friendNames, friendIds, friendPicUrls);
  }

  @Implementation
  protected static void GoogleGameServicesPic(long ownerptr, String friendString, String userIdString, String picFilename)
  {
    record("GoogleGameServicesPic", ownerptr, friendString, userIdString, picFilename);
  }

  @Implementation
  protected static void GoogleGameServicesSignedIn(String userId, String accountName)
  {
    record("GoogleGameServicesSignedIn", userId, accountName);
  }

  @Implementation
  protected static void GoogleGameServicesSignedOut() { record("GoogleGameServicesSignedOut"); }

  @Implementation
  protected static void SendNativeMessage(String messageName, Object... messageData)
  {
    Object[] args = new Object[messageData.length + 1];
    args[0] = messageName;
    System.arraycopy(messageData, 0, args, 1, messageData.length);
    record("SendNativeMessage", args);
  }
}
