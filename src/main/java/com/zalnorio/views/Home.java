/*
 * Runs the main screen: a two-page pager with a browser fragment at index 0 and a downloads
 * fragment at index 1, plus a banner strip, a form-fill toolbar and a splash overlay. onCreate
 * reads remote config flags, each with a free-user and a premium variant, to decide which of these
 * extras, the app-launch interstitial and the delayed rating dialog are active. onResume then
 * decides on each resume whether to show the interstitial, using timestamps kept in the
 * "dm_preferences" store. Incoming intents (view URLs, the upgrade scheme, notification extras,
 * deep-link parameters) are routed to the browser fragment or to the upgrade flow. Static flags
 * such as isAdShowenNewLogic, and the static splash view, are shared with the static receiver and
 * the static helpers, so they hold whatever the latest caller set.
 */
package com.zalnorio.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.tabs.TabsManager;
import com.zalnorio.utils.GTMUtils;
import com.zalnorio.utils.OrientationManager;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrToolbarView;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jirbo.adcolony.AdColony;
import com.elrilor.io.NetJSONTask;
import com.elrilor.io.NetTask;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the browser fragment's full-screen listener, whose callback here is empty. It is also
 * the orientation manager's listener on tablets or when the lock preference changes, and a
 * listener on the preference store so that "portrait_lock" edits take effect while running.
 */
