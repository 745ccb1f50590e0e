/*
 * Hosts a native game engine on Android: the activity builds a full-screen SurfaceView, fills
 * NativeBindings with device, storage and display data once per process, and forwards lifecycle,
 * surface, sensor, focus and back-key events to native code. Any thread, native ones included,
 * reaches the UI thread through the static sendMessage, which queues a Bundle in MessageHandler;
 * dispatchMessage then runs the named action (browser, email, SMS, billing, keyboard dialog, local
 * notifications, advertising id) or offers the Bundle to registered BundlePredicate listeners.
 * In-app billing goes through InAppBillingHelper, whose setup is rechecked every second while
 * resumed, and a purchase is matched to its result by a UUID sent as developer payload. Native
 * resume waits until the activity is both resumed and window-focused, tracked by paused,
 * windowFocused and nativePaused. Third-party bridges are attached in onCreate and follow the
 * lifecycle callbacks after that.
 */
package com.privera.android.horque;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.privera.android.horque.thirdparty.FacebookManager;
import com.privera.android.horque.thirdparty.GoogleGamesBridge;
import com.privera.android.horque.thirdparty.HelpshiftBridge;
import com.privera.android.horque.thirdparty.NorratiaBridge;
import com.privera.android.horque.thirdparty.KiipBridge;
import com.privera.android.horque.thirdparty.KochavaBridge;
import com.privera.android.horque.thirdparty.SponsorPayBridge;
import com.privera.android.horque.thirdparty.SwrveBridge;
import com.privera.android.horque.thirdparty.TapjoyBridge;
import com.test.apkutil.ApkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.fmod.FMODAudioDevice;

public class HorqueActivity extends BaseGameActivity implements SensorEventListener, SurfaceHolder.Callback
{

    public HorqueActivity() {
        a(3);
    }

    /**
     * Headless fragment registered under "kiip_fragment_tag"; after a restore it is found again by
     * that tag, so showPoptart uses the fragment the fragment manager already holds.
     */
    private KiipFragmentCompat         kiipFragment;

    /**
     * Raw list of BundlePredicate objects, created by the first addListener call; dispatchMessage
     * offers unrecognised messages to them in insertion order until one accepts.
     */
    private ArrayList                 listeners = null;
    private MessageHandler            messageHandler = null;
    public  FrameLayout                 rootLayout = null;
    private SurfaceView                 surfaceView = null;
    /**
     * Static, so it outlives activity recreation: initNativeBindings runs in the first onCreate of
     * the process only, and later instances reuse the values it stored.
     */
    private static boolean            firstRun = true;
    private static FMODAudioDevice    audioDevice = null;
    /**
     * The open text-entry dialog from SHOW_KEYBOARD, or null; onPause dismisses it and sends
     * KEYBOARD_CANCELED so native code gets a cancel result.
     */
    AlertDialog                        inputDialog = null;
    /**
     * Set when the email chooser is launched; the next onResume reports EMAIL_CLIENT_FINISHED with
     * true and clears it.
     */
    private boolean                    awaitingEmailResult = false;
    /**
     * Request code for the next alarm PendingIntent, seeded from the low 32 bits of the current
     * time, so it may start negative, and incremented by each scheduleNotification call.
     */
    private int                        notificationCounter = (int)System.currentTimeMillis();
    /**
     * True between onPause and onResume; read by the native resume checks, the
     * VERIFY_GOOGLE_IABHELPER loop and logAndToast.
     */
    private boolean                    paused = false;
    /**
     * Refilled on every memory query; both this and activityManager are set in onCreate, so the
     * memory queries need onCreate to have run.
     */
    private ActivityManager.MemoryInfo memoryInfo = null;
    private ActivityManager            activityManager = null;
    private Toast                    toast = null;
    /**
     * Created only on KitKat and newer, the same versions for which onKeyDown posts it, so it is
     * not posted while null.
     */
    private Runnable                overlayFix = null;
    private boolean                    windowFocused = false;
    /**
     * Whether native code last got OnPause (true) or OnResume (false). Starting true lets the
     * first resume through, and the checks in onResume, onPause and onWindowFocusChanged keep the
     * two calls alternating.
     */
    private boolean                    nativePaused = true;

    /**
     * Read on the UI thread while fetchAdvertisingId runs its fetcher on another thread, hence
     * volatile; the getters treat an empty id as not yet fetched.
     */
    volatile String     advertisingId = "";
    // Limit Ad Tracking indicator.
    volatile boolean    adTrackingLimited = true;

    /**
     * Set once initBilling creates a helper; while it is true, later initBilling calls do nothing.
     */
    boolean    iabStarted = false;

    /**
     * True when initBilling had to dispose an unfinished helper before creating the current one.
     */
    boolean    iabRestarted = false;

    int        retryCount = 0;

    /**
     * Created by initBilling and disposed in onDestroy; dispatchMessage checks isSetupDone and
     * isAsyncInProgress before starting a product query or a purchase.
     */
    InAppBillingHelper    iabHelper = null;

    /**
     * UUID of the latest COMMERCE_PURCHASE, sent as developer payload; isPendingPurchase matches
     * returned purchases against it, so a new purchase makes the previous id unmatched.
     */
    String                purchaseId = "";

    private FacebookManager         socialManager = new FacebookManager();
    private HelpshiftBridge            helpshiftBridge = new HelpshiftBridge();
    private NorratiaBridge             norratiaBridge = new NorratiaBridge();
    private KiipBridge                 kiipBridge = new KiipBridge();
    private KochavaBridge            appEventTracker = new KochavaBridge();
    private SwrveBridge                pushManager = new SwrveBridge();
    private TapjoyBridge            tapjoyManager = new TapjoyBridge();
    private SponsorPayBridge        sponsorPayBridge = new SponsorPayBridge();
    private GoogleGamesBridge        googleGamesBridge = new GoogleGamesBridge();

    /**
     * Billing callbacks built once with this activity and reused for every helper request,
     * including after initBilling replaces the helper.
     */
    InAppBillingHelper.InventoryFinishedListener       inventoryListener = new InventoryListener(this);
    InAppBillingHelper.PurchaseFinishedListener        purchaseListener = new PurchaseListener(this);
    InAppBillingHelper.ConsumeFinishedListener         consumeListener = new ConsumeListener(this);
    InAppBillingHelper.ConsumeMultiFinishedListener    batchConsumeListener = new BatchConsumeListener(this);

