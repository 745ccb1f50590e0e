/*
 * Application subclass that loads the app's native libraries when the class is initialized and,
 * when the application is created, starts the two third-party bridges before any of its other
 * work.
 */
package com.privera.android.horque;

import android.app.Application;

import com.privera.android.horque.thirdparty.HelpshiftBridge;
import com.privera.android.horque.thirdparty.KiipBridge;

public class HorqueApplication extends Application 
{     
  // Load the native libraries
  static 
  {
    // Runs once, at class initialization, loading the libraries in the listed order.
    System.loadLibrary("gnustl_shared");
    System.loadLibrary("fmodex");
    System.loadLibrary("fmodevent");
    System.loadLibrary("norratia");
    System.loadLibrary("horque");
   }
  
  @Override
  public void onCreate() 
  {
    super.onCreate();
    
    // Initialize third party services
    HelpshiftBridge.initialize(this);
    KiipBridge.initialize(this);
  }  
}