public class Home extends DPBBaseActivity implements
        FragmentBrowser.OnFullScreenListener, OrientationManager.OrientationChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public final static String TAG = Home.class.getSimpleName();
    /**
     * Page indices in the pager. They are also the insertion positions used by the adapter's class
     * list, so they must stay 0 and 1 in this order: adding at index 1 into an empty list would
     * throw.
     */
    public final static int WEB_BROWSER = 0;
    public final static int DOWNLOAD_MANAGER = 1;

    /**
     * Static so the global-layout listener and onBackPressed share it. It is the container that is
     * put back as content after a full-screen web view replaced it.
     */
    private static View activityRootView;
    /**
     * Pixel difference between the window root's height and the container's height, recomputed on
     * each layout pass. A large value is read as the soft keyboard taking space.
     */
    private static int heightDiff = 0;
    /**
     * Keyboard threshold in pixels, recomputed on each layout pass from the screen density ratio.
     */
    private static int treshold = 0;
    // check for keyboard
    public static boolean keyboardShown = false;
    /*The default state of this is false */
    public static boolean TEST_PREMIUM_MODE = false;
    private static boolean activityLaunchedFirstTime = false;
    /**
     * Package most recently sent to the store page by the static helpers. The package-added
     * receiver matches new installs against it and resets it to an empty string after one match,
     * so a second install event does not reload the home page again.
     */
    public static String packageNameToInstall;
    /**
     * Set by the static lock-event receiver. While it is true, the app-launch interstitial's
     * onAdLoaded holds back show(), and onResume shows the already loaded ad instead.
     */
    public static boolean isHexlockVisible = false;
    /**
     * Cleared when the keyboard hides. While it is true, the keyboard-from-browser analytics event
     * is not sent.
     */
    public static boolean isSearchUsed = false;
    /**
     * Suppresses the app-launch interstitial on the next onResume while true. Ad callbacks, the
     * clipboard marker, a successful form-fill result and the app-promotion helpers set it. Inside
     * its interstitial block, onResume resets it to false once seen, so each setting skips only
     * one resume.
     */
    public static boolean isAdShowenNewLogic;
    public static boolean isSplashScreenViewVisible;
    /**
     * Static so the static lock receiver can test it. It is only ever set to true, in onCreate,
     * when the splash config flag for the user's tier is on.
     */
    private static boolean isSplashScreenEnabled;
    /**
     * Static so the static receiver can hide the overlay. It refers to the view found by the
     * latest onCreate.
     */
    private static LinearLayout splashScreenView;
    public static final int BUY_PREMIUM_REQ_CODE = 21212;
    public static final int SUBSCRIBE_TO_PREMIUM_REQ_CODE = 31313;
    /**
     * Used as a result code, not a request code: any child activity finishing with this value
     * makes onActivityResult open the payment choice.
     */
    public static final int SHOW_PAYMENT_OPTIONS_DIALOG = 41414;

    /**
     * Read from remote config only when the splash is enabled, and otherwise left at 0. It is
     * multiplied by 1000 to give the splash timer's length.
     */
    private int splashScreenCountDownTimerSeconds;
    /**
     * URL from a VIEW intent at creation. The adapter hands it to the browser fragment it creates
     * and then resets it to empty, so the URL is used only once.
     */
    private String externalUrl = "";
    private final Context context = this;
    /**
     * Minimum seconds between app-launch interstitials after the first one. onResume compares it
     * against the stored last display time.
     */
    private int Interstitial_AppLaunch_Interval_NewSession;
    private boolean Interstitial_AppLaunch_isActive;
    private boolean Interstitial_AppLaunch_isActive_Premium;
    boolean quitInterstitialEnabled = false;
    private HomeFragmentPagerAdapter mPagerAdapter;
    /**
     * Set by onShowCustomView while a web page shows full-screen content. onBackPressed uses it
     * and the callback below to tell the web client the view is gone and to restore the layout.
     */
    private boolean isCustomViewShown;
    private WebChromeClient.CustomViewCallback callback;
    private CustomViewPager pager;
    /**
     * Fragment tags supplied through the setters. getFragBrowser and getFragDownloads look
     * fragments up by them, so both return null until the tags are set.
     */
    private String fBrowserTag;
    private String fDownloadsTag;
    /**
     * The latest app-launch interstitial, kept in a field so onResume can show it later if it
     * loaded while the lock flag held it back.
     */
    private PublisherInterstitialAd interstitial;
    private PublisherAdView adView;
    private Intent intent;
    private boolean isFullScreen;
    private int orientation;
    private SharedPreferences prefs;
    private OrientationManager orientationManager;
    private boolean portraitLock;  // to store the boolean flag of prefs
    /**
     * True from onResume until onStop. The rating timer and showRatingDialog check it so the
     * dialog only appears while the activity is visible.
     */
    private boolean isInFront = false;
    /**
     * Stays true until a banner loads successfully, so each onResume requests a banner again until
     * one arrives.
     */
    private boolean loadBannerBrowser = true;
    private boolean isShowingInterstitialAfterDismissFile = false;
    /**
     * Both flags are decided once in onCreate. The global-layout listener returns early when both
     * are false.
     */
    private boolean isBannerViewEnabled = false;
    private boolean isFillrEnabled = false;
    private LinearLayout bannerView;
    /**
     * Static and replaced each time showInterstitial runs. The lock receiver and the ad callbacks
     * cancel whichever timer is current.
     */
    private static CountDownTimer splashScreenCountDownTimer;
    private CountDownTimer ratingDialogCountDownTimer;
    private int ratingDialogIntervalHours;
    public FillrToolbarView fillrToolbarView;
    private Branch branch;
    /**
     * Milliseconds. It starts from the stored value, 2000 by default, and the server's ad duration
     * in seconds times 1000 replaces it: a duration of 5 stores 5000.
     */
    private int intervaDuration;

    /**
     * Builds the screen and decides the optional features once per creation. Views are looked up
     * before the listeners that use them are attached. externalUrl is taken from the intent here
     * and consumed later, when the adapter creates the browser fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // When the static test flag is set before creation, this forces premium for the whole
        // application, which changes every free/premium config choice below.
        if (TEST_PREMIUM_MODE) {
            DMApplication.setPremium(true);
        }

        // Browser name, description and toolbar icon handed to the form-fill SDK in the initialise
        // call below.
        FillrBrowserProperties fillrBrowserProperties = new FillrBrowserProperties("Downloader & Private Browser",
                "this browser",
                R.drawable.com_quatalor_icon_toolbar__dpb);


        // The one preference store this screen uses. Registering the activity as its listener
        // makes onSharedPreferenceChanged react to "portrait_lock" edits.
        prefs = getSharedPreferences("dm_preferences", Context.MODE_PRIVATE); /*For Orientation Option */
        portraitLock = prefs.getBoolean("portrait_lock", false);
        prefs.registerOnSharedPreferenceChangeListener(this);

        //Orientation checking
        orientation = getResources().getConfiguration().orientation;


        //Enable cache icons for web view!
        try {
            // Opening the icon database in a private directory lets web views cache site icons. A
            // failure is only printed, so creation continues without the cache.
            WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Reset value of prefs
        SharedPreferences.Editor editor = prefs.edit();
        // Both popup-cancelled markers are reset at every creation, so a cancelled state lasts
        // only until the next launch of this screen.
        editor.putBoolean("BatteryPopUpCancelled", false);
        editor.putBoolean("CleanerPopUpCancelled", false);
        editor.commit();

        bannerView = (LinearLayout) findViewById(R.id.bannerView);
        pager = (CustomViewPager) super.findViewById(R.id.pager);
        mPagerAdapter = new HomeFragmentPagerAdapter(
                super.getSupportFragmentManager());
        // With two pages, a limit of 2 keeps both fragments alive, so the browser keeps its state
        // while the downloads page is shown.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(mPagerAdapter);
        activityRootView = findViewById(R.id.homeContainer);

        //Fillr Configuration//
        Fillr fillr = Fillr.getInstance();
        fillr.initialise(getResources().getString(R.string.fillr_key), this, Fillr.BROWSER_TYPE.WEB_KIT, fillrBrowserProperties);
        // Each optional feature follows one pattern: a free-user flag and a premium flag from
        // remote config, so it can be switched on for either group separately. The toolbar view is
        // looked up only when enabled, so fillrToolbarView stays null otherwise; the layout
        // listener checks isFillrEnabled before touching it.
        if ((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Fillr_isActive")) || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Fillr_isActive_Premium"))) {
            //Show Fillr Toolbar View
            Fillr.getInstance().setEnabled(true);
            isFillrEnabled = true;
            fillrToolbarView = (FillrToolbarView) findViewById(R.id.fillrtoolbarview);
        } else {
            //Hide Fillr Toolbar View
            Fillr.getInstance().setEnabled(false);
            isFillrEnabled = false;

        }

        // The banner ad view is created in code and added to the strip. adView stays null when the
        // banner is disabled, which is why pause, destroy and showAds check it first.
        if ((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("BrowserBanner_isActive")) || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("BrowserBanner_isActive_Premium"))) {
            bannerView.setVisibility(View.VISIBLE);
            adView = new PublisherAdView(this);
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.DFP_browser_banner_unit_id));
            bannerView.addView(adView);
            isBannerViewEnabled = true;
        } else {
            bannerView.setVisibility(View.GONE);
        }
        splashScreenView = (LinearLayout) findViewById(R.id.splashScreen);
        // An empty click handler makes the overlay consume taps, so views beneath it cannot be
        // touched while it is shown.
        splashScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cancel click to activity
            }
        });
        isSplashScreenViewVisible = false;

        // The timer length is read only when the splash is enabled. Otherwise the static flag
        // keeps its previous value.
        if ((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("SplashScreen_isActive")) || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("SplashScreen_isActive_Premium"))) {
            isSplashScreenEnabled = true;
            splashScreenCountDownTimerSeconds = GTMUtils.getIntValueFromKey("SplashScreen_Timer");
        }


        // ContentView is the root view of the layout of this activity/fragment.
        // Code will use this to detect that the keyboard is shown
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Keyboard detection only matters for the banner and the form-fill
                        // toolbar, so the layout pass does nothing when neither is enabled.
                        if (!isBannerViewEnabled && !isFillrEnabled) {
                            return;
                        }

                        heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        // The threshold scales with screen density. With a ratio of 2 it is 300
                        // px, so a 700 px difference counts as a keyboard while a 120 px
                        // difference does not.
                        treshold = DMApplication.getIntScreenDensityRatio() * 150;

                        if (heightDiff > treshold) { // a height difference above the threshold is probably a keyboard...
                            keyboardShown = true;

                            if (isFillrEnabled) {
                                showFillrToolbar();
                            }
                            View focusedView = getCurrentFocus();
                            // The analytics event fires once per keyboard appearance.
                            // sendWebViewEvent latches it until the keyboard hides, and the event
                            // is skipped when focus is outside a web view or the search flag is
                            // set.
                            if (focusedView instanceof WebView && !sendWebViewEvent && !isSearchUsed) {
                                // Get tracker.
                                Tracker t = ((DMApplication) getApplication()).getTracker();
                                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("keyboard_from_browser").build());
                                sendWebViewEvent = true;

                            }
                        } else if (heightDiff < treshold) {

                            keyboardShown = false;
                            sendWebViewEvent = false;
                            isSearchUsed = false;
                            if (isFillrEnabled) {
                                hideFillrToolbar();
                            }
                        }
                    }
                });

        intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
                Uri data = intent.getData();
                if (data != null) {
                    // The "dpband" scheme starts the upgrade flow. Any other scheme except
                    // "downloader" becomes the URL the browser fragment opens first.
                    if (data.getScheme().equalsIgnoreCase("dpband")) {
                        upgradeButttonClicked();
                    } else if (!data.getScheme().equalsIgnoreCase("downloader")) {
                        externalUrl = data.toString();
                    }
                }
            }
        }

        // The "show_downloads" extra opens the screen on the downloads page. Passing false skips
        // the scroll animation on this first selection.
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey("show_downloads")) {

            pager.setCurrentItem(DOWNLOAD_MANAGER, false);

        } else {

            pager.setCurrentItem(WEB_BROWSER, false);

        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Dragging from either page hides the browser's right-edge gradient. It is
                        // shown again only when the downloads page becomes selected.
                        getFragBrowser().showRightGradient(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageSelected(final int position) {
                switch (position) {
                    case WEB_BROWSER:
                        // The downloads fragment can still be null here, because its tag is set
                        // only by the fragment itself.
                        if (getFragDownloads() != null) {
                            getFragDownloads().setRefreshable(false);
                        }
                        getFragBrowser().hideKeyboard();
                        getFragBrowser().showRightGradient(false);
                        // Below API 11, paging is turned off on the browser page and back on when
                        // the downloads page is selected, so horizontal gestures on the browser
                        // page are not taken by the pager there.
                        if (android.os.Build.VERSION.SDK_INT < 11) {
                            pager.setPagingEnabled(false);
                        }
                        break;
                    case DOWNLOAD_MANAGER:

                        getFragDownloads().setRefreshable(true);

                        getFragBrowser().showRightGradient(true);

                        // Each selection of the downloads page sends a "Downloads" screen view.
                        Tracker t = ((DMApplication) getApplication()).getTracker();
                        t.setScreenName("Downloads");
                        t.send(new HitBuilders.AppViewBuilder().build());


                        if (android.os.Build.VERSION.SDK_INT < 11) {
                            pager.setPagingEnabled(true);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

        });

        orientationManager = new OrientationManager(this);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // With the lock set, registerOrientationChange pins portrait and detaches the listener.
        // Without it, only tablets attach the live orientation listener; phones get none here.
        if (portraitLock) {
            registerOrientationChange();
        } else if (isTablet) {
            orientationManager.setOrientationChangedListener(this);
        }

        // Runs after the pager setup so the optional notification dialog appears on top of the
        // built screen.
        notifyFromIntent(intent);

        // Background request for ad parameters. On success the duration in seconds is stored in
        // milliseconds for later launches. On failure or malformed JSON, the stored or default
        // value stays.
        intervaDuration = prefs.getInt("show_sliding_banner_or_dialog_interval_duration", 2000);
        NetJSONTask task = new NetJSONTask(
                new NetTask.OnProcessListener() {

                    @Override
                    public void onSuccess(Object obj) {

                        JSONObject data = (JSONObject) obj;

                        try {
                            JSONObject adJson = data.getJSONObject("ad");
                            intervaDuration = adJson.getInt("duration") * 1000;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("show_sliding_banner_or_dialog_interval_duration", intervaDuration);
                            editor.commit();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }

                });

        String apiUrl = getResources().getString(R.string.server_api_url);

        task.execute(new HttpGet(apiUrl + "/dpb/banner_params?id=android_dialog_upgrade_aggressive"));


        // App launch interstitial settings
        Interstitial_AppLaunch_isActive = GTMUtils.getBooleanValueFromKey("Interstitial_AppLaunch_isActive");
        Interstitial_AppLaunch_isActive_Premium = GTMUtils.getBooleanValueFromKey("Interstitial_AppLaunch_isActive_Premium");
        Interstitial_AppLaunch_Interval_NewSession = GTMUtils.getIntValueFromKey("Interstitial_AppLaunch_Interval_NewSession");
        ratingDialogIntervalHours = GTMUtils.getIntValueFromKey("Rating_AppLaunch_Timer");


        // In-app rating dialog
        if (((!DMApplication.isPremium()) && GTMUtils.getBooleanValueFromKey("Rating_AppLaunch_isActive")) || ((DMApplication.isPremium()) && GTMUtils.getBooleanValueFromKey("Rating_AppLaunch_isActive_Premium"))) {
            if (!prefs.getBoolean("rating_dialog_flag", false) /* Flag to check user have already done the rating or to confirm the rating dialog is already shown or not */) {
                // A stored time of 0 means the dialog was never shown, so it is scheduled one
                // minute after launch. Otherwise it is scheduled only if the configured hours have
                // passed since the last attempt. Example: 24 hours with the last attempt 30 hours
                // ago gives 108,000,000 ms, which is more than 86,400,000 ms, so the timer starts.
                if (prefs.getLong("rating_dialog_interval", 0) == 0 /* Interval from preference to store the last time rating dialog shown date. */) {
                    // A 60-second timer whose ticks do nothing. onFinish shows the dialog only if
                    // the activity is still in front; otherwise this launch skips the prompt.
                    ratingDialogCountDownTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long seconds) {
                        }

                        @Override
                        public void onFinish() {
                            //call dialog here
                            if (isInFront) {
                                showRatingDialog();
                            }
                        }
                    };
                    ratingDialogCountDownTimer.start();
                } else {
                    // The current-time default has no effect here, because this branch runs only
                    // when a non-zero time is stored.
                    long timeRating = prefs.getLong("rating_dialog_interval", new Date().getTime()); /* Time interval to show again the rating dialog if the rating flag is not <true> */
                    if (new Date().getTime() - timeRating > 3600000 * ratingDialogIntervalHours) { /* 3600000 mili seconds */
                        //if the configured number of hours has passed, display the rating dialog
                        ratingDialogCountDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long seconds) {
                            }

                            @Override
                            public void onFinish() {
                                //call dialog here
                                if (isInFront) {
                                    showRatingDialog();
                                }
                            }
                        };
                        ratingDialogCountDownTimer.start();
                    }
                }

            }
        }


        // Configures the video ad SDK with this package's name and a store tag, plus the app and
        // zone ids from resources.
        AdColony.configure(this, "version:" + getPackageName() + ",store:google", getResources().getString(R.string.adcolony_app_id), getResources().getString(R.string.adcolony_DFP_zone_id));

        // Campaign parameters are attached from the intent's data URI when the activity was
        // started with both an action and data. Every other case sends a plain "Home" screen view.
        Tracker t = ((DMApplication) getApplication()).getTracker();
        t.setScreenName("Home");

        // Check if this was initiated by an Intent
        if(intent != null) {

            // Check if it was initiated by a Deep Link
            if (intent.getAction() != null) {
                if (intent.getData() != null) {
                    t.send(new HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(intent.getData().toString())
                            .build());
                } else {
                    t.send(new HitBuilders.AppViewBuilder().build());
                }
            } else {
                t.send(new HitBuilders.AppViewBuilder().build());
            }
        } else {
            t.send(new HitBuilders.AppViewBuilder().build());
        }

        // Listens for package installs for as long as the activity lives (it is unregistered in
        // onDestroy), so an app installed from a promotion can trigger a home-page reload.
        IntentFilter addedFilter = new IntentFilter();
        addedFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        addedFilter.addDataScheme("package");
        registerReceiver(pkgAddedReceiver, addedFilter);

        activityLaunchedFirstTime = true;

    }

    //HexLock BroadCast Receiver
    public static class HexlockEventReceiver extends BroadcastReceiver {

        /**
         * Static receiver for one lock event action; any other action does nothing. It marks the
         * lock as visible and the ad as shown, so onResume skips a new interstitial. If the splash
         * feature is on, it also hides the overlay and stops its timer. It works on the static
         * splash view from the latest onCreate.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.ixravel.hexlock_lock_dpb")) {
                isHexlockVisible = true;
                isAdShowenNewLogic = true;
                //splash screen disabled if  Hexlock is set
                if ((isSplashScreenEnabled)) {
                    splashScreenView.setVisibility(View.GONE);
                    isSplashScreenViewVisible = false;
                    if (splashScreenCountDownTimer != null) {
                        splashScreenCountDownTimer.cancel();
                    }
                }
            }

        }
    }

    /**
     * Expands the toolbar to 50 dp converted to pixels, which is 100 px at density 2. Returning
     * early when it already has that height stops each global-layout callback from setting params
     * again and triggering another layout pass.
     */
    private void showFillrToolbar() {
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) fillrToolbarView.getLayoutParams();
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        if (layoutParams.height == height) {
            return;
        }
        layoutParams.height = height;
        fillrToolbarView.setLayoutParams(layoutParams);
    }

    /**
     * Collapses the toolbar to zero height instead of changing its visibility. The same early
     * return keeps repeated layout passes from setting params again.
     */
    private void hideFillrToolbar() {
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) fillrToolbarView.getLayoutParams();
        if (layoutParams.height == 0) {
            return;
        }
        layoutParams.height = 0;
        fillrToolbarView.setLayoutParams(layoutParams);
    }

    /**
     * Saves the show time first, so the hour interval counts from this attempt even when the
     * dialog is not shown or building it throws. The first dialog offers three choices: "yes"
     * opens a second dialog with the store listing, "issue" opens a mail chooser, and cancel only
     * closes. Only the store button and the mail choice set rating_dialog_flag, which ends future
     * prompts.
     */
    private void showRatingDialog() {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("rating_dialog_interval", new Date().getTime());/*Adding the current date in preference*/
        editor.commit();

        if (!isFinishing()) {
            try {
                Tracker t = ((DMApplication) getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("show").build());

                // The builder is final so the yes-path can reuse it with a new view to create the
                // second dialog.
                final AlertDialog.Builder ratingDialogBuilder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_rating_enjoying,
                        null);
                ratingDialogBuilder.setView(view);

                final AlertDialog ratingDialog = ratingDialogBuilder.create();

                TextView titleDialog = (TextView) view.findViewById(R.id.rating_title);
                titleDialog.setText(getResources().getString(R.string.rating_enjoying) + " " + getResources().getString(R.string.app_name) + "?");

                view.findViewById(R.id.option1).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {

                                Tracker t = ((DMApplication) getApplication()).getTracker();
                                t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("rating_stars").build());

                                ratingDialog.dismiss();
                                LayoutInflater inflater = LayoutInflater.from(context);
                                View v1 = inflater.inflate(
                                        R.layout.dialog_rating_enjoying_yes,
                                        null);
                                ratingDialogBuilder.setView(v1);

                                final AlertDialog enjoyingDialog = ratingDialogBuilder.create();

                                v1.findViewById(R.id.option1)
                                        .setOnClickListener(
                                                new View.OnClickListener() {
                                                    public void onClick(View v) {

                                                        Tracker t = ((DMApplication) getApplication()).getTracker();
                                                        t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("give_stars").build());

                                                        SharedPreferences.Editor editor = prefs.edit();
                                                        editor.putBoolean("rating_dialog_flag", true);/*Flag to confirm the rating dialog is already shown or the user have done the rating.*/
                                                        editor.commit();

                                                        String urlMarket = "market://details?id=" + getPackageName();
                                                        Intent intentMarket = new Intent(Intent.ACTION_VIEW);
                                                        intentMarket.setData(Uri.parse(urlMarket));
                                                        startActivity(intentMarket);
                                                        enjoyingDialog.dismiss();

                                                    }
                                                });
                                v1.findViewById(R.id.option_cancel)
                                        .setOnClickListener(
                                                new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        Tracker t = ((DMApplication) getApplication()).getTracker();
                                                        t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("cancel_stars").build());
                                                        enjoyingDialog.dismiss();
                                                    }
                                                });
                                enjoyingDialog.show();

                            }
                        });
                view.findViewById(R.id.option2).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {

                                Tracker t = ((DMApplication) getApplication()).getTracker();
                                t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("rating_issue").build());

                                ratingDialog.dismiss();
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("rating_dialog_flag", true);/*FLAG TO CHECK IF USER HAVE DONE THE RATING OR NOT*/
                                editor.commit();

                                Intent gotoFeedback = new Intent(Intent.ACTION_VIEW);
                                // Builds a mailto URI with the feedback address, a subject and an
                                // empty body. The chooser lets the user pick a mail app.
                                String emailHeaderText = "mailto:"
                                        + getResources().getString(R.string.feedback_email)
                                        + "?subject="
                                        + getResources().getString(R.string.rating_feedback)
                                        + "&body=";
                                Uri data = Uri.parse(emailHeaderText);
                                gotoFeedback.setData(data);
                                startActivity(Intent.createChooser(gotoFeedback, getResources().getString(R.string.send_mail_with)));
                            }
                        });
                view.findViewById(R.id.option_cancel).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                Tracker t = ((DMApplication) getApplication()).getTracker();
                                t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("cancel_rating_dialog").build());

                                ratingDialog.dismiss();
                            }
                        });
                // Dismissing the dialog with back or an outside tap logs the same label as the
                // cancel button.
                ratingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Tracker t = ((DMApplication) getApplication()).getTracker();
                        t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("rating_dialog").setLabel("cancel_rating_dialog").build());

                    }
                });
                // The dialog appears only while in front. The timestamp saved above stays either
                // way, so a skipped show still restarts the interval.
                if (isInFront) {
                    ratingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaces the whole content with the web page's full-screen view and keeps the callback.
     * onBackPressed later restores the saved root container.
     */
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        this.callback = callback;
        isCustomViewShown = true;

        setContentView(view);
    }

    /**
     * Delegates to onBackPressed, whose custom-view branch notifies the callback and restores the
     * layout. It also removes dialogs there.
     */
    public void onHideCustomView() {

        onBackPressed();
    }

    /**
     * Shows a plain OK dialog only when both the title and the message extras are present. Either
     * one alone is ignored.
     */
    private void notifyFromIntent(Intent intent) {

        if (intent != null && intent.getExtras() != null) {

            if (intent.getExtras().containsKey("notification_message")
                    && intent.getExtras().containsKey(
                    "notification_title")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(intent.getExtras().getString(
                        "notification_title"));
                builder.setMessage(intent.getExtras().getString(
                        "notification_message"));
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        }
    }

    /**
     * Both branches request portrait. They differ only in whether orientation callbacks stay
     * attached; with the lock off, onOrientationChanged can later release the pinned orientation.
     */
    public void registerOrientationChange() {
        if (!portraitLock) {           // Setting the listener if the preferences by default or on demand automatic will be selected
            orientationManager.setOrientationChangedListener(this);   //Setting the listener on the orientation Manager class which will be automatically changing the orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {           //Disable the listener on the orientation Manager class if the user selected locked the portrait mode
            orientationManager.setOrientationChangedListener(null);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Starts a deep-link session each time the activity becomes visible; onStop closes it. If the
     * link carries "pageToOpen", the browser drops its home page and loads that URL.
     */
    @Override
    protected void onStart() {
        super.onStart();
        branch = Branch.getInstance(getApplicationContext());
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    try {
                        if (referringParams.has("pageToOpen")) {
                            getFragBrowser().removeHomePage();
                            getFragBrowser().getBrowser().loadUrl(referringParams.getString("pageToOpen"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());
                } else {
                    Log.i("HomeBranchIO", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
        branch.setDebug();


        // A specific marker text in the first clipboard item skips the passcode screen. Otherwise,
        // with passcodeLock on, the passcode activity is handed to setLoginActivity and the splash
        // overlay is hidden so it does not sit over that screen.
        ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData data = clipboard.getPrimaryClip();

        if (prefs.getBoolean("passcodeLock", false) && (data == null || data.getItemCount() <= 0
                || !String.valueOf(data.getItemAt(0).getText()).equals("com.quatalor.load.yes"))) {
            setLoginActivity(new CheckPasscodeActivity());
            splashScreenView.setVisibility(View.GONE);
            isSplashScreenViewVisible = false;
        } else {
            setLoginActivity(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        orientationManager.disable();
        mPagerAdapter.notifyDataSetChanged();

        if (adView != null) {
            adView.pause();
        }
        AdColony.pause();

    }

    @Override
    public void onDestroy() {
        if (ratingDialogCountDownTimer != null) {
            ratingDialogCountDownTimer.cancel();
        }

        if (adView != null) {
            adView.destroy();
        }
        unregisterReceiver(pkgAddedReceiver);
        super.onDestroy();
    }

    /**
     * setIntent makes later getIntent calls see this intent, including the deep-link session in
     * onStart and the downloads fragment's arguments.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        setIntent(intent);

        if (intent.getData() != null && intent.getData().getScheme() != null && intent.getData().getScheme().equalsIgnoreCase("dpband")) {
            String productId = intent.getData().getPath();
            if (productId != null) {
                productId = productId.replace("/", "");
            }

            upgradeButttonClicked();
        } else {
            String action = intent.getAction();
            if (action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
                Uri data = intent.getData();
                if (data != null && getFragBrowser() != null
                        && getFragBrowser().getBrowser() != null) {
                    // A VIEW URL switches to the browser page, clears the home page and loads the
                    // URL, passing the MIME type when the intent has one. The "downloader" scheme
                    // and a missing browser fragment leave the page as it is.
                    if (!data.getScheme().equalsIgnoreCase("downloader")) {
                        String externalUrl = data.toString();
                        goToBrowser();
                        getFragBrowser().removeHomePage();
                        if (intent.getType() != null) {
                            getFragBrowser().getBrowser().loadUrl(externalUrl, intent.getType());
                        } else {
                            getFragBrowser().getBrowser().loadUrl(externalUrl);
                        }
                    }
                }
            }
        }

        // Runs for every new intent, so a notification tap also shows its dialog while the
        // activity is already open.
        notifyFromIntent(intent);

    }

    /**
     * Shows the splash overlay for the configured seconds, or hides it at once when the passcode
     * lock is on. It then requests a new app-launch interstitial that shows itself on load unless
     * the lock flag is set. The failure, close and leave-app paths hide the overlay early and
     * cancel its timer; otherwise the timer hides it.
     */
    public void showInterstitial() {
        if (isShowingInterstitialAfterDismissFile) {
            return;
        }
        if (isSplashScreenEnabled) {
            if ((prefs.getBoolean("passcodeLock", false))) {
                splashScreenView.setVisibility(View.GONE);
                isSplashScreenViewVisible = false;
                if (splashScreenCountDownTimer != null) {
                    splashScreenCountDownTimer.cancel();
                }
            } else {
                splashScreenView.setVisibility(View.VISIBLE);
                isSplashScreenViewVisible = true;

                // The timer lasts the configured seconds with 1-second ticks that do nothing: 3
                // gives 3000 ms. A value of 0 finishes almost at once.
                splashScreenCountDownTimer = new CountDownTimer((splashScreenCountDownTimerSeconds) * 1000, 1000) {
                    @Override
                    public void onTick(long seconds) {
                    }

                    @Override
                    public void onFinish() {
                        if (splashScreenView.getVisibility() == View.VISIBLE) {
                            splashScreenView.setVisibility(View.GONE);
                            isSplashScreenViewVisible = false;
                        }
                    }
                };
                splashScreenCountDownTimer.start();

            }
        }
        try {
            interstitial = new PublisherInterstitialAd(this);
            interstitial
                    .setAdUnitId(getString(R.string.DFP_interstial_unit_id));

            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // If the lock flag holds back show(), the loaded ad stays in the field so
                    // onResume can show it.
                    if(interstitial.isLoaded()){
                        if(!isHexlockVisible){
                            interstitial.show();
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load clears the shared flag, so the next eligible resume may try
                    // again.
                    isAdShowenNewLogic = false;
                    if (isSplashScreenEnabled) {
                        splashScreenView.setVisibility(View.GONE);
                        isSplashScreenViewVisible = false;
                        if (splashScreenCountDownTimer != null) {
                            splashScreenCountDownTimer.cancel();
                        }
                    }
                }

                @Override
                public void onAdClosed() {
                    isAdShowenNewLogic = true;
                    if (isSplashScreenEnabled) {
                        splashScreenView.setVisibility(View.GONE);
                        isSplashScreenViewVisible = false;
                        if (splashScreenCountDownTimer != null) {
                            splashScreenCountDownTimer.cancel();
                        }
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    isAdShowenNewLogic = true;
                    if (isSplashScreenEnabled) {
                        splashScreenView.setVisibility(View.GONE);
                        isSplashScreenViewVisible = false;
                        if (splashScreenCountDownTimer != null) {
                            splashScreenCountDownTimer.cancel();
                        }
                    }
                }

                @Override
                public void onAdOpened() {

                    lock = false;
                    isAdShowenNewLogic = true;
                }
            });
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        } catch (Exception e) {
            if (isSplashScreenEnabled) {
                splashScreenView.setVisibility(View.GONE);
                isSplashScreenViewVisible = false;
                if (splashScreenCountDownTimer != null) {
                    splashScreenCountDownTimer.cancel();
                }
            }
            e.printStackTrace();
        }

    }

    /**
     * Uses a separate ad unit and a local interstitial that is shown as soon as it loads, without
     * the splash or lock handling. Its callbacks only update the shared ad flag.
     */
    public void showDownloadInterstitial() {

        try {
            final PublisherInterstitialAd interstitial = new PublisherInterstitialAd(
                    this);
            interstitial
                    .setAdUnitId(getString(R.string.DFP_download_interstitial_unit_id));

            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    isAdShowenNewLogic = false;
                }

                @Override
                public void onAdClosed() {
                    isAdShowenNewLogic = true;

                }

                @Override
                public void onAdLeftApplication() {
                    isAdShowenNewLogic = true;
                }

                @Override
                public void onAdOpened() {
                    lock = false;
                    isAdShowenNewLogic = true;
                }
            });
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            interstitial.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Order matters: checkFillrCallback may set the ad flag before the interstitial decision below
     * reads it.
     */
    @Override
    public void onResume() {
        super.onResume();
        isInFront = true;
        orientationManager.enable();
        AdColony.resume(this);
        checkFillrCallback();
        Fillr.getInstance().onResume();
        // "download_dialog_open" is reset to false on every resume.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("download_dialog_open", false);
        editor.commit();

        if (isBannerViewEnabled) {
            if (loadBannerBrowser) {
                // The listener is attached after loadAd. A new one replaces it on each resume
                // until a load succeeds and clears loadBannerBrowser.
                adView.loadAd(new PublisherAdRequest.Builder()
                        .build());
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        loadBannerBrowser = false;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when an ad leaves the application
                        // (ad web page in the browser).

                    }
                });
            }


        }

        // && binds tighter than ||, so this reads as (free and free-active) or (premium and
        // premium-active).
        if (!DMApplication.isPremium() && Interstitial_AppLaunch_isActive || DMApplication.isPremium() && Interstitial_AppLaunch_isActive_Premium) {
            // "interstitials_first_time" stays 0 until the first interstitial. The first eligible
            // resume shows one at once; later resumes wait the configured seconds since the last
            // one. Example: with an interval of 600 and the last ad 700,000 ms ago, 700000 >
            // 600000 and the ad is shown; at 500,000 ms it is skipped.
            int adFirstTime = prefs.getInt("interstitials_first_time", 0);
            if (adFirstTime > 0) {
                long lastTime = prefs.getLong("interstitials_displayed_time", 0);
                long now = new Date().getTime();
                if (!isAdShowenNewLogic && (now - lastTime) > Interstitial_AppLaunch_Interval_NewSession * 1000) {
                    showInterstitial();
                    editor.putLong("interstitials_displayed_time", new Date().getTime());
                    editor.commit();
                }
            } else if (!isAdShowenNewLogic && adFirstTime == 0) {
                showInterstitial();
                editor.putInt("interstitials_first_time", 1);
                editor.putLong("interstitials_displayed_time", new Date().getTime());
                editor.commit();
            }


            // Lock-event path: an ad that loaded but was held back earlier is shown now.
            if (isHexlockVisible && interstitial != null) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
            // Consumes the flag: it suppresses only the resume after the event that set it, and
            // clears the lock flag along with it.
            if (isAdShowenNewLogic) {
                isAdShowenNewLogic = false;
                isHexlockVisible = false;
            }
        }
    }

    @Override
    protected void onStop() {

        // Marking the activity as not in front stops the rating timer's onFinish and
        // showRatingDialog from showing a dialog.
        isInFront = false;
        branch.closeSession();
        super.onStop();
    }

    /**
     * Treats a specific marker text in the first clipboard item as a reason to skip the next
     * interstitial check. String.valueOf turns a null text into "null", so clips without text
     * cannot match.
     */
    public void checkFillrCallback() {
        ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData data = clipboard.getPrimaryClip();

        if (data != null && data.getItemCount() > 0) {
            if (String.valueOf(data.getItemAt(0).getText()).equals("com.quatalor.load.yes")) {
                isAdShowenNewLogic = true;
            }
        }
    }

    /**
     * Called with the tag under which the fragment was added, so that getFragBrowser can find it.
     */
    public void setfBrowserTag(String fBrowserTag) {
        this.fBrowserTag = fBrowserTag;
    }

    public void setfDownloadsTag(String fDownloadsTag) {
        this.fDownloadsTag = fDownloadsTag;
    }

    /**
     * Looks the fragment up by the stored tag. It returns null while the tag is unset or no
     * fragment carries it.
     */
    public FragmentBrowser getFragBrowser() {
        return (FragmentBrowser) (getSupportFragmentManager()
                .findFragmentByTag(fBrowserTag));
    }

    public FragmentDownloads getFragDownloads() {
        return (FragmentDownloads) (getSupportFragmentManager()
                .findFragmentByTag(fDownloadsTag));
    }

    public CustomViewPager getViewPager() {
        return this.pager;
    }


    private boolean sendWebViewEvent = false;

    /**
     * Both overloads forward to the downloads fragment, which must already exist.
     */
    void enqueueUrl(final String url, final String contentType) {
        getFragDownloads().enqueueUrl(url, contentType);
    }

    void enqueueUrl(final String url, final String name,
                    final String contentType) {
        getFragDownloads().enqueueUrl(url, name, contentType);
    }

    /**
     * Leaves browser full-screen mode and shows the banner again if it was hidden, then animates
     * to the downloads page.
     */
    void goToDownloadManager() {

        if (getFragBrowser().isFullScreen()) {
            getFragBrowser().goNormalMode();
        }

        if (isBannerViewEnabled && (adView.getVisibility() == View.GONE)) {
            showAds(true);
        }

        if (getFragBrowser().isFullScreen()) {
            getFragBrowser().goNormalMode();
        }

        pager.setCurrentItem(DOWNLOAD_MANAGER);
    }

    /**
     * Hides the right-edge gradient before animating back to the browser page.
     */
    public void goToBrowser() {

        getFragBrowser().showRightGradient(false);
        pager.setCurrentItem(WEB_BROWSER);
    }

    /**
     * Removes managed dialogs with ids 2, 1 and 0. This is called on every back press and when the
     * quit dialog is cancelled.
     */
    void removeDialogs() {

        removeDialog(2);
        removeDialog(1);
        removeDialog(0);
    }

    /**
     * Order of handling: a full-screen custom view is closed first. Otherwise, on the browser page
     * the browser handles back (for example its history), and only when it declines does the quit
     * dialog appear. On the downloads page, back returns to the browser.
     */
    @Override
    public void onBackPressed() {

        removeDialogs();

        if (isCustomViewShown) {


            if (callback != null) {
                try {
                    // A NullPointerException from the callback is ignored, so the flags below are
                    // still reset and the layout restored.
                    callback.onCustomViewHidden();
                } catch (NullPointerException e) {
                }
            }

            isCustomViewShown = false;
            callback = null;

            // Puts the saved container back as the content view, which undoes the replacement made
            // in onShowCustomView.
            setContentView(activityRootView);
        } else {
            if (pager.getCurrentItem() == WEB_BROWSER) {
                if (!getFragBrowser().onBackPressed()) {
                    quit();

                }
            } else if (pager.getCurrentItem() == DOWNLOAD_MANAGER) {
                pager.setCurrentItem(WEB_BROWSER);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Chooses what to promote on exit. The first app is the default, with default texts that
     * remote config can override for free users. If that app is already installed, the second
     * app's flags and texts are used instead. The promotion dialog appears only when the chosen
     * app is not installed and its flag is active; otherwise a plain confirm dialog is shown.
     */
    public void showQuitDialog() {
        String packageName = "com.ixravel.hexlock";
        String titleText = "text";
        String descriptionText = "description";
        String installText = "install";
        String cancelText = "cancel";
        boolean isActive = false;

        if ((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("ExitDialog_App_isActive")) || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("ExitDialog_App_isActive_Premium"))) {
            isActive = true;
        }

        // Premium users always see the default texts, because each override requires a non-premium
        // user and a non-empty config value.
        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("ExitDialog_App_Title").length() > 0) {
            titleText = GTMUtils.getStringValueFromKey("ExitDialog_App_Title");
        }

        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("ExitDialog_Description").length() > 0) {
            descriptionText = GTMUtils.getStringValueFromKey("ExitDialog_Description");
        }

        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("ExitDialog_Install").length() > 0) {
            installText = GTMUtils.getStringValueFromKey("ExitDialog_Install");
        }

        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("ExitDialog_Cancel").length() > 0) {
            cancelText = GTMUtils.getStringValueFromKey("ExitDialog_Cancel");
        }

        // Example: first app installed, second not installed and its flag on gives the second
        // app's dialog. If both are installed, the confirm dialog is shown.
        if (appInstalled(context, packageName)) {
            packageName = "com.ixravel.thecleaner";

            if ((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("ExitDialog_Cleaner_isActive")) || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("ExitDialog_Cleaner_isActive_Premium"))) {
                isActive = true;
            } else {
                isActive = false;
            }

            if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("ExitDialog_Cleaner_Title").length() > 0) {
                titleText = GTMUtils.getStringValueFromKey("ExitDialog_Cleaner_Title");
            }

            if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("ExitDialog_Cleaner_Description").length() > 0) {
                descriptionText = GTMUtils.getStringValueFromKey("ExitDialog_Cleaner_Description");
            }

            if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("ExitDialog_Cleaner_Install").length() > 0) {
                installText = GTMUtils.getStringValueFromKey("ExitDialog_Cleaner_Install");
            }

            if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("ExitDialog_Cleaner_Cancel").length() > 0) {
                cancelText = GTMUtils.getStringValueFromKey("ExitDialog_Cleaner_Cancel");
            }
        }

        if(!(appInstalled(context, packageName)) && isActive){
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_dialog_hexlock_promo);

            TextView title = (TextView) dialog.findViewById(R.id.title);
            TextView description = (TextView) dialog.findViewById(R.id.description);
            TextView install = (TextView) dialog.findViewById(R.id.install_button);
            TextView cancel = (TextView) dialog.findViewById(R.id.cancel_button);

            if (packageName.equals("com.ixravel.thecleaner")) {
                ImageView alert = (ImageView) dialog.findViewById(R.id.alert_icon);
                ImageView logo = (ImageView) dialog.findViewById(R.id.icon);
                alert.setImageResource(R.drawable.ic_alter_caution);
                logo.setImageResource(R.drawable.kv_cleaner_exit);

                // Margins and padding are raw pixel values that move the second app's logo within
                // the shared layout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = 70;
                logo.setLayoutParams(params);
                logo.setPadding(0,40,0,0);

                Tracker t = ((DMApplication) getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("cleaner_promo").setAction("upgrade_to_cleaner_button").setLabel("exitdialog_open").build());
            } else {
                Tracker t = ((DMApplication) getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("hexlock_promo").setAction("upgrade_to_hexlock_button").setLabel("exitdialog_open").build());
            }

            title.setText(titleText);
            description.setText(descriptionText);
            install.setText(installText);
            cancel.setText(cancelText);

            // A final copy of the chosen package so the click listeners can use it.
            final String pn = packageName;

            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (pn.equals("com.ixravel.thecleaner")) {
                        Tracker t = ((DMApplication) getApplication()).getTracker();
                        t.send(new HitBuilders.EventBuilder().setCategory("cleaner_promo").setAction("upgrade_to_cleaner_button").setLabel("install").build());
                    } else {
                        Tracker t = ((DMApplication) getApplication()).getTracker();
                        t.send(new HitBuilders.EventBuilder().setCategory("hexlock_promo").setAction("upgrade_to_hexlock_button").setLabel("install").build());
                    }



                    // In private mode, all tabs are deleted before leaving, whether by install,
                    // cancel or confirmation.
                    if (prefs.getBoolean("privateMode", false)) {
                        TabsManager.deleteAllTabs(context);

                    }
                    // Opens the app if it is installed, or its store page with referrer parameters
                    // otherwise. The dialog closes but the activity stays.
                    showOtherMindgeekApp(context, pn, "ExitDialog");

                    dialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (pn.equals("com.ixravel.thecleaner")) {
                        Tracker t = ((DMApplication) getApplication()).getTracker();
                        t.send(new HitBuilders.EventBuilder().setCategory("cleaner_promo").setAction("upgrade_to_cleaner_button").setLabel("cancel").build());
                    } else {
                        Tracker t = ((DMApplication) getApplication()).getTracker();
                        t.send(new HitBuilders.EventBuilder().setCategory("hexlock_promo").setAction("upgrade_to_hexlock_button").setLabel("cancel").build());
                    }

                    if (prefs.getBoolean("privateMode", false)) {
                        TabsManager.deleteAllTabs(context);

                    }
                    // Cancel in the promotion dialog finishes the activity, so it doubles as the
                    // quit confirmation.
                    Home.this.finish();
                }
            });

            dialog.show();

        }else{
            // The inflated layout becomes the body of the confirm dialog, under its title and
            // message.
            LayoutInflater inflater = LayoutInflater.from(this);
            final View v = inflater.inflate(R.layout.dialog_confirm_delete, null);

            new AlertDialog.Builder(this)
                    .setTitle("Close application?")
                    .setMessage(getResources().getString(R.string.quit_app_desc))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(v)
                    .setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int whichButton) {
                                    Tracker t = ((DMApplication) getApplication()).getTracker();
                                    t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("close_application").setLabel("yes").build());


                                    if (prefs.getBoolean("privateMode", false)) {
                                        TabsManager.deleteAllTabs(context);

                                    }
                                    Home.this.finish();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    Tracker t = ((DMApplication) getApplication()).getTracker();
                                    t.send(new HitBuilders.EventBuilder().setCategory("app").setAction("close_application").setLabel("no").build());

                                    removeDialogs();
                                }
                            }).create().show();
        }
    }

    /**
     * Back on the browser page ends here when the browser does not handle the press.
     */
    public void quit() {
        showQuitDialog();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * FragmentPagerAdapter creates pages lazily through getItem. The class list only supplies the
     * page count of 2.
     */
    public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Class> fragments = new ArrayList<Class>();

        public HomeFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(WEB_BROWSER, FragmentBrowser.class);
            fragments.add(DOWNLOAD_MANAGER, FragmentDownloads.class);

        }

        /**
         * The downloads page takes 90% of the pager's width, so part of the browser page stays
         * visible next to it.
         */
        @Override
        public float getPageWidth(int position) {
            float nbPages = 1; // a value of 1 will make the page as wide as the
            // ViewPager itself

            if (position == DOWNLOAD_MANAGER) {
                nbPages = 0.9f;
            }

            return (nbPages);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            switch (position) {
                case WEB_BROWSER:
                    // The pending external URL becomes the fragment's "url" argument and is then
                    // cleared, so a later recreation does not reopen it.
                    fragment = Fragment.instantiate(Home.this,
                            FragmentBrowser.class.getName());
                    if (externalUrl != "") {
                        Bundle args = new Bundle();
                        args.putString("url", externalUrl);
                        fragment.setArguments(args);
                        externalUrl = "";
                    }
                    break;
                case DOWNLOAD_MANAGER:
                    // The downloads fragment receives the activity intent's extras as its
                    // arguments.
                    fragment = Fragment.instantiate(Home.this,
                            FragmentDownloads.class.getName(), Home.this.getIntent().getExtras());
                    break;

            }

            return fragment;
        }

        @Override
        public int getCount() {

            return fragments.size();
        }

    }

    @Override
    public void onFullScreen(boolean isFullScreen) {
    }

    /**
     * Does nothing unless the banner was enabled in onCreate and its view exists. The strip and
     * the ad view are toggled together.
     */
    public void showAds(boolean show) {
        if (isBannerViewEnabled) {
            if (adView != null) {
                bannerView.setVisibility(show ? View.VISIBLE : View.GONE);
                adView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * With show false, it pins the banner to the bottom, places the browser layout below another
     * view and marks the keyboard as shown. With show true, it returns the browser to normal mode
     * unless it is in full screen.
     */
    @SuppressLint("NewApi")
    public void showBottomBar(boolean show) {


        if (!show) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            findViewById(R.id.bannerView).setLayoutParams(layoutParams);
            findViewById(R.id.bannerView).setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams paramWebBrowzer = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            /*
             * Keypad is showing. Change layout
             */
            paramWebBrowzer.addRule(RelativeLayout.BELOW, R.id.buy_linearlayout);
            findViewById(R.id.web_browser_layout).setLayoutParams(paramWebBrowzer);
            keyboardShown = true;
        } else {
            // if the web browser is in full screen
            if (getFragBrowser().isFullScreen()) {

            } else {
                getFragBrowser().goNormalMode();
                keyboardShown = false;
            }
        }
    }

    public int getOrientation() {
        return orientation;

    }

    /**
     * Acts only once the browser fragment exists. It releases the requested orientation so the
     * system can rotate, and stores the opposite orientation as the manager's previous one.
     */
    @Override
    public void onOrientationChanged(int newOrientation) {
        if (getFragBrowser() != null) {
            orientation = newOrientation;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
                orientationManager
                        .setPreviousOrientation(Configuration.ORIENTATION_LANDSCAPE);
            } else if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientationManager
                        .setPreviousOrientation(Configuration.ORIENTATION_PORTRAIT);
            }
        }

    }

    /**
     * Only the "portrait_lock" key is handled. Re-reading it and calling registerOrientationChange
     * applies the new lock while the activity runs.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("portrait_lock".equals(key)) {
            portraitLock = prefs.getBoolean("portrait_lock",
                    false);
            registerOrientationChange();
        }
    }


    public void upgradeButttonClicked() {
        onUpgradeAppButtonClicked(null);
    }

    public void subscribeButttonClicked() {
        onInfiniteGasButtonClicked(null);
    }

    /**
     * Mode 801 opens the subscription; 800 (the default) and 802 open the one-time upgrade. Any
     * other value does nothing.
     */
    public void showPaymentOptionsDialog() {
        int mode = prefs.getInt("upgrade_choices_mode", 800);
        switch (mode) {
            case 800:
                upgradeButttonClicked();
                break;
            case 801:
                subscribeButttonClicked();
                break;
            case 802:
                upgradeButttonClicked();
                break;
        }
    }

    /**
     * A failed package lookup throws NameNotFoundException, which is taken to mean the package is
     * not installed.
     */
    public static boolean appInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {

            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Sets the ad flag before leaving for another app, so the next resume skips the interstitial.
     * If the app is installed, it tries an app-specific view action for the file and falls back to
     * the launch intent with the same data. If not installed, it opens the store page and records
     * the package for the install receiver.
     */
    public static void showCastboxApp(Context context, String path, String mimeType) {
        isAdShowenNewLogic = true;
        String packageName = "com.ixravel.castbox";
        if (appInstalled(context, packageName)) {

            try {
                // open the file directly in Castbox, falling back to its launch intent
                Intent intent = new Intent("com.ixravel.castbox.view");
                intent.setDataAndType(Uri.parse(path), mimeType);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    Intent intentCast = context.getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    if (intentCast != null) {
                        intentCast.setDataAndType(Uri.parse(path), mimeType);
                        intentCast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentCast);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            packageNameToInstall = packageName;
            // %3D is an encoded '=', so the store's referrer value decodes to utm_source= followed
            // by this app's package.
            String urlMarket = "market://details?id=" + packageNameToInstall + "&referrer=utm_source%3D" +
                    context.getPackageName();
            Intent intentMarket = new Intent(Intent.ACTION_VIEW);
            intentMarket.setData(Uri.parse(urlMarket));
            intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentMarket);
        }
    }

    /**
     * Same flow as the helper above, but it only launches the app with a "from" extra of this
     * package and the source label. An absent launch intent does nothing.
     */
    public static void showOtherMindgeekApp(Context context, String packageName, String from) {
        isAdShowenNewLogic = true;
        if (appInstalled(context, packageName)) {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.putExtra("from", context.getPackageName() + "/" + from);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            packageNameToInstall = packageName;
            // %3D and %26 are encoded '=' and '&', so the referrer decodes to utm_source=<this
            // package>&utm_medium=<from>.
            String urlMarket = "market://details?id=" + packageNameToInstall + "&referrer=utm_source%3D" +
                    context.getPackageName() + "%26utm_medium%3D" + from;
            Intent intentMarket = new Intent(Intent.ACTION_VIEW);
            intentMarket.setData(Uri.parse(urlMarket));
            intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentMarket);
        }
    }


    /**
     * Checked before the request code and regardless of it: any child result equal to the payment
     * constant opens the payment choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode == SHOW_PAYMENT_OPTIONS_DIALOG) {
            showPaymentOptionsDialog();
        }

        switch (requestCode) {
            // A successful result for request 101 is passed to the form-fill SDK, and the ad flag
            // skips the interstitial on the following resume.
            case 101:
                if (resultCode == RESULT_OK) {
                    // Fillr returned form data
                    Fillr.getInstance().processForm(data);
                    isAdShowenNewLogic = true;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks each package in the ';'-separated config list, joins the installed ones with ';',
     * drops the trailing separator, URL-encodes the result and passes it as a query parameter.
     * Example: "a;b;c" with a and c installed gives "a;c", which encodes to "a%3Bc". Nothing
     * reloads when the feature is off or none of the packages is installed.
     */
    private void reloadHomePage() {

        String installed = "";
        boolean isActive = false;

        if (((!DMApplication.isPremium()) && GTMUtils.getBooleanValueFromKey("Homepage_isActive")) || ((DMApplication.isPremium()) && GTMUtils.getBooleanValueFromKey("Homepage_isActive_Premium"))) {
            isActive = true;
        } else {
            isActive = false;
        }

        if (isActive && (GTMUtils.getStringValueFromKey("Homepage_InstalledApps").length() > 0)) {
            String appsList = GTMUtils.getStringValueFromKey("Homepage_InstalledApps");
            String[] appsArray = appsList.split(";");
            for (int i = 0; i < appsArray.length; i++) {
                if(appInstalled(this, appsArray[i])) {
                    installed = installed + appsArray[i] + ";";
                }
            }

            if(installed.length() > 0) {
                installed = installed.substring(0, installed.length() - 1);
            }
        }

        if (installed.length() > 0) {
            try {
                installed = URLEncoder.encode(installed,"utf-8");
                getFragBrowser().reloadHomePage("http://home.example/dpb?installed=" + installed);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getDataString returns "package:" plus the name, so contains() is used to match the recorded
     * package. Clearing the record first makes each promotion trigger at most one reload.
     */
    final BroadcastReceiver pkgAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            String packageName = i.getDataString();
            if (Intent.ACTION_PACKAGE_ADDED.equals(i.getAction())
                    && packageName != null && (packageNameToInstall != null) && (packageNameToInstall.length() > 0) && (packageName.contains(packageNameToInstall))) {
                packageNameToInstall = "";
                reloadHomePage();

                // OpenX native ads are only loaded for non-premium users
                if (!DMApplication.isPremium()) {
                    getFragBrowser().loadOpenXNativeAds();
                    getFragDownloads().loadOpenXNativeAds();
                }
            }
        }
    };

}
