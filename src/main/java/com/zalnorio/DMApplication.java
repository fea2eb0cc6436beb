/*
 * Application subclass that stores itself in a static field during onCreate, so that static
 * helpers can reach preferences and system services through it. Screen density and size are
 * measured once in onCreate and cached in static fields, and the margin and thumbnail getters
 * scale from them. The preference file "dm_preferences" holds the premium flag, the storage
 * option, a download count and the analytics user id. On a launch with no stored user id, a worker
 * thread looks up the advertising id and saves it, and getTracker attaches that id when it creates
 * the tracker. The static getters return 0, and the preference helpers have no application to use,
 * until onCreate has run.
 */
package com.zalnorio;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.zalnorio.download.DownloadService;
import com.zalnorio.utils.InvertedIndex;
import com.zalnorio.utils.PreferencesConstants;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Date;

/** application instance class for APP related utility classes and maintaining global variables
 * like ScreenWidth, billingSupported or showPremiumAd. Managing utility classes Like FileManager index.
 */

public class DMApplication extends MultiDexApplication {

    /**
     * Set in onCreate; isPremium, setPremium, showPremiumAd and showKeyboard all call through it.
     */
    private static Application application = null;

    public static String TAG = DMApplication.class.getSimpleName();
    private InvertedIndex fileManagerIndex;
    /**
     * Filled by setScreen during onCreate and read by the static getters; they stay 0 until then.
     */
    private static int screenDensity = 0;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * Read by showPremiumAd; it stays false until some caller sets it.
     */
    public static boolean billingSupported = false;

    /**
     * getThumbnailSize divides the screen width by this column count.
     */
    public static final int GRID_COLS = 3;
    public static final int THUMB_SIZE = 60;
    /**
     * AD_MARGIN and BOTTOM_MARGIN are in density-independent units; getAdMargin and
     * getBottomMenuMargin scale them to pixels.
     */
    public static final int AD_MARGIN = 52;
    public static final int BOTTOM_MARGIN = 40;
    public static final int PROTECTED = 1;