    /**
     * Registers a fallback for message names dispatchMessage does not recognise; a listener added
     * twice is offered the same message twice if it declines the first time.
     */
    public void addListener(BundlePredicate listener)
    {
        if (listeners == null)
        {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    /**
     * Removes one occurrence; does nothing if no listener was ever added.
     */
    public void removeListener(BundlePredicate listener)
    {
        if (listeners != null)
        {
            listeners.remove(listener);
        }
    }

    /**
     * Latest accelerometer and magnetic readings; both must be non-null before an orientation is
     * computed.
     */
    private SensorManager sensorManager;
    private float[] accelerometerValues;
    private float[] magneticValues;

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Each event updates only its own sensor's array, so the orientation combines the newest
        // reading of each sensor.
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            accelerometerValues = event.values;
        }
        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        {
            magneticValues = event.values;
        }

        if(accelerometerValues != null && magneticValues != null)
        {
            float R[] = new float[9];
            float I[] = new float[9];
            // getRotationMatrix returns false when the readings give no usable matrix, for example
            // in free fall, and then nothing is sent.
            boolean success = SensorManager.getRotationMatrix(R, I, accelerometerValues, magneticValues);

            if (success)
            {
                float orientation[] = new float[3];
                // getOrientation fills azimuth, pitch and roll in radians, which go to native code
                // in that order as DEVICE_MOTION.
                SensorManager.getOrientation(R, orientation);
                NativeBindings.SendNativeMessage("DEVICE_MOTION", orientation[0], orientation[1], orientation[2]);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The activity that static callers target; set near the start of onCreate and cleared at the
     * end of onDestroy, through synchronized accessors.
     */
    private static HorqueActivity instance = null ;

    public synchronized static void setInstance(HorqueActivity activity)
    {
        instance = activity ;
    }

    public synchronized static HorqueActivity getInstance()
    {
        return instance;
    }

    /**
     * Send a message to execute on the UI thread.  This method is static, so it can be called from any thread,
     * including a native thread such as in a JNI call.
     * 
     * @param eventName
     * @param delay
     * @param args
     */
    public static void sendMessage(String eventName, long delay, Object... args)
    {
        // A message sent before onCreate sets the instance, or after onDestroy clears it, is
        // logged and dropped.
        if(instance != null)
        {
            instance.messageHandler.postMessage(eventName, delay, args);
        }
        else
        {
            Log.w("Horque-SendMessage", "No activity to recieve message: "+eventName);
        }
    }

    /**
     * Process any messages that are pending immediate delivery.  Useful for instance to process messages,
     * immediately after a pause event has been received.
     */
    public static void flushPendingMessages()
    {
        if(instance != null)
        {
            // Dispatches only messages whose delay has already run out; later ones stay queued for
            // the handler.
            instance.messageHandler.flushMessages(false);
        }
    }

    /**
     * Start an http request.  This method is static, so it can be called from any thread, including a native
     * thread such as in a JNI call.
     */
    public static void startRequest(int tag, String baseUrl, String path, String method, byte[] body, String[] headers)
    {
        // Each call starts one new thread for its request; nothing here pools or limits those
        // threads.
        HttpPostJsonRequest jsonRequest = new HttpPostJsonRequest(method, baseUrl, path, body, headers, tag);
        new Thread(jsonRequest).start();
    }

    private static AtomicBoolean lowMemory = new AtomicBoolean(false);

    /**
     * Refreshes memoryInfo and reports low memory when available bytes are at or below the system
     * threshold; for example availMem of 90 MB with a 96 MB threshold gives true.
     */
    public  boolean isLowMemory()
    {
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem <= memoryInfo.threshold;
    }

    public long getAvailableMemory()
    {
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Returns total minus available bytes; on a platform without totalMem the field access throws,
     * the Throwable is swallowed and the result stays 0.
     */
    public long  getUsedMemory()
    {
        activityManager.getMemoryInfo(memoryInfo);
        long usedMemory = 0;
        try
        {
            // totalMem is not available on every platform version.
            usedMemory = memoryInfo.totalMem - memoryInfo.availMem;
        }
        catch(Throwable e)
        {}
        return usedMemory;
    }

    /**
     * Calculates if the device is a tablet or not.
     * @return
     */
    public boolean  isTablet()
    {
        // Converts pixels to inches on each axis and compares the squared diagonal with 25, a
        // 5-inch diagonal. A 480x800 screen at 240 dpi is 2 by 3.33 inches, 4 + 11.1 = 15.1, not a
        // tablet; 1280x800 at 213 dpi is 6.01 by 3.76 inches, 36.1 + 14.1 = 50.2, a tablet. It
        // reads the display through getInstance, so an instance must be set.
        DisplayMetrics dm = new DisplayMetrics();
        HorqueActivity activity = HorqueActivity.getInstance();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        float width = dm.widthPixels / dm.xdpi;
        float height = dm.heightPixels / dm.ydpi;

        float widthSquare = width * width;
        float heightSquare = height * height;

        float diagonalSquare = widthSquare + heightSquare;

        return diagonalSquare >= 25.0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApkUtil.creatShortcut(this);
        // Set early so getInstance returns this activity while the rest of onCreate builds it.
        HorqueActivity.setInstance(this);

        // Initilize native bindings.
        if(HorqueActivity.firstRun)
        {
            // Runs once per process; a recreated activity keeps the NativeBindings values from the
            // first one, including the audio device and the shared HTTP client.
            this.initNativeBindings();

            HorqueActivity.firstRun = false;
        }

        // Get memory information.
        this.memoryInfo = new ActivityManager.MemoryInfo();
        // The message handler built a few steps below is constructed on the UI thread, so its
        // delayed messages are handled there; onResume posts to it, so it must exist before then.
        this.activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        // Set asset manager.
        NativeBindings.SetAssetManager(getAssets());

        // Init message handler.
        this.messageHandler = new MessageHandler();

        // Restores the system UI state after volume key overlays on API 19 and newer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            overlayFix = new ImmersiveModeRunnable(this);
        }

        // Instantiate the surface, add it to the view, and set this object as the event listener
        this.surfaceView = new TouchSurfaceView(this, this);
        // Transparent background on the surface view.
        this.surfaceView.setBackgroundColor(Color.TRANSPARENT);

        // Surface callbacks pass the Surface and its size to native code, and a null surface when
        // it is destroyed.
        this.surfaceView.getHolder().addCallback(this);
        // A FrameLayout root lets views added later, such as the in-app WebView, stack on top of
        // the surface.
        this.rootLayout = new FrameLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        this.rootLayout.addView(this.surfaceView);
        this.rootLayout.setKeepScreenOn(false);

        setContentView(this.rootLayout, params);

        // Do we need to fire an event to the native side?
        Intent intent = getIntent();
        // A data URI wins over a ScreenLink extra, the same key scheduleNotification puts in alarm
        // bundles; either one replaces what screenLinkBuffer held before.
        if (intent != null)
        {
            Uri launchData = intent.getData();
            Bundle extras = intent.getExtras();
            if (launchData != null)
            {
                // Clear the previous url buffer
                NativeBindings.screenLinkBuffer.delete(0, NativeBindings.screenLinkBuffer.length() + 1);
                NativeBindings.screenLinkBuffer.append(launchData.toString());
            }
            else if (extras != null)
            {
                String screenLinkData = extras.getString("ScreenLink");
                if (screenLinkData != null && !screenLinkData.isEmpty())
                {
                    // Clear the previous url buffer
                    NativeBindings.screenLinkBuffer.delete(0, NativeBindings.screenLinkBuffer.length() + 1);
                    NativeBindings.screenLinkBuffer.append(screenLinkData);
                }
            }
        }

        // Billing setup is started before the bridges attach and finishes asynchronously in
        // SetupFinishedListener.
        this.initBilling();

        // Initialize social mananger.
        this.socialManager.initialize(this, savedInstanceState);
        // Initialize Helpshift.
        this.helpshiftBridge.attachToActivity(this);
        // Initialize Norratia.
        this.norratiaBridge.attachToActivity(this);

        // Reuse the Kiip fragment after a restore, otherwise add a new one.
        if (savedInstanceState != null)
        {
            // After a restore the fragment manager has already recreated the fragment, so it is
            // looked up by tag instead of adding a second one.
            this.kiipFragment = (KiipFragmentCompat)getSupportFragmentManager().findFragmentByTag("kiip_fragment_tag");
        }
        else
        {
            this.kiipFragment = new KiipFragmentCompat();
            getSupportFragmentManager().beginTransaction().add(this.kiipFragment, "kiip_fragment_tag").commit();
        }

        // Initialize Kiip.
        this.kiipBridge.attachToActivity(this);
        // Initialize the activity tracker.
        this.appEventTracker.attachToActivity(this);
        // Initialize Swrve.
        this.pushManager.attach(this);
        // Initialize Tapjoy.
        this.tapjoyManager.attach(this);
        // Initialize SponsorPay.
        this.sponsorPayBridge.attach(this);
        this.googleGamesBridge.attachToActivity(this);

        // Starts the asynchronous fetch early; GET_ADVERTISING_ID later returns whatever has
        // arrived by then.
        this.fetchAdvertisingId();

        // Shows a blocking exit dialog when storage is short or unmounted; onCreate carries on
        // either way.
        this.checkStorage();

        NativeBindings.OnCreate(this);

        // add sensors
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

        // Sensors are registered only when the device lists an orientation sensor; readings come
        // from the accelerometer and magnetic sensor at the fastest rate, and onDestroy
        // unregisters them.
        if(sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).size() != 0)
        {
            Sensor sensAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor sensField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(this, sensAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
            sensorManager.registerListener(this, sensField, SensorManager.SENSOR_DELAY_FASTEST);
        }

    }

    /**
     * Runs only while iabStarted is false. A helper that finished setup is kept and the method
     * returns early. One that has not is disposed and replaced, and iabRestarted records that.
     * Setup completes asynchronously in SetupFinishedListener.
     */
    protected void initBilling()
    {
        if(!this.iabStarted)
        {
            this.iabRestarted = false;

            // This is used for in-app billing.
            if(this.iabHelper != null)
            {
                if (this.iabHelper.isSetupDone())
                {
                    // IabHelper might already be valid.
                    return;
                }

                // Dispose IabHelper and create a new instance.
                this.iabHelper.dispose();
                this.iabHelper = null;
                this.iabRestarted = true;
            }
            // Marked started before setup completes, so a VERIFY_GOOGLE_IABHELPER check during
            // setup does not create a second helper.
            this.iabStarted = true;
            // Create the IABHelper.
            String base64EncodedPublicKey = NativeBindings.At(0xFC1D);
            // The public key string comes from NativeBindings.At; a helper whose setup never
            // finished is replaced here rather than reused.
            this.iabHelper = new InAppBillingHelper(this, base64EncodedPublicKey);
            // Initialize the helper.
            this.iabHelper.startSetup(new SetupFinishedListener(this));
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only onRestart, not onStart, forwards the start to socialManager, so the very first
        // start of the activity does not reach it.
        this.socialManager.onStart();
        NativeBindings.OnRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.audioDevice.a();
        // Pass the start session event to Kiip.
        this.kiipBridge.startSession();
        NativeBindings.OnStart();
    }

    @Override
    protected void onResume()
    {
        // Cleared first, before super.onResume; the VERIFY_GOOGLE_IABHELPER loop and logAndToast
        // read it.
        this.paused = false;

        super.onResume();

        // Check if the base helper needs to be initialized.
        this.messageHandler.postMessage("VERIFY_GOOGLE_IABHELPER", 1000);
        // Pass the sign in event to the core social manager.
        this.socialManager.onResume();
        // Pass the onResume event to the activity tracker.
        this.appEventTracker.startTracking();
        // Pass the onResume event to the TapJoy manager.
        this.tapjoyManager.resume();

        this.pushManager.resumeSwrve();

        // Report email sent result to native side.
        if(awaitingEmailResult)
        {
            NativeBindings.SendNativeMessage("EMAIL_CLIENT_FINISHED", true);
            awaitingEmailResult = false;
        }

        //Cancel all user notifications on resume
        NotificationManager nc = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has already shown.
        nc.cancelAll();

        //Cancel all pending notifications that have not been fired
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Rebuilds the same component and action as scheduleNotification; PendingIntent matching
        // ignores extras, so together with each stored request code it finds the scheduled alarm's
        // PendingIntent.
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        intent.setAction("com.privera.android.horque.LOCAL_NOTIFICATION");
        SharedPreferences notificationPrefs = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        // scheduleNotification writes each value with putInt, which the Integer cast below relies
        // on.
        Map<String, ?> notifications = notificationPrefs.getAll();
        for (Map.Entry<String, ?> entry : notifications.entrySet())
        {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (Integer)entry.getValue(), intent, PendingIntent.FLAG_ONE_SHOT);
            try
            {
                am.cancel(pendingIntent);
            }
            catch(Exception e)
            {
                Log.e("Horque-Notification", entry.getValue() + " not cleared, " + e.toString());
            }
        }

        // Sends native resume here only if window focus has already arrived; otherwise
        // onWindowFocusChanged sends it when focus comes.
        if(this.nativePaused && this.windowFocused)
        {
            // Pass the resume event to the native side.
            NativeBindings.OnResume();
            this.nativePaused = false;
        }

    }

    @Override
    protected void onPause()
    {
        this.paused = true;

        super.onPause();

        if(inputDialog != null)
        {
            NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");
            inputDialog.dismiss();
            inputDialog = null;
        }

        // Unlike resume, native pause is sent at once, without waiting for focus loss.
        if (!this.nativePaused)
        {
            // Pass the pause event to the native side.
            NativeBindings.OnPause();
            this.nativePaused = true;
        }

        // Pass the onPause event to the activity tracker.
        this.appEventTracker.stopTracking();
        // Pass the onPause event to the TapJoy manager.
        this.tapjoyManager.pause();
        // Pass the onPause event to the core social manager.
        this.socialManager.onPause();
        // Pass the onPause event to SponsorPay.
        this.sponsorPayBridge.clearAds();
        // Pass the onPause event to the swrve.
        this.pushManager.stopSwrve();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pass the onStop event to the core native interface.
        NativeBindings.OnStop();

        // End the Kiip session.
        this.kiipBridge.endSession();

        // Pass the onStop event to the core social manager.
        this.socialManager.onStop();

        this.audioDevice.b();
    }

    @Override
    protected void onDestroy()
    {
        // The forced flush below dispatches every queued message, whatever its delay, before the
        // bridges detach, rather than dropping them.
        super.onDestroy();

        // Pass the onDestroy event to the native side.
        NativeBindings.OnDestroy();

        // Clean up any pending messages.
        this.messageHandler.flushMessages(true);

        // Pass the destroy event to the social managers.
        this.socialManager.release();
        // Pass the destroy event to Helpshift.
        this.helpshiftBridge.detach();
        // Pass the destroy event to Norratia.
        this.norratiaBridge.detach();
        // Pass the destroy event to Kiip.
        this.kiipBridge.detach();
        // Pass the destroy event to the AppTracker.
        this.appEventTracker.onResume();
        // Pass the destroy event to the Swrve Manager.
        this.pushManager.detach();
        // Pass the destroy event to the Tapjoy manager.
        this.tapjoyManager.detach();
        // Pass the destroy event to the SponsorPay manager.
        this.sponsorPayBridge.detach();
        // Pass the destroy event to the Billing manager.
        if (this.iabHelper != null)
        {
            // Disposed and nulled so onActivityResult and dispatchMessage treat billing as absent.
            this.iabHelper.dispose();
            this.iabHelper = null;
        }
        this.googleGamesBridge.detach();
        // Registered in onCreate; released here so no sensor keeps the destroyed activity.
        sensorManager.unregisterListener(this);
        // Clean up the instance.
        HorqueActivity.setInstance(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only pushManager sees the new intent; screenLinkBuffer is filled from the launch intent
        // in onCreate, not here.
        super.onNewIntent(intent);
        // re-process the push message
        this.pushManager.processIntent(intent);
    }

    @Override
    public void onBackPressed()
    {
        // Does not call super, so Back never closes the activity by itself; native code decides
        // what TOUCH_BACK does.
        NativeBindings.SendNativeMessage("TOUCH_BACK");
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        NativeBindings.ready.set(true);

        //Pass the onLowMemory to the swrve
        this.pushManager.pauseSwrve();
    }

    /**
     * Catches the key down event to fix android bottom menu on new versions
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // overlayFix runs 500 ms after a volume key on KitKat and newer; super still receives the
        // key, so the volume still changes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP))
        {
            this.getWindow().getDecorView().postDelayed(this.overlayFix, 500);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Native pause and resume are only called when both onResume and onWindowFocusChange have been called.
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Only real changes of focus count; repeated calls with the same value do nothing.
        if(hasFocus != this.windowFocused)
        {
            if(hasFocus)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // 5894 is the sum of the flags SYSTEM_UI_FLAG_LAYOUT_STABLE, SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                    // SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, SYSTEM_UI_FLAG_HIDE_NAVIGATION, SYSTEM_UI_FLAG_FULLSCREEN
                    // and SYSTEM_UI_FLAG_IMMERSIVE_STICKY.
                    this.getWindow().getDecorView().setSystemUiVisibility(5894);
                }

                // Not while paused: the onResume that follows sends it.
                if(this.nativePaused && !this.paused)
                {
                    // Pass the resume event to the native side.
                    NativeBindings.OnResume();
                    this.nativePaused = false;
                }
            }

            this.windowFocused = hasFocus;
        }
    }

    /**
     * Receive the return code from a billing screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass the onActivityResult event to the billing helper.
        if((this.iabHelper == null || !this.iabHelper.isSetupDone()) ||
        !this.iabHelper.handleActivityResult(requestCode, resultCode, data))
        {
            // Pass the onActivityResult event to the core social manager.
            this.socialManager.onActivityResult(requestCode, resultCode, data);
            // Pass the onActivityResult event to SponsorPay.
            this.sponsorPayBridge.handleActivityResult(requestCode, resultCode, data);
            // A result the billing helper handles stops there; any other result goes to
            // socialManager, sponsorPayBridge, googleGamesBridge and then super, in that order.
            this.googleGamesBridge.onActivityResult(requestCode, resultCode, data);

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showPoptart(Poptart poptart)
    {
        // Needs onCreate to have set kiipFragment; after a restore it is whatever the fragment
        // manager found by tag.
        kiipFragment.showPoptart(poptart);
    }

    private void    initNativeBindings()
    {
        // An empty string stands for an unavailable directory, here and for the external paths
        // below.
        NativeBindings.internalDir = getFilesDir() != null ? getFilesDir().getAbsolutePath() : "";

        boolean  mExternalStorageAvailable = false;
        boolean   mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if(Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        }
        else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            // We can only read the media
            mExternalStorageAvailable = true;
        }
        else
        {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
        }

        // External paths are filled only when the media is mounted read-write; read-only media
        // still leaves them empty.
        if (mExternalStorageAvailable && mExternalStorageWriteable)
        {
            NativeBindings.externalDir = getExternalFilesDir(null) != null ? getExternalFilesDir(null).getAbsolutePath() : "";
            NativeBindings.externalCacheDir = getExternalCacheDir() != null ? getExternalCacheDir().getAbsolutePath() : "";
        }
        else
        {
            NativeBindings.externalDir = "";
            NativeBindings.externalCacheDir = "";
        }

        // Locale.toString gives forms such as en_US; "en" is used when no default locale exists.
        NativeBindings.language = Locale.getDefault() != null ? Locale.getDefault().toString() : "en";

        // System parameters
        NativeBindings.deviceId = this.getDeviceHash();
        // Each identifier getter returns an empty string rather than null when its value is
        // missing.
        NativeBindings.deviceMac = this.getMacAddress();
        NativeBindings.deviceSerial = this.getSerialNumber();
        NativeBindings.androidId = this.getAndroidId();
        NativeBindings.imei = this.getTelephonyDeviceId();
        NativeBindings.appVersion = this.getAppVersion();
        NativeBindings.userName = this.getAccountName();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        NativeBindings.dpiWidth = displayMetrics.xdpi;
        NativeBindings.dpiHeight = displayMetrics.ydpi;

        NativeBindings.displayWidth = displayMetrics.widthPixels;
        NativeBindings.displayHeight = displayMetrics.heightPixels;

        // Starts empty before the background registration task is launched below.
        NativeBindings.gcmRegId = "";

        Context context = this.getApplicationContext();
        // Background init, the audio device and the shared HTTP client are created here, once per
        // process, because initNativeBindings runs only on the first onCreate.
        this.startBackgroundInit(context);
        this.audioDevice = new FMODAudioDevice();
        httpClient = this.createHttpClient();
    }

    private String  getMacAddress()
    {
        WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        String macAddress = "";

        if (manager != null)
        {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            // A null MAC from the connection info is mapped to an empty string below.
            macAddress = wifiInfo.getMacAddress();
        }

        return macAddress == null ? "" : macAddress;
    }

    private String  getAndroidId()
    {
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return androidId == null ? "" : androidId;
    }

    private String  getTelephonyDeviceId()
    {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";

        if (manager != null)
        {
            // getDeviceId may return null, which is mapped to an empty string below.
            deviceId = manager.getDeviceId();
        }

        return deviceId == null ? "" : deviceId;
    }

    private String getAdvertisingId()
    {
        // The fetch runs on another thread, so this call returns the id as it stands, possibly
        // still empty; a later call sees the fetched value.
        if (this.advertisingId.isEmpty())
        {
            this.fetchAdvertisingId();
        }

        return this.advertisingId;
    }

    private Boolean isAdTrackingLimited()
    {
        // Same pattern as getAdvertisingId; the result stays at its starting value of true until a
        // fetch has set it.
        if (this.advertisingId.isEmpty())
        {
            this.fetchAdvertisingId();
        }

        return this.adTrackingLimited;
    }

    private void fetchAdvertisingId()
    {
        AdvertisingIdFetcher advertisingIdFetcher = new AdvertisingIdFetcher(this);
        new Thread(advertisingIdFetcher).start();
    }
    private String  getSerialNumber()
    {
        String serial = null ;
        // Build.SERIAL is read only when GetOS does not start with "2.2"; any exception leaves it
        // null, which becomes an empty string.
        if(!NativeBindings.GetOS().startsWith("2.2"))
            try
            {
                serial = android.os.Build.SERIAL ;
            }
            catch(Exception e)
            {}
        return serial == null ? "" : serial;
    }

    private String  getDeviceHash()
    {
        // Missing parts become "0", so a device with neither id hashes "00"; otherwise the input
        // is the device id followed directly by the MAC, with no separator.
        String deviceHash = this.getTelephonyDeviceId();

        if (deviceHash == null || deviceHash.length() <= 0)
        {
            deviceHash = "0";
        }

        String macId = this.getMacAddress();
        if (macId == null || macId.length() <= 0)
        {
            macId = "0";
        }

        return NativeBindings.GetMD5(deviceHash + macId);
    }

    private String getAppVersion()
    {
        String appVersion;
        try
        {
            // versionName of this package; "?" if the package cannot be found.
            appVersion = this.getPackageManager().getPackageInfo(
                this.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            appVersion = "?";
        }

        return appVersion;
    }

    private String getAccountName()
    {
        // Uses the first account whose name contains '@' and returns the text before the first
        // '@'; with no such account the result is empty.
        Account[] accounts = AccountManager.get(this).getAccounts();
        for(Account account : accounts)
        {
            if(account.name.contains("@"))
            {
                return account.name.split("@")[0];
            }
        }
        return "";
    }

    /**
     * Static and created once per process in initNativeBindings; its ThreadSafeClientConnManager
     * lets separate request threads share it.
     */
    static HttpClient        httpClient = null;

    private HttpClient createHttpClient()
    {
        // Connect, read and TLS handshake timeouts are all 300000 ms, five minutes.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setConnectionTimeout(params, 300000);
        HttpConnectionParams.setSoTimeout(params, 300000);

        // At most 100 pooled connections overall; the per-route limit comes from
        // MaxConnectionsPerRoute.
        ConnManagerParams.setMaxTotalConnections(params, 100);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new MaxConnectionsPerRoute(this));

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // https on port 443 uses the platform socket factory with an SSLSessionCache so TLS
        // sessions can be resumed; plain http uses port 80.
        schemeRegistry.register(new Scheme("https", SSLCertificateSocketFactory.getHttpSocketFactory(300000, new SSLSessionCache(this)), 443));
        schemeRegistry.register(new Scheme("http",  PlainSocketFactory.getSocketFactory(), 80));

        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }

    /**
     * Fills index 0 with free bytes in the data directory and index 1 with free bytes on external
     * storage, so the array needs at least two slots. The long cast before multiplying avoids int
     * overflow: 1,000,000 blocks of 4096 bytes is 4,096,000,000, beyond int range.
     */
    private static void getAvailableStorage(long[] storageCapacity)
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        storageCapacity[0] = (long)stat.getAvailableBlocks() * stat.getBlockSize();

        stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        storageCapacity[1] = (long)stat.getAvailableBlocks() * stat.getBlockSize();
    }

    private boolean checkStorage()
    {
        // 16 MiB internal and 256 MiB external, in bytes 16777216 and 268435456.
        long internalMinimum = 16 * 1024 * 1024;
        long externalMinimum = 256 * 1024 * 1024;
        String message = null;

        String externalState = Environment.getExternalStorageState();

        // An unmounted card sets a message first; a storage shortfall found next replaces it.
        if(!Environment.MEDIA_MOUNTED.equals(externalState))
        {
            message = "External storage not available, please ensure external storage is mounted.";
        }

        long[] storageCapacity = new long[2];
        HorqueActivity.getAvailableStorage(storageCapacity);

        if (storageCapacity[0] < internalMinimum || storageCapacity[1] < externalMinimum)
        {
            message = "More free storage space required.";
            // Sizes print in MiB with two decimals; 10485760 free internal bytes prints as avail:
            // 10.00MB, req: 16.00MB. Both lines are added even when only one store is short.
            message = message + "\nInternal " + String.format("avail: %.2fMB, req: %.2fMB", ((float)storageCapacity[0] / (float)(1024 * 1024)), (float)16);
            message = message + "\nExternal " + String.format("avail: %.2fMB, req: %.2fMB", ((float)storageCapacity[1] / (float)(1024 * 1024)), (float)256);
        }

        if(message != null)
        {
            // Not cancelable, so the only way out is the Exit button and its
            // FinishOnClickListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setNeutralButton("Exit", new FinishOnClickListener(this));
            AlertDialog dialog = builder.create();
            dialog.setOwnerActivity(this);
            dialog.show();
            return false;
        }

        return true;
    }

    /**
     * Schedule an alert for the future.
     * 
     * @param message
     * @param alarm
     */
    private void scheduleNotification(String message, Calendar alarm, int notificationId, String deepLink)
    {
        // The generated id always serves as the PendingIntent request code and the stored
        // preference; notificationId only changes the id carried in the bundle.
        int id = this.notificationCounter++;
        //Give the notifier a unique ID.  If a custom ID was provided as an argument
        //then use that, else use whatever was generated.

        SharedPreferences preferences = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        // Key and value are both the id, such as "1234" and 1234; onResume reads the values to
        // cancel alarms still pending.
        prefsEditor.putInt(String.valueOf(id), id);
        prefsEditor.commit();

        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        intent.setAction("com.privera.android.horque.LOCAL_NOTIFICATION");
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putInt("id", notificationId < 0 ? id: notificationId);

        // deepLink must be non-null; an empty string adds no ScreenLink extra.
        if(!deepLink.isEmpty()){
            bundle.putString("ScreenLink", deepLink);
        }

        intent.putExtras(bundle);
        // A distinct request code per call keeps alarms from replacing each other, and
        // FLAG_ONE_SHOT lets each PendingIntent be sent once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a time already past fires
        // at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(), pendingIntent);
    }

    /////////////////////////////////////////////////////////////////////
    //
    // SurfaceHolder.Callback overriden functions.
    //
    /////////////////////////////////////////////////////////////////////

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Passes the Surface and its new size to native code on every change.
        NativeBindings.OnSurfaceChanged(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // A null surface with zero size tells native code the surface is gone.
        NativeBindings.OnSurfaceChanged(null, 0, 0);
    }

    /**
     * Each post stores its Bundle in pendingMessages under a fresh id and queues an empty Message
     * whose what is that id. Whichever of handleMessage and flushMessages removes the id first
     * dispatches the Bundle, so each message runs at most once.
     */
    class MessageHandler extends Handler
    {
        final HorqueActivity activity = HorqueActivity.this;
        /**
         * Insertion-ordered, so flushMessages dispatches in posting order; guarded by
         * synchronized(this) because posts come from any thread.
         */
        private LinkedHashMap pendingMessages = new LinkedHashMap();
        /**
         * Integer.MIN_VALUE; ids count up as -2147483648, -2147483647 and so on, wrapping only
         * after 2^32 posts.
         */
        private int nextMessageId = 0x80000000;

        EditText    inputField;
        /**
         * Set to true when an in-app WebView is launched.
         */
        boolean        webLaunched = false;

        private MessageHandler()
        {
        }

        /**
         *      
         * @param eventName
         * @param delay
         * @param args
         */
        public void postMessage(String eventName, long delay, Object... args)
        {
            // postTime and delay are stored so flushMessages can tell whether the delay has run
            // out.
            Bundle bundle = new Bundle();
            Long    postTime = SystemClock.elapsedRealtime();

            bundle.putLong("postTime", postTime);
            bundle.putString("what", eventName);
            bundle.putLong("delay", delay);

            // Arguments are stored by position as arg0, arg1 and so on. An unsupported type is
            // logged and skipped, leaving a gap whose getter later returns null, 0 or false.
            for(int i = 0;i < args.length;i++)
            {
                if(args[i] instanceof String)
                {
                    bundle.putString("arg" + i, (String)args[i]);
                }
                else if(args[i] instanceof Integer)
                {
                    bundle.putInt("arg" + i, (Integer)args[i]);
                }
                else if(args[i] instanceof Float)
                {
                    bundle.putFloat("arg" + i, (Float)args[i]);
                }
                else if(args[i] instanceof Double)
                {
                    bundle.putDouble("arg" + i, (Double)args[i]);
                }
                else if(args[i] instanceof Boolean)
                {
                    bundle.putBoolean("arg" + i, (Boolean)args[i]);
                }
                else if(args[i] instanceof byte[])
                {
                    bundle.putByteArray("arg" + i, (byte[])args[i]);
                }
                else if(args[i] instanceof Long)
                {
                    bundle.putLong("arg" + i, (Long)args[i]);
                }
                else
                {
                    Log.e("Horque-MessageHandler", "Message: " + eventName + " argument: " + i + " type not supported.");
                }
            }

            // Save the pending message.
            int messageId;

            // Only the id counter and the map need the lock; the Handler's own send methods can be
            // called from any thread.
            synchronized (this)
            {
                messageId = this.nextMessageId;
                this.nextMessageId++;

                this.pendingMessages.put(messageId, bundle);
            }

            // Post the pending message to the handler event loop.
            this.sendMessageDelayed(this.obtainMessage(messageId), delay);
        }

        /**
         * Process any pending messages whose flush conditions are met.
         * 
         * This function shouldn't be called directly, but rather through HorqueActivity.flushPendingMessages().
         * 
         * @param force   Flush regardless of elapsed time.
         */
        public void flushMessages(boolean force)
        {
            // Collects due Bundles under the lock and dispatches them after releasing it, so a
            // dispatch that posts a new message does not change the map during the loop. Example:
            // posted at 10000 ms with delay 1000, at 10400 ms triggerRemaining is 600 and the
            // message stays unless force is true; at 11000 ms it is 0 and is dispatched.
            Vector  messageVector = new Vector();

            synchronized (this)
            {
                Iterator iterator = this.pendingMessages.values().iterator();
                while (iterator.hasNext())
                {
                    // Get the pending message data.
                    Bundle bundle = (Bundle)iterator.next();
                    long elapsedTime = SystemClock.elapsedRealtime() - bundle.getLong("postTime");

                    // Determine if the message should be delivered or not.
                    long triggerRemaining = bundle.getLong("delay") - elapsedTime;

                    if (!force && triggerRemaining > 0)
                    {
                        continue;
                    }

                    // Add the message for processing and remove it from the collection of pending messages.
                    messageVector.add(bundle);
                    // Removing it here makes the Handler's queued Message find no entry when
                    // handleMessage runs later.
                    iterator.remove();
                }
            }

            // Process any message that were flagged for delivery.
            if(messageVector.size() > 0)
            {
                Log.w("Horque-MessageHandler", "NDK_EGL >>> Flushing " + messageVector.size() + " messages");
            }
            for(int i = 0; i < messageVector.size(); i++)
            {
                this.dispatchMessage((Bundle)messageVector.elementAt(i));
            }
        }

        /**
         * Processes incoming messages from other Java components or sent from the native side.
         * 
         * This function should not be called directly.
         *
         * @param message  Standard Message data structure.
         */
        @Override
        public void handleMessage(Message message)
        {
            // message.what is the int id from postMessage; autoboxing lets it match the Integer
            // keys of the map.
            Bundle bundle = null;

            synchronized (this)
            {
                // The message has already been flushed, nothing to do here.
                if(!this.pendingMessages.containsKey(message.what))
                    return;

                bundle = (Bundle)this.pendingMessages.get(message.what);
                this.pendingMessages.remove(message.what);
            }

            if(bundle != null)
            {
                this.dispatchMessage(bundle);
            }
        }

        private void dispatchMessage(Bundle bundle)
        {
            // Compares the name with each known action in turn; arguments are read back by
            // position as arg0, arg1 and so on.
            String messageName = bundle.getString("what");
            // External web launches.
            if(messageName.equals("LAUNCH_WEBBROWSER"))
            {
                String url = bundle.getString("arg0");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            else if(messageName.equals("LAUNCH_WEB_IN_APP"))
            {
                webLaunched = true;

                String url = bundle.getString("arg0");
                String tag = bundle.getString("arg1");

                // The WebView gets this handler, the activity and arg1 as its tag, and is added
                // full size on top of the surface.
                WebView webView = new InAppWebView(this, HorqueActivity.this, tag);
                WebViewClient webViewClient = new InAppWebViewClient(this, webView);

                webView.setWebViewClient(webViewClient);
                webView.loadUrl(url);

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                HorqueActivity.this.rootLayout.addView(webView, layoutParams);
                webView.requestFocus();
            }
            // Email client;
            else if(messageName.equals("LAUNCH_EMAILCLIENT"))
            {
                // arg0 is one recipient, arg1 the subject, and arg2 HTML content converted with
                // Html.fromHtml for the text extra.
                String[] recipient = new String[] {bundle.getString("arg0")};
                String subject = bundle.getString("arg1");
                String emailContent = bundle.getString("arg2");

                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailContent));
                // Set before launching so the next onResume reports success; if the chooser cannot
                // start, native code gets false at once.
                awaitingEmailResult = true;

                try
                {
                    startActivity(Intent.createChooser(emailIntent, "Email:"));
                }
                catch(Exception e)
                {
                    awaitingEmailResult = false;
                    NativeBindings.SendNativeMessage("EMAIL_CLIENT_FINISHED", false);
                }
            }
            else if(messageName.equals("CAN_LAUNCH_SMS"))
            {
                PackageManager packageManager = HorqueActivity.this.getPackageManager();
                // Presence of the telephony feature is the only test made.
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                {
                    NativeBindings.SendNativeMessage("CAN_DEVICE_LAUNCH_SMS", true);
                }
                else
                {
                    NativeBindings.SendNativeMessage("CAN_DEVICE_LAUNCH_SMS", false);
                }
            }
            else if(messageName.equals("LAUNCH_SMS"))
            {
                String message = bundle.getString("arg0");
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // An empty sms: URI opens a compose screen with no recipient and the text in
                // sms_body.
                intent.setData(Uri.parse("sms:"));
                intent.putExtra("sms_body", message);
                HorqueActivity.this.startActivity(intent);
            }
            // In-App Billing transaction.
            else if(messageName.equals("COMMERCE_COMMIT"))
            {

            }
            else if(messageName.equals("VERIFY_GOOGLE_IABHELPER"))
            {
                // The check repeats every 1000 ms while resumed; once paused the chain stops, and
                // onResume starts a new one.
                if (!paused)
                {
                    // Check if the base helper needs to be re-initialized.
                    if((iabHelper == null || !iabHelper.isSetupDone()))
                        initBilling();
                    postMessage("VERIFY_GOOGLE_IABHELPER", 1000);
                }
            }
            else if(messageName.equals("COMMERCE_CHECK_AVAILABLE"))
            {
                // Reports true whenever a helper object exists, even if its setup is unfinished.
                NativeBindings.SendNativeMessage("COMMERCE_CHECK_AVAILABLE_COMPLETED", (iabHelper != null));
            }
            // In-App Billing Product query.
            else if(messageName.equals("COMMERCE_PRODUCT_INFO_REQUEST"))
            {
                if(iabHelper != null && iabHelper.isSetupDone())
                {
                    if (!iabHelper.isAsyncInProgress())
                    {
                        // Get the product information.
                        int i;
                        List itemList;
                        // arg0 is the count and arg1..argN the product ids; a count of 2 reads
                        // arg1 and arg2, and a missing id is skipped.
                        Integer itemCount = bundle.getInt("arg0");
                        itemList = new ArrayList(itemCount);
                        for(i = 1; i <= itemCount; i++)
                        {
                            String product = bundle.getString("arg" + i);
                            if(product != null)
                                itemList.add(product);
                        }

                        // Request the product information.
                        iabHelper.queryInventoryAsync(true, itemList, inventoryListener);
                    }
                    else
                    {
                        logAndToast("Horque-IabHelper", "In-app billing already executing async operation.", true, false);
                    }
                }
                else
                {
                    logAndToast("Horque-IabHelper", "In-app billing inteface in bad state.", true, false);
                }
            }
            // In-App Billing Purchase request.
            else if(messageName.equals("COMMERCE_PURCHASE"))
            {
                // Get the item to purchase.
                String item = bundle.getString("arg0");

                // Generate a transaction identifier.
                String theId = NativeBindings.GetUUID();
                // Stored before the flow starts so isPendingPurchase can match the result by its
                // payload.
                purchaseId = theId;

                // Native code gets the transaction id right away; the cancel messages below carry
                // the same id.
                NativeBindings.PostNativeResult(theId);

                // Start the billing helper request.
                if(iabHelper != null && iabHelper.isSetupDone())
                {
                    // Determine if the helper is busy servicing another request.
                    if (!iabHelper.isAsyncInProgress())
                    {
                        // 10001 is the request code the result returns with through
                        // onActivityResult to the helper; theId is the developer payload.
                        iabHelper.launchPurchaseFlow(HorqueActivity.this, item, 10001, purchaseListener, theId);
                    }
                    else
                    {
                        logAndToast("Horque-IabHelper", "In-app billing already executing async operation.", true, false);

                        // Send the result to the native game.
                        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", theId, true, true);
                    }
                }
                else
                {
                    logAndToast("Horque-IabHelper", "In-app billing inteface in bad state.", true, false);

                    // Send the result to the native game.
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", theId, true, false);
                }
            }

            // WhatsApp
            else if(messageName.equals("WHATSAPP_CAN_SEND_MESSAGE"))
            {
                // Installed is assumed until getPackageInfo throws NameNotFoundException for
                // com.whatsapp.
                boolean installed = true;

                PackageManager pm = HorqueActivity.this.getPackageManager();
                try
                {
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    installed = false;
                }

                NativeBindings.PostNativeResult(installed);
            }
            else if(messageName.equals("WHATSAPP_SEND_MESSAGE"))
            {
                String message = bundle.getString("arg0");

                //Create the intent and set the content
                Intent waIntent = new Intent();
                waIntent.setAction(Intent.ACTION_SEND);
                waIntent.putExtra(Intent.EXTRA_TEXT, message);
                waIntent.setType("text/plain");
                // Targets that package directly, so no chooser is shown.
                waIntent.setPackage("com.whatsapp");

                //Try to start WhatsApp
                HorqueActivity.this.startActivity(waIntent);
            }
            // System Message Box.
            else if(messageName.equals("SHOW_MESSAGEBOX"))
            {
                AlertDialog.Builder  builder = new AlertDialog.Builder(HorqueActivity.this);

                builder.setTitle(bundle.getString("arg0"));
                builder.setMessage(bundle.getString("arg1"));
                builder.setCancelable(false);
                // The dialog is not cancelable, so the user must pick Break or Skip.
                builder.setPositiveButton("Break", new BreakClickListener(this));
                builder.setNegativeButton("Skip",  new SkipClickListener(this));
                AlertDialog  errorDialog = builder.create();
                errorDialog.setOwnerActivity(HorqueActivity.this);
                errorDialog.show();
            }
            else if(messageName.equals("DOWNLOAD_IMAGE"))
            {
                // No download happens here; native code is told at once that it failed.
                NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", false);
            }
            else if(messageName.equals("SHOW_KEYBOARD"))
            {
                // arg0 is the initial text, arg1 the hint, arg2 the maximum length and arg3 the
                // digits-only flag; ForbiddenCharFilter runs after the length filter.
                InputFilter []  filters = new InputFilter[] {
                new InputFilter.LengthFilter(bundle.getInt("arg2")),
                new ForbiddenCharFilter(this)
                };

                inputField = new KeyboardEditText(this, HorqueActivity.this);
                inputField.setFilters(filters);

                // Set the keyboard to numbers only if requested
                if(bundle.getBoolean("arg3"))
                {
                    // With sign and decimal point both off, only the digits 0-9 can be typed.
                    inputField.setKeyListener( new DigitsKeyListener(false,false));
                }

                inputField.setHint(bundle.getString("arg1"));
                inputField.setText(bundle.getString("arg0"));
                // Places the cursor after the initial text.
                inputField.setSelection(inputField.getText().length());
                inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputField.setOnEditorActionListener(new EditorActionListener(this));

                AlertDialog.Builder builder = new AlertDialog.Builder(HorqueActivity.this);
                builder.setView(inputField);
                builder.setPositiveButton("Ok", new ConfirmClickListener(this));
                builder.setNegativeButton("Cancel", new CancelClickListener(this));

                // Kept in inputDialog so onPause can dismiss it; touches outside the dialog do not
                // cancel it.
                inputDialog = builder.create();
                inputDialog.setOwnerActivity(HorqueActivity.this);
                inputDialog.setCanceledOnTouchOutside(false);
                inputDialog.show();


            }
            // Toggle Idle Timeout.
            else if(messageName.equals("DISABLE_IDLE_TIMER"))
            {
                boolean isScreenOn = bundle.getBoolean("arg0");
                // Applied to the surface view, so the screen stays on only while that view is
                // shown.
                surfaceView.setKeepScreenOn(isScreenOn);
            }
            // Local Notification
            else if(messageName.equals("APPEND_LOCAL_NOTIFICATION_SECONDS"))
            {
                String message = bundle.getString("arg0");
                // arg1 is seconds from now, arg2 the id put in the bundle (negative uses the
                // generated one) and arg3 the deep link.
                int secondsFromNow = bundle.getInt("arg1");
                int notificationId = bundle.getInt("arg2");
                String deepLinkData = bundle.getString("arg3");

                Calendar alarm = Calendar.getInstance();
                alarm.add(Calendar.SECOND, secondsFromNow);
                scheduleNotification(message, alarm, notificationId, deepLinkData);
            }
            else if(messageName.equals("APPEND_LOCAL_NOTIFICATION_TIME"))
            {
                String message = bundle.getString("arg0");
                int daysFromNow = bundle.getInt("arg1");
                int hourZone = bundle.getInt("arg2");
                int minutesZone = bundle.getInt("arg3");
                String deepLinkData = bundle.getString("arg4");

                // Example: arg1 1, arg2 9, arg3 30 gives tomorrow at 09:30:00.000 local time; with
                // 0 days and a time already past today, the alarm fires at once.
                Calendar alarm = Calendar.getInstance();
                alarm.add(Calendar.DATE, daysFromNow);       // Adds in the number of days.
                alarm.set(Calendar.HOUR_OF_DAY, hourZone);    // Sets the hour in 24 hour time.
                alarm.set(Calendar.MINUTE, minutesZone);
                alarm.set(Calendar.SECOND, 0);
                alarm.set(Calendar.MILLISECOND, 0);
                // A negative id makes scheduleNotification use the id it generates.
                scheduleNotification(message, alarm, -1, deepLinkData);
            }
            else if(messageName.equals("COMPLAIN"))
            {
                String tag = bundle.getString("arg0");
                String message = bundle.getString("arg1");
                // Passing forced as true and debug as false shows it even while paused and on any
                // server.
                logAndToast("Horque-" + tag, message, false, true);
            }
            else if(messageName.equals("FINISH"))
            {
                // Sends the task to the background instead of finishing the activity.
                moveTaskToBack(true);
            }
            else if(messageName.equals("GET_ADVERTISING_ID"))
            {
                NativeBindings.PostNativeResult(HorqueActivity.this.getAdvertisingId());
            }
            else if(messageName.equals("IS_AD_TRACKING_LIMITED"))
            {
                NativeBindings.PostNativeResult(HorqueActivity.this.isAdTrackingLimited().booleanValue());
            }
            // Main loop did not claim this message, pass it to the registered listeners
            else
            {
                boolean handled = false;
                // listeners is created by addListener; the first listener whose accept returns
                // true ends the search, and a message no one accepts is dropped without a log.
                for (int i = 0; !handled && i < listeners.size(); i++) {
                    handled = ((BundlePredicate) listeners.get(i)).accept(bundle);
                }
            }
        }
    }

    @Override
    public void f()
    {
    }

    @Override
    public void g()
    {
        Player player = com.google.android.gms.games.b_2.o.b(getGameApiClient());

        // An empty string goes to native code when no Player comes back.
        NativeBindings.GoogleGameServicesSignedIn(com.google.android.gms.games.b_2.o.a(getGameApiClient()), null != player ? player.c() : "");

        startPlayerLoad();
    }

    @Override
    public void h()
    {
        NativeBindings.GoogleGameServicesSignedOut();
    }

    public void gameServicesSignIn()
    {
        d();
    }

    public boolean isGameServicesSignedIn()
    {
        return c();
    }

    public void gameServicesSignOut()
    {
        if(getGameApiClient().d())
        {
            e();
        }
    }

    public com.google.android.gms.common.api.d_2 getGameApiClient()
    {
        return b();
    }

    public void    startPlayerLoad()
    {
        // new Handler() binds to the calling thread's looper, so startPlayerLoad must run on a
        // thread that has one; the fetcher runs on a new thread and is given this handler.
        Handler mainHandler = new Handler();
        new Thread(new AuthTokenFetcher(this, mainHandler)).start();
    }

    public void logAndToast(String tag, String message, boolean debug, boolean forced)
    {
        // Always logs. A toast appears when not paused or when forced, and a debug message only on
        // a dev server; for example debug true and forced false on a normal server logs without a
        // toast. A new toast cancels the one before it.
        Log.e(tag, message);
        boolean show = (!paused) || forced;
        show = show && ((!debug) || NativeBindings.IsDevServer());
        if (show)
        {
            if (toast != null)
                toast.cancel();
            toast = Toast.makeText(HorqueActivity.this, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)HorqueActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    boolean  isPendingPurchase(PurchaseRecord purchaser)
    {
        // True only when the purchase's developer payload equals the UUID of the latest
        // COMMERCE_PURCHASE; a null purchase gives false.
        boolean verified = false;
        if (purchaser == null)
        {
            verified = false;
        }
        else
        {
            String purchaseId = purchaser.getDeveloperPayload();
            verified = this.purchaseId.equals(purchaseId);
        }
        return verified;
    }

    /**
     * Starts the background initialization process.
     * 
     * @param context
     */
    private void startBackgroundInit(Context context)
    {
        GcmRegistrationTask gcmRegTask = new GcmRegistrationTask(this, context);
        // The task gets this activity and the application context and is started with three null
        // parameters.
        gcmRegTask.execute(null, null, null);
    }

}
