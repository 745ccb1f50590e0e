/*
 * Bridges Java and the native library. Static fields hold platform and device values that the
 * field getters return as they stand, and native declarations let Java pass lifecycle events, HTTP
 * results, sign-in state and messages into native code. Fields start as null, zero or empty, so a
 * getter called before its field is assigned returns that default. Requests, messages and memory
 * queries go on to HorqueActivity, and false or zero comes back when no activity instance exists.
 * GetScreenLinkString reads and empties the shared screen link buffer.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.view.Surface;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

//==============================================================================
//Class to handle java calls into the horque native library
//==============================================================================
public class NativeBindings 
{
	// Platform specific value lookups
  // Storage
	public static String internalDir = null;
	public static String externalDir = null;
	public static String externalCacheDir = null;
	
  public static String deviceId = null;
  
  // Hardware lookups
  public static String deviceMac = null;
  public static String deviceSerial = null;
  public static String androidId = null;
  public static String imei = null;
  /**
   * Screen values stay 0 until assigned, and the getters below box them into Integer and Float.
   */
  public static int displayWidth = 0;
  public static int displayHeight = 0;
  public static float dpiWidth = 0;
  public static float dpiHeight = 0;

  public static String language = null;
	public static String appVersion = null;
	public static String userName = null;
	/**
	 * Each StringBuffer method is synchronized on its own, and the pending link stays here until
	 * GetScreenLinkString empties it.
	 */
	public static StringBuffer screenLinkBuffer = new StringBuffer();
	public static String gcmRegId = null;
	
	// Readiness flag for JNI calls
	public static AtomicBoolean ready = new AtomicBoolean(false); 

  // Platform Info
  // -------------------------------------------------------------
  public static String GetOS()
  {
    return Build.VERSION.RELEASE;
  }

  public static String GetDeviceType()
  {
    return Build.MODEL;
  }
  
  // General Properties
  // -------------------------------------------------------------
  public static String GetDeviceId()
  {
	  return deviceId;
  }

  /**
   * Native methods are bound in the libraries HorqueApplication loads, and calling one before
   * those loads throws UnsatisfiedLinkError.
   */
  public static native void PostNativeResult(Object object);

  // Return/Send values
  // -------------------------------------------------------------
  // Screen details
  public static Integer GetDisplayWidth() {return NativeBindings.displayWidth;}
  public static Integer GetDisplayHeight() {return NativeBindings.displayHeight;}
  public static Float GetDpiWidth() {return NativeBindings.dpiWidth;}
  public static Float GetDpiHeight() {return NativeBindings.dpiHeight;}
  
  // Hardware
  public static String GetDeviceMAC() {return NativeBindings.deviceMac;}
  public static String GetDeviceSerial() {return NativeBindings.deviceSerial;}
  public static String GetAndroidID() {return NativeBindings.androidId;}
  public static String GetIMEI() {return NativeBindings.imei;}
  
  // Storage directories
  public static String GetInternalDir() {return NativeBindings.internalDir;}
  public static String GetExternalDir() {return NativeBindings.externalDir;}
  public static String GetExternalCacheDir() {return NativeBindings.externalCacheDir;}  
  
  // Misc
  public static String GetLanguage() {return NativeBindings.language;}
  public static String GetAppVersion() {return NativeBindings.appVersion;}
  public static String GetUserName() {return NativeBindings.userName;}
  public static String GetGcmRegId() {return NativeBindings.gcmRegId;}
  
  // Called into C++ to check if an SKU is an entitlement or a consumable
  public static native boolean IsConsumable(String productName);

  // Native Services
  // -------------------------------------------------------------
  public static native void HTTPPostComplete(int id, boolean success, int contentLength);
  public static native boolean HTTPPostData(int id, byte[] data, int bytesRead);
	
  /**
   * Hashes the bytes of text in the platform default charset. A null text throws
   * NullPointerException, and if MD5 is unavailable the empty initial value is returned.
   */
  public static String GetMD5(String text)
  {
    String md5 = "";
    try 
    {
      MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
      digest.update(text.getBytes());
      // Signum 1 keeps the value positive; the format keeps the leading zeros, so there are
      // always 32 hex digits.
      BigInteger bi = new BigInteger(1, digest.digest());
      md5 = String.format("%032x", bi);
    } 
    catch (NoSuchAlgorithmException e) 
    {
      e.printStackTrace();
    }
    
    return md5;
  }
	
  // HTTP
	public static void HTTPSendJSONRequest(int id, String baseUrl, String path, String method, byte[] body, String optionalHeaders[])
	{
	  // Passed on unchanged, and this class keeps no record of the id.
	  HorqueActivity.startRequest(id, baseUrl, path, method, body, optionalHeaders);
	}
	
	// Misc
	public static String GetUUID()
	{
	  // Creates a fresh random UUID on each call, written as 36 characters with hyphens.
	  return java.util.UUID.randomUUID().toString();
	}
	
	// Return the pending screen link and clear it
	public static String GetScreenLinkString()
  {
    String screenLink = screenLinkBuffer.toString();
    // delete clamps an end past the length, so length()+1 still removes everything: for "abc" the
    // end 4 becomes 3 and the buffer is left empty, so a second call returns an empty string.
    screenLinkBuffer.delete(0, screenLinkBuffer.length() + 1);
    return screenLink;
  }
  
	public static native String At(int location);
	
	// Get / Set system callbacks
  public static native void OnCreate(Activity activity);
  public static native void OnRestart();
  public static native void OnStart();
  public static native void OnStop();
  public static native void OnResume();
  public static native void OnPause();
  public static native void OnDestroy();
  public static native void OnSurfaceChanged(Surface surface, int width, int height);

  // Get data callbacks
  public static native void SetAssetManager(AssetManager assetManager);
  
  // Asks native code whether a dev server is used
  public static native boolean IsDevServer();
  
  // Google Play Games Services data access
  public static native void GoogleGameServicesFriendsList(long ownerptr, String friendString, String userIdString, String friendNames[], String friendIds[], String friendPicUrls[]);
  public static native void GoogleGameServicesPic(long ownerptr, String friendString, String userIdString, String picFilename);
  
  // Google Play Games Services Signed In / Out
  public static native void GoogleGameServicesSignedIn(String userId, String accountName);
  public static native void GoogleGameServicesSignedOut();
  
  // Handle communication with the rest of the app
  // -------------------------------------------------------------
  public static void SendJavaMessage(String messageName, Object messageData[])
  {
    // The messageData array is passed as is, with 0L as the long argument of sendMessage.
    HorqueActivity.sendMessage(messageName, 0L, messageData);
  }
  
  /**
   * Varargs, so Java callers may list the data items directly or pass an array.
   */
  public static native void SendNativeMessage(String messageName, Object ... messageData);

  public static void FlushMessageHandler()
  {
    HorqueActivity.flushPendingMessages();
  }
  
  public static Boolean IsAvailableMemoryLow()
  {
    // When getInstance returns null, the four memory and tablet queries return false or 0 instead
    // of calling into the activity.
    HorqueActivity app = HorqueActivity.getInstance();
    if(app != null)
    {
        return app.isLowMemory();
    }
    
    return false;
  }

  public static Boolean IsTablet()
  {
    HorqueActivity app = HorqueActivity.getInstance();
    if(app != null)
    {
        return app.isTablet();
    }
    
    return false;
  }
  
  public static Long GetAvailableMemory()
  {
    HorqueActivity app = HorqueActivity.getInstance();
    if(app != null)
    {
      return app.getAvailableMemory();
    }
    
    // 0l is a long literal, autoboxed to Long.
    return 0l;
  }
  
  public static Long GetAllocatedMemory()
  {
    HorqueActivity app = HorqueActivity.getInstance();
    if(app != null)
    {
        return app.getUsedMemory();
    }
    
    return 0l;
  }
  
  /**
   * Synchronized on the NativeBindings class. The short display name depends on whether the
   * current moment is in daylight time, so for the US Pacific zone it gives PDT in summer and PST
   * in winter, and the name is in the default locale.
   */
  public static synchronized String GetTimeZoneAbbreviation()
  {
    TimeZone timeZone = TimeZone.getDefault();
    if(timeZone != null)
    {
      return timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT);
    }
    
    // Fallback when no default zone is returned.
    return "";
  }
}