    private Tracker tracker;
    /**
     * Creates one tracker lazily, and synchronized stops two concurrent first calls from each
     * creating one. The logger level is set on every call. The stored user id is attached only at
     * creation, so an id that onCreate's thread saves later reaches only a tracker created after
     * that save.
     */
    public synchronized Tracker getTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.app_tracker);

            SharedPreferences prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);
            String advertisingId = prefs.getString("google_analytics_userid", "");

            if ((advertisingId != null) && (advertisingId.length() > 0)) {
                tracker.set("&uid", advertisingId);
            }
        }
        return tracker;
    }

    /**
     * This call blocks on Google Play services, so onCreate runs it on a worker thread. When one
     * of the listed exceptions is thrown, the empty string is returned.
     */
    public String getAdvertisingId() {
        String advertisingID = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
            advertisingID = adInfo.getId();
        } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
        }
        Log.i("advertisingID", "advertisingID: " + advertisingID);
        return advertisingID;
    }

    /**
     * Compatible way to retrieve screen display
     */
    @SuppressLint("NewApi")
    private void setScreen() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // densityDpi is in dots per inch; the ratio getters divide it by the 160 dpi baseline.
        screenDensity = metrics.densityDpi;

        // getSize exists from API 13 onward. Earlier versions fall back to the deprecated getWidth
        // and getHeight, and both paths give the size in pixels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth  = size.x;
            screenHeight = size.y;
        } else {
            @SuppressWarnings("deprecation")
            int width  = display.getWidth();  // Deprecated
            screenWidth = width;
            @SuppressWarnings("deprecation")
            int height  = display.getHeight();  // Deprecated
            screenHeight = height;
        }
    }

    public static void setBillingSupported (boolean status) {
        billingSupported = status;
    }

    public static boolean isBillingSupported () {
        return billingSupported ;
    }

    public static int getScreenDensity() {
        return screenDensity;
    }

    public static float getScreenDensityRatio() {
        // Pixels per density-independent unit: 480 dpi gives 3.0 and 240 dpi gives 1.5.
        return screenDensity / 160.0F;
    }

    public static int getIntScreenDensityRatio() {
        // Integer division truncates, so 240 dpi gives 1 instead of 1.5, and any density below 160
        // gives 0.
        return (screenDensity / 160);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getBottomMenuMargin () {
        // At 480 dpi this is 40 × 3.0 = 120 pixels. At 213 dpi it is 40 × 1.33125 = 53.25, which
        // rounds to 53.
        return Math.round((BOTTOM_MARGIN * getScreenDensityRatio()));
    }

    public static int getAdMargin () {
        // At 240 dpi this is 52 × 1.5 = 78 pixels.
        return Math.round(AD_MARGIN * getScreenDensityRatio());
    }

    public static boolean isPremium () {
        // Defaults to false when the flag has never been stored.
        boolean isPremium = getApplication().getSharedPreferences("dm_preferences", Context.MODE_PRIVATE)
                .getBoolean("is_premium", false);
        return isPremium;
    }

    public static void setPremium(boolean status) {
        SharedPreferences sdDownloadPreferences = getApplication().getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor sdDownloadPreferencesEditor = sdDownloadPreferences.edit();
        sdDownloadPreferencesEditor.putBoolean("is_premium", status);
        // commit writes synchronously, so isPremium sees the new value as soon as this returns.
        sdDownloadPreferencesEditor.commit();
    }

    public static boolean showPremiumAd(){
        SharedPreferences userPreferences = getApplication().getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        SharedPreferences session = getApplication().getSharedPreferences("session_preferences_name", Context.MODE_PRIVATE);
        int count = userPreferences.getInt("DOWNLOADS_COUNT_PREFS_NAME", 0);
        long currentTime = (new Date()).getTime();
        // With no stored session time, the default equals the current time, so the difference is 0
        // and no ad is shown.
        long installTime = session.getLong("time_name", currentTime);

        // 1000 × 1800 ms in the check below is 30 minutes. For example, count 2, billing
        // supported, not premium and a session time 40 minutes ago give true, while 20 minutes ago
        // gives false.
        long timeDiffInMillis = (currentTime - installTime);
        // at least one download and more than 30 minutes since the stored session time
        return count >= 1 && isBillingSupported() && !isPremium() && timeDiffInMillis > 1000 * 1800 ? true : false;
    }
   public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that static helpers work during the rest of startup.
        application = this;

        Fabric.with(this, new Crashlytics());

        SharedPreferences prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);
        String advertisingId = prefs.getString("google_analytics_userid", "");

        // Runs only while no id is stored; once one is saved, later launches skip the lookup.
        if (advertisingId.length() == 0) {
            // onCreate does not wait for this thread, so a tracker created before it finishes
            // carries no user id.
            Thread thread = new Thread (new Runnable() {
                @Override
                public void run() {
                    try {
                        String advertisingID = getAdvertisingId ();

                        // A null or empty id is not saved, so the lookup runs again on the next
                        // launch.
                        if ((advertisingID != null) && (advertisingID.length() > 0)) {
                            SharedPreferences prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);
                            SharedPreferences.Editor prefEditor = prefs.edit();
                            prefEditor.putString("google_analytics_userid", advertisingID);
                            prefEditor.commit();
                        }

                        Log.i("advertisingID", "advertisingID: " + advertisingID);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            thread.start();
        }

        // From here on, the screen getters return measured values instead of 0.
        setScreen();
        // A new, empty index is created on each process start.
        fileManagerIndex = new InvertedIndex ();
    }

    public boolean isStorageInternal(){
        SharedPreferences settings = getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        // A missing setting defaults to the primary SD card, so storage counts as internal only
        // when the internal option is stored explicitly.
        int storageType = settings.getInt("storage_option", PreferencesConstants.PRIMARY_SDCARD_STORAGE_OPTION);
        return storageType == PreferencesConstants.INTERNAL_PHONE_STORAGE_OPTION;
    }

    public InvertedIndex getFileManagerIndex () {
        return fileManagerIndex;
    }

    public int getThumbnailSize() {
        // A 1080-pixel-wide screen gives 360 pixels; before setScreen has run, the result is 0.
        return getScreenWidth() / GRID_COLS;
    }

    /**
     * Integer.MAX_VALUE places no limit on how many running services are scanned, and each one is
     * matched against a fixed class-name string.
     */
    public boolean isDownloadServiceRunning () {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.download.DownloadService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public String getDownloadServiceName () {
        // Returns the simple name only, without the package.
        return DownloadService.class.getSimpleName();
    }

    /**
     * Hiding uses the view's window token, so the view should be attached to a window. Showing
     * asks only implicitly, through SHOW_IMPLICIT.
     */
    public static void showKeyboard(View v, boolean show) {
        final InputMethodManager inputManager = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!show) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
            inputManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
