package com.zalnorio.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.browser.Bookmarks;
import com.zalnorio.browser.Browser;
import com.zalnorio.browser.History;
import com.zalnorio.browser.IBrowserEvents;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.browser.WebPageItem;
import com.zalnorio.download.DownloadService;
import com.zalnorio.download.IDownloadService;
import com.zalnorio.download.IDownloadingCountChangeListener;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.filemanager.IFFile;
import com.zalnorio.homepage.Homepage;
import com.zalnorio.tabs.Tab;
import com.zalnorio.tabs.TabsActivity;
import com.zalnorio.tabs.TabsManager;
import com.zalnorio.utils.Animations;
import com.zalnorio.utils.EditTextBackEvent;
import com.zalnorio.utils.GTMUtils;
import com.zalnorio.utils.ToastUtils;
import com.zalnorio.videofeed.VideoPlayerFeedsActivity;
import com.zalnorio.viewers.AudioPlayerActivity;
import com.zalnorio.viewers.ImageViewerActivity;
import com.zalnorio.viewers.VideoPlayerActivity;
import com.zalnorio.views.adapters.BrowserSearchSuggestionsAdapter;
import com.quatalor.browsersdk.Fillr;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixravel.nativeads.IxravelNativeAd;
import com.ixravel.nativeads.IxravelNativeAdListener;
import com.ixravel.nativeads.IxravelNativeAdsLoader;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static com.zalnorio.viewers.ImageViewerActivity.convertDip2Pixels;

/**
 * Implements IBrowserEvents so Browser can report navigation and downloads back here,
 * OnItemClickListener for taps in the suggestion list, and OnSharedPreferenceChangeListener so the
 * buy strip follows purchase-related preference changes; the NewApi suppression covers newer-API
 * calls such as setElevation, which is guarded by an SDK_INT check where it is used.
 */
@SuppressLint("NewApi")
public class FragmentBrowser extends Fragment implements IBrowserEvents, OnItemClickListener,
        OnSharedPreferenceChangeListener
{
    public static final String   TAG              = FragmentBrowser.class.getSimpleName();
    public static final int      REQ_CODE         = 2;
    public static final int      DIALOG_DOWNLOAD  = 99;
    /**
     * Preference key holding the epoch-millisecond time the portal homepage was last forced or the
     * fragment was last destroyed; loadTabsFromPreferences and showHomepage compare it with the
     * Homepage_Timer minutes to decide whether the homepage is due again.
     */
    public static final String   HOMEPAGE_INTERVAL = "homepage_interval";
    boolean                      indexLoaded      = false;

    /**
     * Last string handed to the suggestion search, or the last URL a page or download callback
     * reported; onTextChanged starts no new search when the address text equals it ignoring case,
     * so writing a loaded URL into the field does not pop up suggestions.
     */
    private String               previousSearch   = "";
    private ListView             autocomplete;
    private Browser              browser;

    private EditTextBackEvent    editUrl;

    private ImageView            downloadbtn;
    private TextView             counter;
    private View                 coverRight;
    private View                 urlBar;

    private FFile.Manager        filemanager;
    private ViewGroup            mBuyLayout;
    private TextView             mBuyButton, mSubscribeButton;
    private TextView             vpnBuyButton, vpnSubscribeButton;
    private TextView             bannerButton;
    private LinearLayout         bannerLinearLayout;
    /**
     * Suggestion adapter for the autocomplete list; hideSearchResults sets it to null so the next
     * non-empty result set builds a fresh adapter, and onItemClick ignores taps while it is null.
     */
    private BrowserSearchSuggestionsAdapter adapter;
    private Home                 home;
    private OnFullScreenListener fullScreenListener;
    private boolean              fullScreen;

    /**
     * Last known number of active downloads; it is static, so a new fragment instance sees the
     * previous value, and updateCounter falls back to it whenever the download service is not
     * bound.
     */
    private static int           downloadsCount   = 0;
    private SharedPreferences    prefs;

    private ImageView            showMenu;
    /**
     * Whether the download popups slide up the go-premium strip and hide Home's ads; onCreateView
     * clears it for premium users.
     */
    private boolean              buyButtonPopupEnabled  = true;
    /**
     * Download interstitial switch, read in onCreateView; when false, queued downloads leave
     * adsFreeCurrent untouched and no interstitial is shown.
     */
    private boolean              adsFreeEnabled         = false;
    private boolean              adsFreeReboot          = false;
    /**
     * Number of downloads between interstitials as configured through GTMUtils; with the reboot
     * flag set, the countdown restarts from this value after each interstitial.
     */
    private int                  adsFreeLimit           = 3;
    /**
     * Remaining downloads before the next interstitial; -1 until onCreateView loads it, then
     * counted down by each queued download and saved under "ads_free_current" so the count
     * survives restarts.
     */
    private int                  adsFreeCurrent         = -1;
    /**
     * Per-type switches for the cast button in the overlay media popup; a file whose type has its
     * flag off gets no cast button.
     */
    private boolean              isCastboxVideoEnabled  = false;
    private boolean              isCastboxAudioEnabled  = false;
    private boolean              isCastboxImageEnabled  = false;
    private TextView             titleButton;
    private TextView             firstButton;
    private TextView             secondButton;
    private TextView             thirdButton;
    private TextView             adsFreeBuyButton;
    private TextView             saveAsButton;
    private LinearLayout         adsFreeLayout;
    private RelativeLayout       mainLayout;
    /**
     * Root of the download overlay currently added to mainView; each showDownloadMedia or
     * showDownloadDoc call replaces it, and finish removes it from the layout.
     */
    private View                 dialoglayout;
    private ArrayList<String>    audioFiles;
    private RelativeLayout       browserView;

    // battery promo popups
    private boolean batteryNotificationActive = false;
    /**
     * Battery percentage at or below which the battery promo shows; replaced by the
     * Battery_Notification_Level value when the promo is active for this user type.
     */
    private int batteryNotificationLevel = 20;
    private RelativeLayout batteryPromo;
    private TextView battery;
    private TextView batteryInstall;
    private TextView batteryCancel;
    private String batteryPackage;
    private String batteryText;
    private String batteryInstallText;
    private String batteryCancelText;
    private RelativeLayout batteryRL;

    // cleaner promo popups
    private boolean cleanerNotificationActive = false;
    /**
     * Number of successful downloads, as counted by successfulDownloadReceiver, that must be
     * reached before the cleaner promo shows.
     */
    private int cleanerNotificationDownloads = 5;
    private RelativeLayout cleanerPromo;
    private TextView cleaner;
    private TextView cleanerInstall;
    private TextView cleanerCancel;
    private String cleanerPackage;
    private String cleanerText;
    private String cleanerInstallText;
    private String cleanerCancelText;
    private RelativeLayout cleanerRL;

    private ProgressDialog progressDialog;
    /**
     * Incremented by each "addSuccessfulDownload" broadcast and reset to 0 when the cleaner
     * promo's install or cancel button is tapped; it is a plain field, so it starts from 0 with
     * every new fragment.
     */
    private int successfulDownloads = 0;
    private boolean isTablet;

    private RelativeLayout mainView;
    private BroadcastReceiver tabDeletedReceiver;
    private BroadcastReceiver successfulDownloadReceiver;
    private BroadcastReceiver addNewTabReceiver;
    private BroadcastReceiver clearWebViewsCookies;
    private BroadcastReceiver updateSearchEngine;
    /**
     * The current tab's WebView; each tab switch reassigns it, registers it through
     * Fillr.getInstance().trackWebView, and in most paths also passes it to
     * browser.updateBrowserWebView so the single Browser follows the visible tab.
     */
    private NoZoomControllWebView webView;
    /**
     * One WebView per open tab in creation order; each view's id equals its Tab's webViewId, which
     * is how the receivers, the tab switcher result and the homepage logic match views to tabs.
     */
    private ArrayList<NoZoomControllWebView> webViewsArray;
    private TextView tabsCounter;
    /**
     * True while addNewWebView is creating a view, through both animations on the animated path;
     * showHomepage does nothing while it is set, so the homepage cannot be forced into a
     * half-built tab.
     */
    private boolean isAddingWebview = false;

    // openx ads
    private IxravelNativeAd ixravelNativeAdFirst;
    private IxravelNativeAd ixravelNativeAdSecond;

    // Runs the battery and cleaner promo pollers; onDestroy removes them.
    private final Handler promoHandler = new Handler();


    /**
     * Process-wide fragment handed out by getInstance; onDestroy clears it when it still refers to
     * this fragment.
     */
    private static FragmentBrowser instance;

    /**
     * Creates the shared fragment on the first call and returns that same object on later calls
     * until onDestroy resets the field.
     */
    public static FragmentBrowser getInstance ()
    {
        if (instance == null)
        {
            instance = new FragmentBrowser();
        }
        return instance;
    }

    /**
     * Binder interface to DownloadService, static and set while bound; it is null before the first
     * connection and after onServiceDisconnected, which updateCounter checks before calling it.
     */
    public static IDownloadService mService;

    /**
     * Completes the bind started in connectDownloadService: on connect it wraps the raw binder
     * with the AIDL stub and registers the download-count callback; onServiceDisconnected is
     * called when the service's connection is lost, not when unbindService is called.
     */
    private ServiceConnection mConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected (ComponentName className,
                    IBinder service)
            {
                mService =  IDownloadService.Stub.asInterface(service);
                initCountListener(mService);
            }

            @Override
            public void onServiceDisconnected (ComponentName name)
            {
                mService = null;
            }
        };

    /**
     * Runs after onAttach, so home already holds the Home activity here; prefs opens the private
     * "dm_preferences" store that the prefs field reads throughout this class, and registers this
     * fragment for its change events.
     */
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        prefs = home.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // isTablet switches tablet sizes in the address bar, the menu popup width and background
        // dimming; other code reads the same resource directly.
        isTablet = (getResources().getBoolean(R.bool.isTablet));

        // Activity.runOnUiThread runs the block at once when called on the UI thread, where
        // fragment lifecycle callbacks run, so progressDialog is assigned before onCreate returns.
        home.runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        progressDialog = new ProgressDialog(home);
                    }
                });
    }

   /**
    * Requests transient audio focus on the music stream with a listener that ignores every change,
    * which tells the current focus holder it has lost focus for a while, then pauses the current
    * WebView; WebView.onPause exists from API 11, hence the SDK check.
    */
   @Override
    public void onPause() {
        super.onPause();
        AudioManager am = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {}
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (Build.VERSION.SDK_INT >= 11)
        {
            webView.onPause();
        }
    }

    /**
     * Builds the whole browser screen in a fixed order: inflate the layout and cache browserView
     * and tabsCounter, read the promo settings and start their pollers, restore tabs (which also
     * creates browser), register the receivers, seed the file manager, wire the buy strip and
     * address bar, configure and start browser, then load an initial URL and the menu ads.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        mainView = (RelativeLayout) inflater.inflate(R.layout.web_browser, container,
                false);
        browserView = (RelativeLayout) mainView.findViewById(R.id.web_browser_layout);
        tabsCounter = (TextView) mainView.findViewById(R.id.tabsCounter);

        // Non-premium users follow Battery_Notification_isActive and premium users
        // Battery_Notification_isActive_Premium; && binds tighter than ||, so the two halves are
        // separate alternatives and either one turns the promo on.
        if (!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Battery_Notification_isActive") || DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Battery_Notification_isActive_Premium")) {
            batteryNotificationActive = true;
            batteryNotificationLevel = GTMUtils.getIntValueFromKey("Battery_Notification_Level");
        }

        // The promo texts and package are taken only for non-premium users and only when the
        // configured value is non-empty; otherwise the fields stay null and setText(null) below
        // shows empty text.
        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("Battery_Notification_Package_Name").length() > 0) {
            batteryPackage = GTMUtils.getStringValueFromKey("Battery_Notification_Package_Name");
        }
        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("Battery_Notification_Text").length() > 0) {
            batteryText = GTMUtils.getStringValueFromKey("Battery_Notification_Text");
        }
        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("Battery_Notification_InstallText").length() > 0) {
            batteryInstallText = GTMUtils.getStringValueFromKey("Battery_Notification_InstallText");
        }
        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("Battery_Notification_CancelText").length() > 0) {
            batteryCancelText = GTMUtils.getStringValueFromKey("Battery_Notification_CancelText");
        }
        if (batteryNotificationActive) {
            batteryPromo = (RelativeLayout) mainView.findViewById(R.id.battery_promo);
            battery = (TextView) batteryPromo.findViewById(R.id.notification_text);
            battery.setText(batteryText);
            batteryInstall = (TextView) batteryPromo.findViewById(R.id.notification_install);
            batteryInstall.setText(batteryInstallText);
            batteryCancel = (TextView) batteryPromo.findViewById(R.id.notification_cancel);
            batteryCancel.setText(batteryCancelText);
            batteryRL = (RelativeLayout) batteryPromo.findViewById(R.id.notification_relative_layout);
            // Clears a "BatteryPopUpOpen" left true by an earlier run or a crash, since a stale
            // true would stop every later poll from checking the battery.
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("BatteryPopUpOpen", false);
            editor.commit();
            // Poller that runs immediately and then every 5000 ms on the UI thread until the
            // fragment is destroyed. It asks for a battery check only when no promo is open, the
            // user has not cancelled, and the promoted package is not installed.
            final Handler handler = promoHandler;
            final Runnable runnable = new Runnable() {
                public void run() {
                    if (!prefs.getBoolean("BatteryPopUpOpen", false) && !prefs.getBoolean("BatteryPopUpCancelled", false) && !Home.appInstalled(home, batteryPackage)) {
                        batteryLevel();
                    }
                    handler.postDelayed(this, 5000);
                }
            };
            // Calling run directly performs the first check inside onCreateView itself; every
            // later check comes from the postDelayed at the end of run.
            runnable.run();
        }
        if (!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Cleaner_Notification_isActive") || DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Cleaner_Notification_isActive_Premium")) {
            cleanerNotificationActive = true;
            cleanerNotificationDownloads = GTMUtils.getIntValueFromKey("Cleaner_Notification_Successful_Downloads");
        }
        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("Cleaner_Notification_Package_Name").length() > 0) {
            cleanerPackage = GTMUtils.getStringValueFromKey("Cleaner_Notification_Package_Name");
        }
        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("Cleaner_Notification_Text").length() > 0) {
            cleanerText = GTMUtils.getStringValueFromKey("Cleaner_Notification_Text");
        }
        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("Cleaner_Notification_InstallText").length() > 0) {
            cleanerInstallText = GTMUtils.getStringValueFromKey("Cleaner_Notification_InstallText");
        }
        if (!DMApplication.isPremium() && GTMUtils.getStringValueFromKey("Cleaner_Notification_CancelText").length() > 0) {
            cleanerCancelText = GTMUtils.getStringValueFromKey("Cleaner_Notification_CancelText");
        }
        if (cleanerNotificationActive) {
            cleanerPromo = (RelativeLayout) mainView.findViewById(R.id.cleaner_promo);
            cleaner = (TextView) cleanerPromo.findViewById(R.id.notification_text);
            cleaner.setText(cleanerText);
            cleanerInstall = (TextView) cleanerPromo.findViewById(R.id.notification_install);
            cleanerInstall.setText(cleanerInstallText);
            cleanerCancel = (TextView) cleanerPromo.findViewById(R.id.notification_cancel);
            cleanerCancel.setText(cleanerCancelText);
            cleanerRL = (RelativeLayout) cleanerPromo.findViewById(R.id.notification_relative_layout);
            ImageView cleanerIcon = (ImageView) cleanerPromo.findViewById(R.id.notification_icon);
            cleanerIcon.setImageDrawable(getResources().getDrawable(R.drawable.storage_alert));
            // Same reset as for the battery promo: a stale "CleanerPopUpOpen" would block every
            // later poll.
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("CleanerPopUpOpen", false);
            editor.commit();
            // Polls every 5000 ms like the battery poller. While successfulDownloads is 0 it
            // clears "CleanerPopUpCancelled"; since install and cancel both zero the count, a
            // cancel holds for one tick only, and the promo returns once another
            // cleanerNotificationDownloads downloads have been counted.
            final Handler handler = promoHandler;
            final Runnable runnable = new Runnable() {
                public void run() {
                    if (successfulDownloads == 0) {
                        editor.putBoolean("CleanerPopUpCancelled", false);
                        editor.commit();
                    }
                    if (!prefs.getBoolean("CleanerPopUpOpen", false) && !prefs.getBoolean("CleanerPopUpCancelled", false) && !Home.appInstalled(home, cleanerPackage)) {
                        cleanerMonitor();
                    }
                    handler.postDelayed(this, 5000);
                }
            };
            runnable.run();
        }

        // The list must exist before loadTabsFromPreferences runs, because the restored WebView is
        // added to it there.
        webViewsArray = new ArrayList<NoZoomControllWebView>();
        // Each branch of loadTabsFromPreferences ends in addNewWebView with fromSavedTabs true,
        // which takes the non-animated path and creates browser when it is null, so browser exists
        // by the time the setters further down call it.
        loadTabsFromPreferences();

        // Handles "deleteTabItem" broadcasts carrying the deleted Tab: removes that tab's WebView
        // from the list and from browserView and, if the tab was current, promotes the newest
        // remaining WebView or, when none is left, rebuilds a view from the last Tab in
        // TabsManager.
        tabDeletedReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Tab tabObj = (Tab) intent.getSerializableExtra("tab");
                try {
                    for (NoZoomControllWebView tempWebView : webViewsArray)
                    {
                        if (tempWebView.getId() == tabObj.getWebViewId())
                        {
                            // The removal inside the for-each is followed at once by break, so the
                            // iterator is never advanced after the list changes and no
                            // ConcurrentModificationException is raised.
                            webViewsArray.remove(tempWebView);
                            browserView.removeView(tempWebView);
                            tabsCounter.setText("" + TabsManager.getTabs().size());
                            break;
                        }
                    }
                    // Only deleting the current tab needs a new visible view, and when TabsManager
                    // is already empty nothing is shown.
                    if (tabObj.isCurrent()) {
                        if (TabsManager.getTabs().size() > 0) {
                            if (webViewsArray.size() > 0) {
                                NoZoomControllWebView tempWebView = webViewsArray.get(webViewsArray.size() - 1);
                                webView = tempWebView;
                                Fillr.getInstance().trackWebView(webView);
                                tempWebView.setVisibility(View.VISIBLE);
                                tempWebView.bringToFront();
                                editUrl.setText(tempWebView.getUrl());
                                TabsManager.setCurrentTabFromId(tempWebView.getId());
                                browser.updateBrowserWebView(tempWebView, false);
                            } else {
                                // Tabs remain but no WebView does, because views are created only
                                // for the current tab at startup and for tabs picked later; a view
                                // is built for the last Tab with addTab false so no second Tab
                                // record is added.
                                Tab tabTemp = TabsManager.getTabs().get(TabsManager.getTabs().size() - 1);
                                addNewWebView(tabTemp.getUrl(), tabTemp.getWebViewId(), false, true, false);
                                TabsManager.setCurrentTab(tabTemp);
                            }
                            tabsCounter.setText("" + TabsManager.getTabs().size());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Handles "clearWebViewsCookies" by running localStorage.clear() through JavaScript in the
        // current WebView and then in each tab's WebView; cookies themselves are not touched here,
        // and failures are only printed.
        clearWebViewsCookies = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "clearAllWebViews");
                try {
                    webView.loadUrl("javascript:localStorage.clear()");
                    if (webViewsArray.size() > 0) {
                        for (NoZoomControllWebView tempWebView : webViewsArray) {
                            tempWebView.loadUrl("javascript:localStorage.clear()");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Counts "addSuccessfulDownload" broadcasts toward the cleaner promo threshold checked in
        // cleanerMonitor.
        successfulDownloadReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                successfulDownloads++;
            }
        };
        // Handles "addNewTabReceiver" like the menu's new-tab item: empties the address bar,
        // removes a homepage overlay and opens a blank animated tab with a homepage; when Home has
        // a login activity it also sets home.lock false and stores the current time as "time_name"
        // in "session_preferences_name".
        addNewTabReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                editUrl.setText("");
                removeHomePage();
                addNewWebView(null, -1, true, false, true);
                if (home.getLoginActivity() != null) {
                    home.lock = false;
                    SharedPreferences.Editor editor = home.getSharedPreferences("session_preferences_name", Context.MODE_PRIVATE).edit();
                    editor.putLong("time_name", (new Date()).getTime());
                    editor.commit();
                }
            }
        };
        // The receivers are registered on home, the activity, and onDestroy unregisters all five
        // of them.
        home.registerReceiver(tabDeletedReceiver, new IntentFilter("deleteTabItem"));
        home.registerReceiver(clearWebViewsCookies, new IntentFilter("clearWebViewsCookies"));
        home.registerReceiver(successfulDownloadReceiver, new IntentFilter("addSuccessfulDownload"));
        home.registerReceiver(addNewTabReceiver, new IntentFilter("addNewTabReceiver"));

        updateSearchEngine = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            }
        };

        home.registerReceiver(updateSearchEngine, new IntentFilter("updateSearchEngine"));
        // The IFFile callback is handed the SQLiteDatabase in onCreate and seeds it with five
        // locked top-level folders, one per FFileType, each holding a locked default child folder.
        filemanager = FFile.Manager.getInstance(home, new IFFile() {

            @Override
            public void onCreate(SQLiteDatabase db) {
                FFile vid = (new FFile(null, home.getResources().getString(R.string.file_manager_video), null, false, null, null, FFileType.VIDEO)).create(db);
                FFile img = (new FFile(null, home.getResources().getString(R.string.file_manager_images), null, false, null, null, FFileType.IMAGE)).create(db);
                FFile aud = (new FFile(null, home.getResources().getString(R.string.file_manager_audio), null, false, null, null, FFileType.AUDIO)).create(db);
                FFile arc = (new FFile(null, home.getResources().getString(R.string.file_manager_archives), null, false, null, null, FFileType.ARCHIVE)).create(db);
                FFile doc = (new FFile(null, home.getResources().getString(R.string.file_manager_documents), null, false, null, null, FFileType.DOCUMENT)).create(db);

                // Weights 1 to 5 go to audio, documents, images, archives and video in that order,
                // and every default child below gets weight 0.
                aud.setWeight(1, db);
                aud.setLocked(true, db);
                doc.setWeight(2, db);
                doc.setLocked(true, db);
                img.setWeight(3, db);
                img.setLocked(true, db);
                arc.setWeight(4, db);
                arc.setLocked(true, db);
                vid.setWeight(5, db);
                vid.setLocked(true, db);

                // Each default child passes its parent's id as the first constructor argument and
                // copies the parent's type.
                FFile defVid = (new FFile(vid.getId(), home.getResources().getString(R.string.file_manager_default), null, false, null, null, vid.getType())).create(db);
                FFile defImg = (new FFile(img.getId(), home.getResources().getString(R.string.file_manager_default), null, false, null, null, img.getType())).create(db);
                FFile defAud = (new FFile(aud.getId(), home.getResources().getString(R.string.file_manager_default), null, false, null, null, aud.getType())).create(db);
                FFile defArc = (new FFile(arc.getId(), home.getResources().getString(R.string.file_manager_default), null, false, null, null, arc.getType())).create(db);
                FFile defDoc = (new FFile(doc.getId(), home.getResources().getString(R.string.file_manager_default), null, false, null, null, doc.getType())).create(db);

                defVid.setWeight(0, db);
                defVid.setLocked(true, db);
                defImg.setWeight(0, db);
                defImg.setLocked(true, db);
                defAud.setWeight(0, db);
                defAud.setLocked(true, db);
                defArc.setWeight(0, db);
                defArc.setLocked(true, db);
                defDoc.setWeight(0, db);
                defDoc.setLocked(true, db);

            }
        });
        coverRight = mainView.findViewById(R.id.browser_cover_right);
        urlBar = mainView.findViewById(R.id.bar);
        downloadbtn = (ImageView) mainView.findViewById(R.id.downloadsIcon);
        counter = (TextView) mainView.findViewById(R.id.downloadsCounter);
        // The buy strip holds the premium buy and subscribe buttons, the two VPN promo buttons,
        // which stay invisible until a mode below shows them, and the banner row used by
        // showAppsBanner.
        mBuyLayout = (ViewGroup) mainView.findViewById(R.id.buy_linearlayout);
        mBuyButton = (TextView) mBuyLayout.findViewById(R.id.buy_button);
        mSubscribeButton = (TextView) mBuyLayout.findViewById(R.id.subs_button);
        showMenu = (ImageView) mainView.findViewById(R.id.showMenu);
        vpnBuyButton = (TextView) mBuyLayout.findViewById(R.id.buy_vpn_button);
        vpnSubscribeButton = (TextView) mBuyLayout.findViewById(R.id.subs_vpn_button);
        vpnBuyButton.setVisibility(View.INVISIBLE);
        vpnSubscribeButton.setVisibility(View.INVISIBLE);
        bannerLinearLayout = (LinearLayout) mBuyLayout.findViewById(R.id.banner_linearlayout);
        bannerButton = (TextView) bannerLinearLayout.findViewById(R.id.banner_button);

        // Opens the tab switcher with request code 100; onActivityResult handles the chosen or
        // cancelled tab under that code.
        mainView.findViewById(R.id.tabsLayout).setOnClickListener(new OnClickListener() {
            public void onClick(View view)
            {
                home.isAdShowenNewLogic = true;
                Intent intent = new Intent(home, TabsActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        // Triggers the downloads icon's own click handling first, then asks Home to switch to the
        // download manager and logs the menu event.
        mainView.findViewById(R.id.downloadsLayout).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                mainView.findViewById(R.id.downloadsIcon).performClick();
                ((Home) getActivity()).goToDownloadManager();
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("menu").setLabel("gotodownloads").build());
            }
        });

        showMenu.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                showBrowserMenuPopup(v);
            }
        });

        // The right-edge cover hides itself and switches Home back to the browser;
        // showRightGradient shows or hides it from outside.
        coverRight.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                v.setVisibility(View.GONE);
                home.goToBrowser();
            }
        });

        if (DMApplication.isPremium()) {
            buyButtonPopupEnabled = false;
        }
        // The buy and subscribe buttons both store "mainmenu" as "purchase_source" before opening
        // Home's payment options dialog; only the analytics action differs.
        mBuyButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_mainmenu").setLabel("click").build());
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("purchase_source", "mainmenu");
                editor.commit();
                home.showPaymentOptionsDialog();
            }
        });
        mSubscribeButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_subscription_mainmenu").setLabel("click").build());
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("purchase_source", "mainmenu");
                editor.commit();
                home.showPaymentOptionsDialog();
            }
        });

        // The VPN buttons open another app's store entry through a Home helper with a source tag;
        // they never start the in-app purchase flow.
        vpnBuyButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_mainmenu").setLabel("rocket_vpn_app").build());
                Home.showOtherMindgeekApp(home, "com.ixravel.rocketvpn", "buy_button_browser");
            }
        });
        vpnSubscribeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_subscription_mainmenu").setLabel("rocket_vpn_app").build());
                Home.showOtherMindgeekApp(home, "com.ixravel.rocketvpn", "subs_button_browser");
            }
        });
        
        // "upgrade_choices_mode" (default 800) picks the layout: 800 shows buy only, 801 subscribe
        // only, 802 both, and other values keep the XML visibilities. The VPN promo is added when
        // its flag is on and the VPN app is missing, or when the if-installed flag is on whether
        // or not it is installed.
        if (!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("IAP_BrowserButton_isActive")) {
            mBuyLayout.setVisibility(View.VISIBLE);
            mBuyButton.setEnabled(true);
            mSubscribeButton.setEnabled(true);
            vpnBuyButton.setEnabled(true);
            vpnSubscribeButton.setEnabled(true);
            final int mode = prefs.getInt("upgrade_choices_mode", 800);
            switch (mode) {
                case 800:
                    mBuyButton.setVisibility(View.VISIBLE);
                    mSubscribeButton.setVisibility(View.GONE);
                    if ((GTMUtils.getBooleanValueFromKey("IAP_BrowserButton_RocketVPN_Promo_isActive") && !Home.appInstalled(home, "com.ixravel.rocketvpn")) || GTMUtils.getBooleanValueFromKey("IAP_BrowserButton_RocketVPN_Promo_isActive_ifAppInstalled")) {
                        vpnBuyButton.setVisibility(View.VISIBLE);
                        vpnSubscribeButton.setVisibility(View.INVISIBLE);
                        // Width split when the VPN promo shares the row: on a screen DMApplication
                        // reports as 1080 wide, the VPN button gets (int)(0.3*1080) = 324 and the
                        // main button (int)(0.66*1080) = 712.
                        vpnBuyButton.getLayoutParams().width = (int) (0.3D * DMApplication.getScreenWidth());
                        mBuyButton.getLayoutParams().width = (int) (0.66D * DMApplication.getScreenWidth());
                    }
                    break;
                case 801:
                    mBuyButton.setVisibility(View.GONE);
                    mSubscribeButton.setVisibility(View.VISIBLE);
                    if ((GTMUtils.getBooleanValueFromKey("IAP_BrowserButton_RocketVPN_Promo_isActive") && !Home.appInstalled(home, "com.ixravel.rocketvpn")) || GTMUtils.getBooleanValueFromKey("IAP_BrowserButton_RocketVPN_Promo_isActive_ifAppInstalled")) {
                        vpnSubscribeButton.setVisibility(View.VISIBLE);
                        vpnBuyButton.setVisibility(View.INVISIBLE);
                        vpnSubscribeButton.getLayoutParams().width = (int) (0.3D * DMApplication.getScreenWidth());
                        mSubscribeButton.getLayoutParams().width = (int) (0.66D * DMApplication.getScreenWidth());
                    }
                    break;
                case 802:
                    mBuyButton.setVisibility(View.VISIBLE);
                    mSubscribeButton.setVisibility(View.VISIBLE);
                    if ((GTMUtils.getBooleanValueFromKey("IAP_BrowserButton_RocketVPN_Promo_isActive") && !Home.appInstalled(home, "com.ixravel.rocketvpn")) || GTMUtils.getBooleanValueFromKey("IAP_BrowserButton_RocketVPN_Promo_isActive_ifAppInstalled")) {
                        vpnBuyButton.setVisibility(View.VISIBLE);
                        vpnSubscribeButton.setVisibility(View.VISIBLE);
                        vpnBuyButton.getLayoutParams().width = (int) (0.3D * DMApplication.getScreenWidth());
                        mBuyButton.getLayoutParams().width = (int) (0.66D * DMApplication.getScreenWidth());
                        vpnSubscribeButton.getLayoutParams().width = (int) (0.3D * DMApplication.getScreenWidth());
                        mSubscribeButton.getLayoutParams().width = (int) (0.66D * DMApplication.getScreenWidth());
                    }
                    break;
            }
        } else if (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("IAP_BrowserButton_RocketVPN_Promo_isActive_Premium") && !Home.appInstalled(home, "com.ixravel.rocketvpn")) {
            mBuyLayout.setVisibility(View.VISIBLE);
            mBuyButton.setVisibility(View.GONE);
            mSubscribeButton.setVisibility(View.GONE);
            vpnSubscribeButton.setVisibility(View.GONE);
            vpnBuyButton.setVisibility(View.VISIBLE);
            vpnBuyButton.getLayoutParams().width = DMApplication.getScreenWidth();
        } else {
            mBuyLayout.setVisibility(View.GONE);
        }

        // Interstitial countdown setup: adsFreeCurrent starts at the configured limit; a stored
        // "ads_free_current" of 0 or more resumes the earlier count, nothing stored (-1) keeps the
        // limit, and a value below -1 goes back to the limit because adsFreeReboot was set true
        // just above.
        if (!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("DownloadFileInterstitial_isActive") || DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("DownloadFileInterstitial_isActive_Premium")) {
            adsFreeEnabled = true;
            adsFreeLimit = GTMUtils.getIntValueFromKey("DownloadFileInterstitial_Counter");
            adsFreeReboot = true;
            adsFreeCurrent = adsFreeLimit;
            int currentLimit = prefs.getInt("ads_free_current", -1);
            if (currentLimit >= 0)
            {
                adsFreeCurrent = currentLimit;
            }
            else if (currentLimit < -1)
            {
                if (adsFreeReboot)
                {
                    adsFreeCurrent = adsFreeLimit;
                } else {
                    adsFreeCurrent = -1;
                }
            }
        }
        // Each media type's cast promo follows its own pair of free and premium keys, read once
        // here per view creation.
        if (!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Castbox_CastingVideoPromo_isActive") || DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Castbox_CastingVideoPromo_isActive_Premium")) {
            isCastboxVideoEnabled = true;
        }
        if (!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Castbox_CastingAudioPromo_isActive") || DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Castbox_CastingAudioPromo_isActive_Premium")) {
            isCastboxAudioEnabled = true;
        }
        if (!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Castbox_CastingImagePromo_isActive") || DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Castbox_CastingImagePromo_isActive_Premium")) {
            isCastboxImageEnabled = true;
        }

        autocomplete = (ListView) mainView.findViewById(R.id.autocomplete_listview);
        autocomplete.setOnItemClickListener(this);

        home.setfBrowserTag(getTag());

        // browser was created during loadTabsFromPreferences; these setters hand it the progress
        // bar, address field, icons and messages it uses, and setBrowserEvents routes its
        // callbacks back to this fragment.
        browser.setProgressBar((ProgressBar) mainView.findViewById(R.id.page_progress));
        editUrl = (EditTextBackEvent) mainView.findViewById(R.id.edit_url);
        browser.setEditUrl(editUrl);
        browser.setdDefaultFavicon(getResources().getDrawable(R.drawable.ic_launcher));
        browser.setiRefreshStop((ImageView) mainView.findViewById(R.id.refreshstop));
        browser.setdRefresh(getResources().getDrawable(R.drawable.icon_browser_reload));
        browser.setdStop(getResources().getDrawable(R.drawable.icon_browser_load_cancel));

        browser.setBookmarkAddedMsg(getResources().getString(R.string.web_browser_bookmark_added));
        browser.setBookmarkDuplicateMsg(getResources().getString(R.string.web_browser_bookmark_exists));
        browser.setBookmarkRemovedMsg(getResources().getString(R.string.web_browser_bookmark_removed));
        browser.setHistoryNoNextMsg(getResources().getString(R.string.history_no_next));
        browser.setHistoryNoPrevMsg(getResources().getString(R.string.history_no_previous));
        browser.setBrowserEvents(this);
        browser.setiBookmark((TextView) mainView.findViewById(R.id.addBookmark));
        browser.enableBookmarking();
        // Stops ancestor views from intercepting the touch so drags inside the address field stay
        // with it; returning false still lets the EditText handle the event normally.
        OnTouchListener urlTouch = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editUrl.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        };
        editUrl.setOnTouchListener(urlTouch);
        // Focus switches the bar between edit and browse layouts: gaining focus widens the field's
        // margins, swaps the refresh button for a clear button and hides the tabs, downloads and
        // menu buttons; losing focus restores them.
        editUrl.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Tablets get fixed sizes, a 50 dp field height and 30 dp icons, while phones
                    // wrap content.
                    int height = LayoutParams.WRAP_CONTENT;
                    if (isTablet) {
                        height = convertDip2Pixels(home.getApplicationContext(), 50);
                    }
                    RelativeLayout.LayoutParams layoutParams1  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
                    layoutParams1.setMargins(convertDip2Pixels(home.getApplicationContext(), 3), 0, convertDip2Pixels(home.getApplicationContext(), 10), 0);
                    editUrl.setLayoutParams(layoutParams1);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(convertDip2Pixels(home.getApplicationContext(), 18), convertDip2Pixels(home.getApplicationContext(), 18));
                    layoutParams2.setMargins(convertDip2Pixels(home.getApplicationContext(), 10), convertDip2Pixels(home.getApplicationContext(), 5), convertDip2Pixels(home.getApplicationContext(), 5), convertDip2Pixels(home.getApplicationContext(), 5));
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                    mainView.findViewById(R.id.imageView1).setLayoutParams(layoutParams2);
                    int dimensions = LayoutParams.WRAP_CONTENT;
                    if (isTablet) {
                        dimensions = convertDip2Pixels(home.getApplicationContext(), 30);
                    }
                    RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(dimensions, dimensions);
                    layoutParams3.setMargins(convertDip2Pixels(home.getApplicationContext(), 5), convertDip2Pixels(home.getApplicationContext(), 5), convertDip2Pixels(home.getApplicationContext(), 15), convertDip2Pixels(home.getApplicationContext(), 5));
                    layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
                    mainView.findViewById(R.id.clearUrl).setLayoutParams(layoutParams3);
                    // The clear button shows only if the field already holds text when focus
                    // arrives; onTextChanged keeps it in step afterwards.
                    if (editUrl.getText().length() > 0)
                    {
                        mainView.findViewById(R.id.clearUrl).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mainView.findViewById(R.id.clearUrl).setVisibility(View.GONE);
                    }
                    mainView.findViewById(R.id.clearUrl).setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            editUrl.setText("");
                        }
                    });
                    mainView.findViewById(R.id.refreshstop).setVisibility(View.GONE);
                    mainView.findViewById(R.id.tabsLayout).setVisibility(View.GONE);
                    mainView.findViewById(R.id.downloadsLayout).setVisibility(View.GONE);
                    mainView.findViewById(R.id.showMenu).setVisibility(View.GONE);
                }
                else
                {
                    int height = LayoutParams.WRAP_CONTENT;
                    if (isTablet) {
                        height = convertDip2Pixels(home.getApplicationContext(), 50);
                    }
                    RelativeLayout.LayoutParams layoutParams1  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
                    layoutParams1.setMargins(0, 0, 0, 0);
                    editUrl.setLayoutParams(layoutParams1);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(convertDip2Pixels(home.getApplicationContext(), 18), convertDip2Pixels(home.getApplicationContext(), 18));
                    layoutParams2.setMargins(convertDip2Pixels(home.getApplicationContext(), 5), convertDip2Pixels(home.getApplicationContext(), 5), convertDip2Pixels(home.getApplicationContext(), 5), convertDip2Pixels(home.getApplicationContext(), 5));
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                    mainView.findViewById(R.id.imageView1).setLayoutParams(layoutParams2);
                    int dimensions = LayoutParams.WRAP_CONTENT;
                    if (isTablet) {
                        dimensions = convertDip2Pixels(home.getApplicationContext(), 30);
                    }
                    RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(dimensions, dimensions);
                    layoutParams3.setMargins(convertDip2Pixels(home.getApplicationContext(), 5), convertDip2Pixels(home.getApplicationContext(), 5), convertDip2Pixels(home.getApplicationContext(), 5), convertDip2Pixels(home.getApplicationContext(), 5));
                    layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
                    // On blur the right-hand size and margins go to refreshstop instead of
                    // clearUrl, because refreshstop takes that slot again.
                    mainView.findViewById(R.id.refreshstop).setLayoutParams(layoutParams3);
                    mainView.findViewById(R.id.clearUrl).setVisibility(View.GONE);
                    mainView.findViewById(R.id.refreshstop).setVisibility(View.VISIBLE);
                    mainView.findViewById(R.id.tabsLayout).setVisibility(View.VISIBLE);
                    mainView.findViewById(R.id.downloadsLayout).setVisibility(View.VISIBLE);
                    mainView.findViewById(R.id.showMenu).setVisibility(View.VISIBLE);
                }
            }
        });
        // Started only after all the setters above; setPrivate(false) follows, so this fragment
        // browses with Browser in non-private mode.
        browser.start();
        browser.setPrivate(false);

        // A "url" argument wins; the saved address text from onSaveInstanceState is used only when
        // getArguments() returns null, so arguments without a url load nothing here.
        if (getArguments() != null)
        {
            String s = getArguments().getString("url");
            if (s != null)
            {
                browser.loadUrl(s);
            }
        }
        else if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("url"))
            {
                browser.loadUrl(savedInstanceState.getString("url"));
            }
        }

        // Preloads both menu ads so the first menu opening may already have them.
        loadOpenXNativeAds();

        return mainView;
    }

    // shows the battery promo when the battery level is low
    private void batteryLevel() {
        // Marks a check in progress before registering, so the 5-second poller skips while the
        // receiver is pending or the promo is shown; the else branch in the receiver clears it
        // when the level is above the threshold.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("BatteryPopUpOpen", true);
        editor.commit();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away; the receiver unregisters itself on its first call, making each
        // check one-shot, and the catch covers it already being unregistered.
        final BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                try {
                    home.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                // Percentage from the level and scale extras, e.g. level 30 on scale 200 gives
                // 3000/200 = 15; if either extra is missing or scale is 0, level stays -1, which
                // is at or below any threshold of -1 or more, so the promo branch runs.
                int level = -1;
                if (rawlevel >= 0 && scale > 0) {
                    level = (rawlevel * 100) / scale;
                }
                if (level <= batteryNotificationLevel) {
                    Animation bottomUp = AnimationUtils.loadAnimation(home, R.anim.battery_popup_top_down);
                    Animation topUp = AnimationUtils.loadAnimation(home, R.anim.battery_popup_top_up);

                    // cleaner promo
                    if (prefs.getBoolean("CleanerPopUpOpen", false)) {
                        // An open cleaner promo slides out with the top-up animation before the
                        // battery promo slides in, so the two banners do not overlap.
                        cleanerPromo.startAnimation(topUp);
                        cleanerPromo.setVisibility(View.INVISIBLE);
                    }

                    batteryPromo.startAnimation(bottomUp);
                    batteryPromo.setVisibility(View.VISIBLE);
                    // A click listener on the banner body makes it clickable, so taps on it are
                    // consumed instead of reaching the page beneath.
                    batteryRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    // Install and cancel end the same way, with the banner hidden, the open flag
                    // false and the cancelled flag true; install first opens the promoted
                    // package's store entry through a Home helper, and each sends its own
                    // analytics label.
                    batteryInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            batteryPromo.startAnimation(topUp);
                            Home.showOtherMindgeekApp(home, batteryPackage, "BrowserNotification");
                            batteryPromo.setVisibility(View.INVISIBLE);
                            // "BatteryPopUpCancelled" stops the poller from showing this promo
                            // again until Home resets it at the next launch.
                            editor.putBoolean("BatteryPopUpCancelled", true);
                            editor.putBoolean("BatteryPopUpOpen", false);
                            editor.commit();
                            Tracker t = ((DMApplication) home.getApplication()).getTracker();
                            t.send(new HitBuilders.EventBuilder().setCategory("battery_time_promo").setAction("notifications").setLabel("install").build());
                        }
                    });
                    batteryCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            batteryPromo.startAnimation(topUp);
                            batteryPromo.setVisibility(View.INVISIBLE);
                            editor.putBoolean("BatteryPopUpCancelled", true);
                            editor.putBoolean("BatteryPopUpOpen", false);
                            editor.commit();
                            Tracker t = ((DMApplication) home.getApplication()).getTracker();
                            t.send(new HitBuilders.EventBuilder().setCategory("battery_time_promo").setAction("notifications").setLabel("cancel").build());
                        }
                    });
                } else {
                    // Battery above the threshold: release the open flag so the next 5-second tick
                    // checks again.
                    editor.putBoolean("BatteryPopUpOpen", false);
                    editor.commit();
                }
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        home.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    // shows the cleaner promo after enough successful downloads
    private void cleanerMonitor() {
        // Same open-flag protocol as batteryLevel, but the check is synchronous:
        // successfulDownloads against cleanerNotificationDownloads, e.g. with the default of 5 the
        // promo shows on the first tick after the fifth counted download.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("CleanerPopUpOpen", true);
        editor.commit();

        // monitor for Successful Downloads
        if (successfulDownloads >= cleanerNotificationDownloads) {

            Animation bottomUp = AnimationUtils.loadAnimation(home, R.anim.battery_popup_top_down);
            Animation topUp = AnimationUtils.loadAnimation(home, R.anim.battery_popup_top_up);

            // battery promo
            if (prefs.getBoolean("BatteryPopUpOpen", false)) {
                // An open battery promo slides out first so only one banner is on screen.
                batteryPromo.startAnimation(topUp);
                batteryPromo.setVisibility(View.INVISIBLE);
            }

            cleanerPromo.startAnimation(bottomUp);
            cleanerPromo.setVisibility(View.VISIBLE);
            cleanerRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            cleanerInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cleanerPromo.startAnimation(topUp);
                    Home.showOtherMindgeekApp(home, cleanerPackage, "BrowserNotification");
                    cleanerPromo.setVisibility(View.INVISIBLE);
                    editor.putBoolean("CleanerPopUpCancelled", true);
                    editor.putBoolean("CleanerPopUpOpen", false);
                    editor.commit();
                    // Zeroing the count makes the poller clear "CleanerPopUpCancelled" on its next
                    // tick, so the download threshold starts over.
                    successfulDownloads = 0;
                    Tracker t = ((DMApplication) home.getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder().setCategory("cleaner_promo").setAction("notifications").setLabel("install").build());
                }
            });
            cleanerCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cleanerPromo.startAnimation(topUp);
                    cleanerPromo.setVisibility(View.INVISIBLE);
                    editor.putBoolean("CleanerPopUpCancelled", true);
                    editor.putBoolean("CleanerPopUpOpen", false);
                    editor.commit();
                    successfulDownloads = 0;
                    Tracker t = ((DMApplication) home.getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder().setCategory("cleaner_promo").setAction("notifications").setLabel("cancel").build());
                }
            });
        } else {
            // Below the threshold: release the flag so the next tick checks again.
            editor.putBoolean("CleanerPopUpOpen", false);
            editor.commit();
        }
    }

    /**
     * Creates a WebView for a tab and makes it current. url is the page to load, null meaning
     * blank; webId reuses a saved tab's id, or -1 allocates a new one; addTab records a new Tab in
     * TabsManager; fromSavedTabs skips the 10-tab limit and the animations; addHomePageToBrowser
     * overlays the homepage on the animated path.
     */
    private void addNewWebView (final String url, final int webId, final boolean addTab, final boolean fromSavedTabs, final boolean addHomePageToBrowser)
    {
        // New tabs stop at 10 with a dialog that shows the limit; restores pass fromSavedTabs true
        // and skip this check, so reopening saved tabs is not blocked by it.
        if (TabsManager.getTabs().size() >= 10 && !fromSavedTabs) {
                AlertDialog alertDialog = new AlertDialog.Builder(home).create();
                alertDialog.setMessage(getResources().getString(R.string.tabs_limit) + " 10");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
        } else {
            // Set here and cleared at the end of whichever path runs, after both animations on the
            // animated path, which keeps showHomepage from acting mid-creation.
            isAddingWebview = true;
            final String websiteUrl = url;
            int webViewIdCounter;
            // New ids come from the persisted "webViewIdCounter": a missing counter (-1) starts at
            // 1, otherwise it is incremented, e.g. 7 becomes 8, and the value is committed before
            // use so ids keep rising across restarts.
            if (webId == -1) {
                webViewIdCounter = prefs.getInt("webViewIdCounter", -1);
                if (webViewIdCounter > -1) {
                    webViewIdCounter += 1;
                } else {
                    webViewIdCounter = 1;
                }
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("webViewIdCounter", webViewIdCounter);
                editor.commit();
            } else {
                webViewIdCounter = webId;
            }

            final NoZoomControllWebView webViewTemp = new NoZoomControllWebView(home);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.page_progress);
            webViewTemp.setLayoutParams(layoutParams);
            // The view id doubles as the tab key; TabsManager, the receivers, showHomepage and
            // onActivityResult all match on it.
            webViewTemp.setId(webViewIdCounter);
            // Hides every tab view except the current one; on the first call the list is still
            // empty, so the loop body never reads webView while it is null.
            for (NoZoomControllWebView tempWebView : webViewsArray) {
                if (webView.getId() != tempWebView.getId()) {
                    tempWebView.setVisibility(View.GONE);
                }
            }
            webViewsArray.add(webViewTemp);
            // A new Tab is recorded as current with the URL passed twice, or "about:blank" for a
            // blank tab, and the view is raised; restored tabs pass addTab false because their Tab
            // record already exists.
            if (addTab) {
                if (websiteUrl == null)
                {
                    TabsManager.addTab(home, "about:blank", "about:blank", true, null, webViewIdCounter);
                } else {
                    TabsManager.addTab(home, websiteUrl, websiteUrl, true, null, webViewIdCounter);
                }
                webViewTemp.setVisibility(View.VISIBLE);
                webViewTemp.bringToFront();
                tabsCounter.setText("" + TabsManager.getTabs().size());
            }
            // Animated path: the current page shrinks to 80% about its centre over 400 ms, then
            // the new view is attached and the whole browser area slides up from one screen height
            // below over another 400 ms.
            if (!fromSavedTabs) {
                ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(400);
                final TranslateAnimation transAnimationUp = new TranslateAnimation(0, 0, DMApplication.getScreenHeight(), 0);
                transAnimationUp.setDuration(400);
                transAnimationUp.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {}

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {}

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // By the time the slide ends browser normally exists, so it is pointed at
                        // the new view and the URL is loaded only when a network is connected; a
                        // null URL only records about:blank as Browser's current URL.
                        if (browser != null)
                        {
                            browser.updateBrowserWebView(webView, true);
                            if (websiteUrl != null)
                            {
                                if (connectedToNetwork()) {
                                    browser.loadUrl(websiteUrl);
                                }
                            }
                            else
                            {
                                Browser.setCurrentUrl("about:blank");
                            }
                        }
                        else
                        {
                            // Fallback when no Browser exists yet: create one bound to the new
                            // view and the favicon ImageView.
                            browser = new Browser(home, webView, false, (ImageView) mainView.findViewById(R.id.imageView1));
                            if (fromSavedTabs)
                            {
                                if (websiteUrl != null)
                                {
                                    if (connectedToNetwork()) {
                                        browser.loadUrl(websiteUrl);
                                    }
                                }
                                else
                                {
                                    browser.loadUrl("about:blank");
                                }
                            }
                        }
                        isAddingWebview = false;
                    }
                });
                scale.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {}

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Attaching waits for the shrink to finish, so the old view shrinks alone;
                        // webView switches here, before the slide listener reads it.
                        webViewTemp.setHasHomepage(true);
                        webView = webViewTemp;
                        browserView.addView(webViewTemp);
                        if (addHomePageToBrowser)
                        {
                            addHomePage();
                        }
                        Fillr.getInstance().trackWebView(webView);
                        browserView.startAnimation(transAnimationUp);
                     }

                });
                // The shrink runs on the old current view; nothing else changes until its end
                // callback.
                webView.startAnimation(scale);
            } else {
                // Immediate path used for restores: attach, make current and load without
                // animation; when no network is connected the load is skipped and the view stays
                // empty.
                webView = webViewTemp;
                browserView.addView(webViewTemp);
                Fillr.getInstance().trackWebView(webView);
                if (browser != null) {
                    browser.updateBrowserWebView(webView, true);
                    if (connectedToNetwork()) {
                        browser.loadUrl(websiteUrl);
                    }
                } else {
                    // First restore at startup lands here, creating the shared Browser bound to
                    // the restored view and the favicon ImageView.
                    browser = new Browser(home, webView, false, (ImageView) mainView.findViewById(R.id.imageView1));
                    if (fromSavedTabs) {
                        if (connectedToNetwork()) {
                            browser.loadUrl(websiteUrl);
                        }
                    }
                }
                isAddingWebview = false;
            }
        }
    }

    /**
     * Restores the tab set at startup and chooses what the first visible WebView shows. It builds
     * the portal URL, with the installed-app list when configured, then either wipes saved tabs in
     * private mode or reloads them from the "TabsArray" JSON and opens the homepage or the current
     * tab, and finally stamps HOMEPAGE_INTERVAL with the current time.
     */
    private void loadTabsFromPreferences () {
        int homepageIntervalMinutes = GTMUtils.getIntValueFromKey("Homepage_Timer");
        String installed = "";
        // The installed-apps list applies only when the homepage is active for this user type and
        // Homepage_InstalledApps is non-empty.
        if (((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Homepage_isActive") || DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Homepage_isActive_Premium")) && GTMUtils.getStringValueFromKey("Homepage_InstalledApps").length() > 0)) {
            // Keeps the configured packages that are installed, joined by ';' with the trailing
            // one cut off, e.g. "a;b;c" with a and c installed gives "a;c;" and then "a;c".
            String appsList[] = GTMUtils.getStringValueFromKey("Homepage_InstalledApps").split(";");
            for(int i=0;i<appsList.length; i++) {
                String result = appsList[i];
                if (Home.appInstalled(home, result)) {
                    installed += result + ";";
                }
            }
            if (installed.length() > 0) {
                installed = installed.substring(0, installed.length() - 1);
            }
        }
        String urlToOpen;
        if (installed.length() > 0) {
            try {
                // URL-encoding turns each ';' into %3B, so "a;c" is sent as installed=a%3Bc.
                installed = URLEncoder.encode(installed, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Premium users without an installed list get about:blank; everyone else gets the
            // portal page, with or without the installed parameter.
            urlToOpen = "http://m.portal.example/dpb?installed=" + installed;
        } else if (!DMApplication.isPremium()) {
            urlToOpen = "http://m.portal.example/dpb";
        } else {
            urlToOpen = "about:blank";
        }
        // Private mode keeps no tabs between runs: saved preview images are deleted, TabsManager
        // is emptied, the JSON is set to null and one fresh tab opens with urlToOpen.
        if (prefs.getBoolean("privateMode", false))
        {
            Type typeTabObj = new TypeToken<List<Tab>>()
            {
            }.getType();
            Gson gson = new Gson();
            // Gson returns null for the empty default string, which the null check covers along
            // with an empty saved list.
            ArrayList<Tab> tabsArray = gson.fromJson(prefs.getString("TabsArray", ""), typeTabObj);
            if (tabsArray != null && tabsArray.size() > 0)
            {
                for (Tab tabTemp : tabsArray)
                {
                    TabsManager.deleteImageFromInternalStorage(home, tabTemp.getPreviewImagePath());
                }
            }
            TabsManager.setTabs(null);
            final SharedPreferences.Editor eNull = prefs.edit();
            eNull.putString("TabsArray", null);
            eNull.commit();

            addNewWebView(urlToOpen, -1, true, true, false);
        }
        else
        {
            Type typeTabObj = new TypeToken<List<Tab>>()
            {
            }.getType();
            Gson gson = new Gson();
            ArrayList<Tab> tabsArray = gson.fromJson(prefs.getString("TabsArray", ""), typeTabObj);
            if (tabsArray != null && tabsArray.size() > 0)
            {
                // The saved Tab list becomes TabsManager's list, but only one WebView is built
                // here; others are built when the user picks them in the tab switcher.
                TabsManager.setTabs(tabsArray);
                if (!DMApplication.isPremium()) {
                    boolean openHomePage = false;
                    // A missing timestamp defaults to now, so on first run the elapsed time is 0
                    // and the homepage is not forced; with Homepage_Timer 30 it is forced once
                    // more than 1,800,000 ms have passed.
                    long timeHomepage = prefs.getLong(HOMEPAGE_INTERVAL, new Date().getTime());
                    long nowDate = new Date().getTime();
                    if ((nowDate - timeHomepage) > (1000 * 60 * homepageIntervalMinutes)) {
                        // If a saved tab already points at the portal, its id is reused and it
                        // becomes current, instead of adding a tab.
                        for (Tab tabTemp : tabsArray) {
                            if (tabTemp.getUrl().toLowerCase().contains(("http://m.portal.example/dpb").toLowerCase())) {
                                addNewWebView(urlToOpen, tabTemp.getWebViewId(), false, true, false);
                                TabsManager.setCurrentTabFromId(tabTemp.getWebViewId());
                                openHomePage = true;
                                break;
                            }
                        }
                        if (!openHomePage) {
                            // new tab will contain home page
                            if (tabsArray.size() < 10) {
                                addNewWebView(urlToOpen, -1, true, true, false);
                            } else {
                                // tab limit is reached (10). reuse the current tab for the home page
                                Tab tabObj = TabsManager.getCurrentTab();
                                addNewWebView(urlToOpen, tabObj.getWebViewId(), false, true, false);
                            }
                        }
                    } else {
                        // Within the interval the current saved tab is reopened at its own URL.
                        Tab tabObj = TabsManager.getCurrentTab();
                        addNewWebView(tabObj.getUrl(), tabObj.getWebViewId(), false, true, false);
                    }
                } else {
                    // Premium users reopen the current saved tab at its own URL, with no homepage
                    // timer.
                    Tab tabObj = TabsManager.getCurrentTab();
                    addNewWebView(tabObj.getUrl(), tabObj.getWebViewId(), false, true, false);
                }

            } else {
                // No saved tabs: open one new tab with urlToOpen.
                addNewWebView(urlToOpen, -1, true, true, false);
            }
        }
        // Stamping the current time restarts the homepage interval on every startup.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(HOMEPAGE_INTERVAL, new Date().getTime());
        editor.commit();
    }

    /**
     * Called from onResume: once more than Homepage_Timer minutes have passed since
     * HOMEPAGE_INTERVAL, it removes homepage overlays and reloads the portal page in the tab
     * already showing it, or in a new tab, or in the first WebView when 10 tabs are open, then
     * restamps the time. Nothing happens while addNewWebView is running.
     */
    public void showHomepage() {
        if (!isAddingWebview) {
            // Same URL choice as loadTabsFromPreferences, with about:blank as the starting value
            // that only premium users without an installed list keep.
            String urlToOpen = "about:blank";
            int homepageIntervalMinutes = GTMUtils.getIntValueFromKey("Homepage_Timer");
            String installed = "";
            if (((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Homepage_isActive") || DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Homepage_isActive_Premium")) && GTMUtils.getStringValueFromKey("Homepage_InstalledApps").length() > 0)) {
                String appsList[] = GTMUtils.getStringValueFromKey("Homepage_InstalledApps").split(";");
                for (int i = 0; i < appsList.length; i++) {
                    String result = appsList[i];
                    if (Home.appInstalled(home, result)) {
                        installed += result + ";";
                    }
                }
                if (installed.length() > 0) {
                    installed = installed.substring(0, installed.length() - 1);
                }
            }
            if (installed.length() > 0) {
                try {
                    installed = URLEncoder.encode(installed, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlToOpen = "http://m.portal.example/dpb?installed=" + installed;
            } else if (!DMApplication.isPremium()) {
                urlToOpen = "http://m.portal.example/dpb";
            }

            long timeHomepage = prefs.getLong(HOMEPAGE_INTERVAL, new Date().getTime());
            long nowDate = new Date().getTime();
            if ((nowDate - timeHomepage) > (1000 * 60 * homepageIntervalMinutes)) {
                removeHomePage();
                try {
                    boolean isWebViewPresent = false;
                    // Each WebView whose URL contains the portal address is shown, made current
                    // and reloaded with urlToOpen; the others, including views with no URL yet,
                    // are hidden.
                    for (NoZoomControllWebView webViewTemp : webViewsArray) {
                        if (webViewTemp.getUrl() != null) {
                            if (webViewTemp.getUrl().toLowerCase().contains(("http://m.portal.example/dpb").toLowerCase()) ) {
                                webViewTemp.setVisibility(View.VISIBLE);
                                webViewTemp.bringToFront();
                                browser.updateBrowserWebView(webViewTemp, false);
                                webView = webViewTemp;
                                Fillr.getInstance().trackWebView(webView);
                                editUrl.setText(urlToOpen);
                                TabsManager.setCurrentTabFromId(webViewTemp.getId());
                                // Also rewrites the Tab's stored URL so the tab switcher and the
                                // saved JSON show the portal address.
                                TabsManager.updateTabContent(home, urlToOpen, urlToOpen, null, webViewTemp.getId());
                                browser.loadUrl(urlToOpen);
                                isWebViewPresent = true;
                            } else {
                                webViewTemp.setVisibility(View.GONE);
                            }
                        } else {
                            webViewTemp.setVisibility(View.GONE);
                        }
                    }
                    if (!isWebViewPresent) {
                        // new tab will contain home page
                        if (TabsManager.getTabs().size() < 10) {
                            addNewWebView(urlToOpen, -1, true, true, false);
                        } else {
                            // tab limit is reached (10). reuse the first web view for the home page
                            NoZoomControllWebView webViewTemp = webViewsArray.get(0);
                            webViewTemp.setVisibility(View.VISIBLE);
                            webViewTemp.bringToFront();
                            browser.updateBrowserWebView(webViewTemp, false);
                            webView = webViewTemp;
                            Fillr.getInstance().trackWebView(webView);
                            editUrl.setText(urlToOpen);
                            TabsManager.setCurrentTabFromId(webViewTemp.getId());
                            TabsManager.updateTabContent(home, urlToOpen, urlToOpen, null, webViewTemp.getId());
                            browser.loadUrl(urlToOpen);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Restamped only when the interval had elapsed, so a quick resume does not push
                // the next forced homepage further away.
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(HOMEPAGE_INTERVAL, new Date().getTime());
                editor.commit();
            }
        }
    }

    /**
     * Saves the address-bar text, not the WebView's own URL, under "url", which onCreateView loads
     * when the fragment has no arguments.
     */
    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("url", editUrl.getText().toString());
    }

    /**
     * Resumes the WebView and browser, refreshes the download and tab counters, and lets
     * showHomepage decide whether the portal page is due.
     */
    @Override
    public void onResume ()
    {
        super.onResume();
        Log.i(TAG, "onResume()");
        if (Build.VERSION.SDK_INT >= 11)
        {
            webView.onResume();
        }
        browser.resume();
        updateCounter();
        tabsCounter.setText("" + TabsManager.getTabs().size());
        showHomepage();
    }

    public NoZoomControllWebView getWebView()
    {
        return webView;
    }

    public boolean onBackPressed ()
    {
        // Back first closes an open download overlay and consumes the press; otherwise the caller
        // receives browser.goBack's result.
        if (prefs.getBoolean("download_dialog_open", false))
        {
            finish(dialoglayout);
            return true;
        }
        else
            return browser.goBack();
    }

    public void goForward ()
    {
        browser.next();
    }

    public void showRightGradient (boolean state)
    {
        coverRight.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public Browser getBrowser ()
    {
        return browser;
    }

    public void showHistory ()
    {

        Intent intent = new Intent(home, HistoryActivity.class);
        startActivity(intent);
    }

    public void showBookmarks ()
    {
        Intent intent = new Intent(home, BookmarksActivity.class);
        startActivity(intent);
    }

    /**
     * Casts the activity to Home and to OnFullScreenListener, so the host must be both or a
     * ClassCastException is thrown here; this runs before onCreate, which relies on home.
     */
    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach(activity);
        home = (Home) activity;
        fullScreenListener = (OnFullScreenListener) activity;
    }

    public boolean isFullScreen ()
    {
        return fullScreen;
    }

    /**
     * Slides browserView out over 200 ms and, when the slide ends, hides the URL bar and gives
     * browserView plain full-size params without the BELOW rule; the listener is told about full
     * screen immediately, before the animation finishes.
     */
    public void goFullScreenMode ()
    {
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Animation.AnimationListener listener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart (Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat (Animation animation)
            {

            }

            @Override
            public void onAnimationEnd (Animation animation)
            {
                urlBar.setVisibility(View.GONE);
                browserView.setLayoutParams(lp);
            }
        };
        Animations.slideOutToBottom(browserView, listener, 200);
        final RelativeLayout.LayoutParams imvLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (!DMApplication.isPremium())
        {
            imvLp.setMargins(
                    0,
                    0,
                    0,
                    DMApplication.getAdMargin());
        }
        fullScreen = true;
        fullScreenListener.onFullScreen(fullScreen);
    }

    /**
     * Shows the URL bar again and lays browserView below the buy strip with a bottom margin of
     * DMApplication.getAdMargin() for non-premium users and 0 for premium users.
     */
    public void goNormalMode ()
    {
        int adMargin;
        if (DMApplication.isPremium())
        {
            adMargin = 0;
        }
        else
        {
            adMargin = DMApplication.getAdMargin();
        }
        urlBar.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.buy_linearlayout);
        lp.setMargins(0, 0, 0, adMargin);
        browserView.setLayoutParams(lp);
        fullScreen = false;
        fullScreenListener.onFullScreen(fullScreen);

    }

    /**
     * Builds the popup title from the localized image label and the "file found" string joined by
     * a space, then opens the download popup without checking "download_dialog_open" as onDownload
     * does.
     */
    @Override
    public void onSaveImageAs (final String url, final String mimeType,
            final long contentLength)
    {
        hideSearchResults(null);
        String file_found = home.getResources().getString(R.string.web_browser_file_found);
        String type_local_string = home.getResources().getString(R.string.web_browser_file_type_image);
        final String title = String.format("%s %s", type_local_string,
                file_found);
        openDownloadDialog(title, url, mimeType, contentLength);
    }

    /**
     * Maps a MIME type to its localized type label; an FFileType with no case here returns null,
     * which String.format prints as "null".
     */
    private String getFileTypeString (String mime)
    {
        FFileType ftype = FFileType.getFileType(mime);
        Resources r = home.getResources();
        switch (ftype)
        {
            case VIDEO:
                return r.getString(R.string.web_browser_file_type_video);
            case IMAGE:
                return r.getString(R.string.web_browser_file_type_image);
            case AUDIO:
                return r.getString(R.string.web_browser_file_type_audio);
            case ARCHIVE:
                return r.getString(R.string.web_browser_file_type_archive);
            case DOCUMENT:
                return r.getString(R.string.web_browser_file_type_document);
            default:
                return null;
        }
    }

    /**
     * Browser's download callback: opens the popup only for a known FFileType and only when
     * "download_dialog_open" is false, which keeps it to one popup at a time; previousSearch is
     * set to the URL first so the address text does not start a suggestion search.
     */
    @Override
    public void onDownload (final String url, final String userAgent,
            final String contentDisposition, final String mimeType,
            final long contentLength)
    {
        previousSearch = url;
        hideSearchResults(null);
        final String file_found = home.getResources().getString(R.string.web_browser_file_found);
        String type_local_string = getFileTypeString(mimeType);
        final String title = String.format("%s %s", type_local_string, file_found);
        if (FFileType.getFileType(mimeType) != FFileType.UNKNOWN && !prefs.getBoolean("download_dialog_open", false))
        {
            openDownloadDialog(title, url, mimeType, contentLength);
        }
        hideSearchResults(null);
    }

    /**
     * Sets the "download_dialog_open" guard, then sends documents and archives to showDownloadDoc
     * with Save, Save as and Open labels in that order, and other known types to
     * showDownloadMedia; nothing is shown when the type is UNKNOWN or home is finishing.
     */
    public void openDownloadDialog(String title, final String url, final String mimeType, final long contentLength)
    {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("download_dialog_open", true);
        editor.commit();
        if (FFileType.getFileType(mimeType) != FFileType.UNKNOWN && home != null && !home.isFinishing())
        {
            if (FFileType.getFileType(mimeType) == FFileType.DOCUMENT || FFileType.getFileType(mimeType) == FFileType.ARCHIVE)
            {
                String[] options = new String[] { home.getResources().getString(R.string.web_browser_save),
                        home.getResources().getString(R.string.saveAs), home.getResources().getString(R.string.web_browser_open), };
                showDownloadDoc(title, url, mimeType, contentLength, options);
            }
            else
            {
                showDownloadMedia(title, url, mimeType, contentLength);
            }
        }
    }

    /**
     * Shows the media download popup as an overlay view added to mainView rather than a Dialog,
     * and finish removes it. The actions are open, download, cast and the go-premium strip, and
     * each of them closes the overlay.
     */
    private void showDownloadMedia(String title, final String url, final String mimeType, final long contentLength)
    {
        hideSearchResults(null);

        LayoutInflater inflater = home.getLayoutInflater();
        // Inflating with a null root returns the layout's own root view, which addView appends
        // last to mainView so it draws above the browser.
        dialoglayout = inflater.inflate(R.layout.ads_free_download_popup, null);
        mainView.addView(dialoglayout);
        mainLayout = (RelativeLayout) dialoglayout.findViewById(R.id.mainAdsFreeLayout);
        firstButton = (TextView) dialoglayout.findViewById(R.id.media_popup_open);
        secondButton = (TextView) dialoglayout.findViewById(R.id.media_popup_download);
        thirdButton = (TextView) dialoglayout.findViewById(R.id.media_popup_cast);
        saveAsButton = (TextView) dialoglayout.findViewById(R.id.media_popup_download_as);
        adsFreeBuyButton = (TextView) dialoglayout.findViewById(R.id.adsFreeBuyButton);
        titleButton = (TextView) dialoglayout.findViewById(R.id.titlePopup);
        adsFreeLayout = (LinearLayout) dialoglayout.findViewById(R.id.adsFreeLayout);

        titleButton.setText(title);

        // The premium strip slides up and Home's ads are hidden while the popup is open; finish
        // shows the ads again.
        if (buyButtonPopupEnabled)
        {
            Animation bottomUp = AnimationUtils.loadAnimation(home, R.anim.ads_free_popup_bottom_up);
            adsFreeLayout.startAnimation(bottomUp);
            adsFreeLayout.setVisibility(View.VISIBLE);
            home.showAds(false);
        }

        if (isCastboxVideoEnabled) {
            thirdButton.setVisibility(View.VISIBLE);
        }
        else
        {
            thirdButton.setVisibility(View.GONE);
        }

        // Shows the cast button only when the file's own type has its cast flag on, e.g. an AUDIO
        // file with only the video flag on gets no cast button.
        if ((FFileType.getFileType(mimeType) == FFileType.VIDEO && isCastboxVideoEnabled) || (FFileType.getFileType(mimeType) == FFileType.AUDIO && isCastboxAudioEnabled) || (FFileType.getFileType(mimeType) == FFileType.IMAGE && isCastboxImageEnabled))
        {
            thirdButton.setVisibility(View.VISIBLE);
        }
        else
        {
            thirdButton.setVisibility(View.GONE);
        }

        // Tapping the background or the title closes the popup without acting.
        mainLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                home.isAdShowenNewLogic = true;
                finish(dialoglayout);
            }
        });

        titleButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                home.isAdShowenNewLogic = true;
                finish(dialoglayout);
            }
        });

        firstButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker t3 = ((DMApplication) home.getApplication()).getTracker();
                t3.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("file_found").setLabel("open").build());
                home.isAdShowenNewLogic = true;
                // Video first takes transient audio focus, then opens VideoPlayerActivity on
                // tablets and VideoPlayerFeedsActivity on phones; images and audio get their
                // viewers, each given the URL as "remoteUrl", and other types only close the
                // popup.
                if (FFileType.getFileType(mimeType) == FFileType.VIDEO) {
                    try {
                        AudioManager am = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
                        am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                            @Override
                            public void onAudioFocusChange(int focusChange) {}
                        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        Intent intent = new Intent(home.getApplicationContext(), VideoPlayerActivity.class);
                        intent.putExtra("remoteUrl", url);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(home.getApplicationContext(), VideoPlayerFeedsActivity.class);
                        intent.putExtra("remoteUrl", url);
                        startActivity(intent);
                    }
                } else if (FFileType.getFileType(mimeType) == FFileType.IMAGE) {
                    Intent intent = new Intent(home.getApplicationContext(), ImageViewerActivity.class);
                    intent.putExtra("remoteUrl", url);
                    startActivity(intent);
                } else if (FFileType.getFileType(mimeType) == FFileType.AUDIO) {
                    Intent intent = new Intent(home.getApplicationContext(), AudioPlayerActivity.class);
                    intent.putExtra("remoteUrl", url);
                    startActivity(intent);
                }
                finish(dialoglayout);
            }
        });

        secondButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("file_found").setLabel("download").build());
                // check if to download on wifi high cost files.
                if (DownloadService.isInMobileNetwork(home.getApplicationContext()) && prefs.getBoolean("largeFilesOnWifi", false) && contentLength >= 1024 * 1024 * 20)
                {

                    // Reached only on a mobile network with "largeFilesOnWifi" set and
                    // contentLength of at least 1024*1024*20 = 20,971,520 bytes. The "yes" answer
                    // is the negative button; it queues the download and clears
                    // "largeFilesOnWifi", so later large files are not asked about.
                    new AlertDialog.Builder(home).setMessage(
                            getResources().getString(R.string.cellular_data_file_over_20) + "\n"
                                    + getResources().getString(R.string.cellular_data_continue))
                            .setPositiveButton(getResources().getString(R.string.cellular_data_no), null)
                            .setNegativeButton(getResources().getString(R.string.cellular_data_yes), new DialogInterface.OnClickListener()
                            {

                                public void onClick(DialogInterface dialog, int which)
                                {
                                    home.enqueueUrl(url, mimeType);
                                    final SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("largeFilesOnWifi", false);
                                    editor.commit();
                                    // Each queued download takes 1 off adsFreeCurrent, and the
                                    // interstitial shows when it reaches -1: with limit 3 the
                                    // values run 3, 2, 1, 0, then -1 on the fourth download, which
                                    // shows the ad and, with adsFreeReboot set, restarts at 3; the
                                    // result is saved as "ads_free_current".
                                    if (adsFreeEnabled)
                                    {
                                        adsFreeCurrent -= 1;
                                        if (adsFreeCurrent == -1)
                                        {
                                            if (adsFreeReboot)
                                            {
                                                adsFreeCurrent = adsFreeLimit;
                                            }
                                            else {
                                                adsFreeCurrent = -2;
                                            }
                                            home.showDownloadInterstitial();
                                        }
                                        editor.putInt("ads_free_current", adsFreeCurrent);
                                        editor.commit();
                                    }
                                }
                            }).create().show();
                }
                else
                {
                    // No confirmation needed: queue the URL at once and run the same countdown.
                    home.enqueueUrl(url, mimeType);
                    if (adsFreeEnabled)
                    {
                        adsFreeCurrent -= 1;
                        if (adsFreeCurrent == -1)
                        {
                            if (adsFreeReboot)
                            {
                                adsFreeCurrent = adsFreeLimit;
                            }
                            else {
                                adsFreeCurrent = -2;
                            }
                            home.showDownloadInterstitial();
                        }
                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("ads_free_current", adsFreeCurrent);
                        editor.commit();
                    }
                }
                // The overlay closes immediately, even while the cellular confirmation is still
                // open; queuing then depends on that dialog's button.
                finish(dialoglayout);
            }
        });

        // Hands the URL to Home's cast helper with a type string; this button is visible only for
        // types whose cast flag is on.
        thirdButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (FFileType.getFileType(mimeType) == FFileType.VIDEO) {
                    Home.showCastboxApp(home.getApplicationContext(), url, "video");
                } else if (FFileType.getFileType(mimeType) == FFileType.AUDIO) {
                    Home.showCastboxApp(home.getApplicationContext(), url, "audio");
                } else if (FFileType.getFileType(mimeType) == FFileType.IMAGE) {
                    Home.showCastboxApp(home.getApplicationContext(), url, "image");
                }
                finish(dialoglayout);
            }
        });

        // The buy button and the whole strip both store "go_premium_adsfree" as purchase source,
        // open the payment dialog and close the popup.
        adsFreeBuyButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_adsfree").setLabel("click").build());
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("purchase_source", "go_premium_adsfree");
                editor.commit();
                home.showPaymentOptionsDialog();
                finish(dialoglayout);
            }
        });

        adsFreeLayout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_adsfree").setLabel("click").build());
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("purchase_source", "go_premium_adsfree");
                editor.commit();
                home.showPaymentOptionsDialog();
                finish(dialoglayout);
            }
        });
    }

    /**
     * Reuses the media overlay for documents and archives, relabelling its three buttons from
     * options: the first saves, the second asks for a file name first, the third opens the URL in
     * another app. The cast button is forced visible because it carries the third option here.
     */
    private void showDownloadDoc(String title, final String url, final String mimeType, final long contentLength, final String[] options)
    {
        hideSearchResults(null);

        LayoutInflater inflater = home.getLayoutInflater();
        dialoglayout = inflater.inflate(R.layout.ads_free_download_popup, null);
        mainView.addView(dialoglayout);
        mainLayout = (RelativeLayout) dialoglayout.findViewById(R.id.mainAdsFreeLayout);
        firstButton = (TextView) dialoglayout.findViewById(R.id.media_popup_open);
        secondButton = (TextView) dialoglayout.findViewById(R.id.media_popup_download);
        thirdButton = (TextView) dialoglayout.findViewById(R.id.media_popup_cast);
        saveAsButton = (TextView) dialoglayout.findViewById(R.id.media_popup_download_as);
        adsFreeBuyButton = (TextView) dialoglayout.findViewById(R.id.adsFreeBuyButton);
        titleButton = (TextView) dialoglayout.findViewById(R.id.titlePopup);
        adsFreeLayout = (LinearLayout) dialoglayout.findViewById(R.id.adsFreeLayout);

        if (buyButtonPopupEnabled)
        {
            Animation bottomUp = AnimationUtils.loadAnimation(home, R.anim.ads_free_popup_bottom_up);
            adsFreeLayout.startAnimation(bottomUp);
            adsFreeLayout.setVisibility(View.VISIBLE);
            home.showAds(false);
        }

        thirdButton.setVisibility(View.VISIBLE);

        titleButton.setText(title);
        firstButton.setText(options[0]);
        // Drops the media icons, since these buttons carry text only; setPadding takes raw pixels,
        // not dp.
        firstButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        firstButton.setPadding(20, 0, 0, 0);
        secondButton.setText(options[1]);
        secondButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        secondButton.setPadding(20, 0, 0, 0);
        thirdButton.setText(options[2]);
        thirdButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        thirdButton.setPadding(20, 0, 0, 0);

        mainLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                home.isAdShowenNewLogic = true;
                finish(dialoglayout);
            }
        });

        titleButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                home.isAdShowenNewLogic = true;
                finish(dialoglayout);
            }
        });

        firstButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("file_found").setLabel("download").build());
                // check if to download on wifi high cost files.
                if (DownloadService.isInMobileNetwork(home.getApplicationContext()) && prefs.getBoolean("largeFilesOnWifi", false) && contentLength >= 1024 * 1024 * 20) {
                    // Same 20,971,520-byte cellular confirmation as in the media overlay; "yes"
                    // queues the file, clears "largeFilesOnWifi" and runs the interstitial
                    // countdown.
                    new AlertDialog.Builder(home).setMessage(
                            home.getApplicationContext().getResources().getString(R.string.cellular_data_file_over_20) + "\n"
                                    + home.getApplicationContext().getResources().getString(R.string.cellular_data_continue))
                            .setPositiveButton(home.getApplicationContext().getResources().getString(R.string.cellular_data_no), null)
                            .setNegativeButton(home.getApplicationContext().getResources().getString(R.string.cellular_data_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    home.enqueueUrl(url, mimeType);
                                    final SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("largeFilesOnWifi", false);
                                    editor.commit();
                                    if (adsFreeEnabled) {
                                        adsFreeCurrent -= 1;
                                        if (adsFreeCurrent == -1) {
                                            if (adsFreeReboot) {
                                                adsFreeCurrent = adsFreeLimit;
                                            } else {
                                                adsFreeCurrent = -2;
                                            }
                                            home.showDownloadInterstitial();
                                        }
                                        editor.putInt("ads_free_current", adsFreeCurrent);
                                        editor.commit();
                                    }
                                }
                            }).create().show();
                } else {
                    home.enqueueUrl(url, mimeType);
                    if (adsFreeEnabled) {
                        adsFreeCurrent -= 1;
                        if (adsFreeCurrent == -1) {
                            if (adsFreeReboot) {
                                adsFreeCurrent = adsFreeLimit;
                            } else {
                                adsFreeCurrent = -2;
                            }
                            home.showDownloadInterstitial();
                        }
                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("ads_free_current", adsFreeCurrent);
                        editor.commit();
                    }
                }
                finish(dialoglayout);
            }
        });

        // Save as asks for a name prefilled with DownloadService.getFileNameFromUrl(url) and fully
        // selected, so typing replaces it; the keyboard is shown once the dialog is on screen.
        secondButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker t2 = ((DMApplication) home.getApplication()).getTracker();
                t2.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("file_found").setLabel("download_as").build());

                LayoutInflater factory1 = LayoutInflater.from(home);
                final View renameLayout = factory1.inflate(R.layout.dialog_new_folder, null);
                final EditText renameText = (EditText) renameLayout.findViewById(R.id.new_folder_name);
                renameText.setText(DownloadService.getFileNameFromUrl(url));
                renameText.selectAll();


                AlertDialog.Builder alertRename = new AlertDialog.Builder(home)
                        .setTitle(R.string.saveAs)
                        .setView(renameLayout)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                String newName = renameText.getText().toString();
                                // A name is accepted unless it is empty or made only of spaces: "
                                // " is rejected with a toast, while "my file" is queued under that
                                // name; in both cases the overlay then closes.
                                if (!newName.equals("") && newName.replace(" ", "").length() != 0) {

                                    home.enqueueUrl(url, newName, mimeType);
                                    if (adsFreeEnabled) {
                                        adsFreeCurrent -= 1;
                                        if (adsFreeCurrent == -1) {
                                            if (adsFreeReboot) {
                                                adsFreeCurrent = adsFreeLimit;
                                            } else {
                                                adsFreeCurrent = -2;
                                            }
                                            home.showDownloadInterstitial();
                                        }
                                        final SharedPreferences.Editor editor = prefs.edit();
                                        editor.putInt("ads_free_current", adsFreeCurrent);
                                        editor.commit();
                                    }
                                } else {
                                    ToastUtils.displayShort(home.getApplication(), R.string.file_manager_name_cannot_be_empty);
                                }
                                finish(dialoglayout);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish(dialoglayout);
                            }
                        });
                final Dialog rename = alertRename.create();
                rename.setOnShowListener(new DialogInterface.OnShowListener() {

                    public void onShow(DialogInterface dialog) {
                        DMApplication.showKeyboard(renameText, true);
                    }
                });
                rename.show();
            }
        });

        // Open hands the URL and MIME type to whichever app handles ACTION_VIEW, in a new task;
        // when no app handles it, the exception is only logged and the overlay still closes.
        thirdButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker t3 = ((DMApplication) home.getApplication()).getTracker();
                t3.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("file_found").setLabel("open").build());
                home.isAdShowenNewLogic = true;
                try {
                    final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(Uri.parse(url), mimeType);
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(viewIntent);

                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.w(TAG, "Couldn't find activity to view mimetype: " + mimeType);
                }
                finish(dialoglayout);
            }
        });
        adsFreeBuyButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_adsfree").setLabel("click").build());
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("purchase_source", "go_premium_adsfree");
                editor.commit();
                home.showPaymentOptionsDialog();
                finish(dialoglayout);
            }
        });

        adsFreeLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_adsfree").setLabel("click").build());
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("purchase_source", "go_premium_adsfree");
                editor.commit();
                home.showPaymentOptionsDialog();
                finish(dialoglayout);
            }
        });
    }

    /**
     * Closes a download overlay: removes the given view from mainView, clears
     * "download_dialog_open" so the next download may open a popup, and shows Home's ads again.
     */
    public void finish(View v)
    {
        mainView.removeView(v);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("download_dialog_open", false);
            editor.commit();
        home.showAds(true);
    }

    /**
     * AlertDialog variant of the media popup built from browser_download_video_popup. The open,
     * download, cast and go-premium rows dismiss it, clear "download_dialog_open" and hide
     * suggestions; here the go-premium row and the interstitial countdown apply to VIDEO files
     * only, and documents and archives get a Save-as row in place of cast.
     */
    private void showDownloadDialogForMedia(String title,
                                            final String url, final String mimeType, final long contentLength) {
        hideSearchResults(null);

        LayoutInflater inflater = home.getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.browser_download_video_popup,
                null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(home);
        builder.setView(dialoglayout);
        builder.setTitle(title);

        // Rows are looked up on the dialog after show(), because an AlertDialog builds its content
        // views only when it is first shown.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        if (buyButtonPopupEnabled && FFileType.getFileType(mimeType) == FFileType.VIDEO) // Video file
        {
            alertDialog.findViewById(R.id.buyButtonLayout).setVisibility(View.VISIBLE);
            alertDialog.findViewById(R.id.buyButtonLayout).setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    alertDialog.dismiss();
                    previousSearch = url;
                    hideSearchResults(null);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("download_dialog_open", false);
                    editor.commit();
                    Tracker t = ((DMApplication) home.getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_adsfree").setLabel("click").build());
                    editor.putString("purchase_source", "go_premium_adsfree");
                    editor.commit();
                    home.showPaymentOptionsDialog();
                }
            });
        }
        alertDialog.findViewById(R.id.media_popup_open).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                alertDialog.dismiss();
                previousSearch = url;
                hideSearchResults(null);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("download_dialog_open", false);
                editor.commit();

                Tracker t3 = ((DMApplication) home.getApplication()).getTracker();
                t3.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("file_found").setLabel("open").build());

                home.isAdShowenNewLogic = true;
                if (FFileType.getFileType(mimeType) == FFileType.VIDEO)
                {
                    try
                    {
                        AudioManager am = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
                        am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                            @Override
                            public void onAudioFocusChange(int focusChange) {}
                        }, AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }
                    catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }
                    Intent intent = new Intent(home, VideoPlayerActivity.class);
                    intent.putExtra("remoteUrl", url);
                    startActivity(intent);
                }
                else if (FFileType.getFileType(mimeType) == FFileType.IMAGE)
                {
                    Intent intent = new Intent(home, ImageViewerActivity.class);
                    intent.putExtra("remoteUrl", url);
                    startActivity(intent);
                }
                else if (FFileType.getFileType(mimeType) == FFileType.AUDIO)
                {
                    Intent intent = new Intent(home, AudioPlayerActivity.class);
                    intent.putExtra("remoteUrl", url);
                    startActivity(intent);
                }
            }
        });

        alertDialog.findViewById(R.id.media_popup_download).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                alertDialog.dismiss();
                previousSearch = url;
                hideSearchResults(null);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("download_dialog_open", false);
                editor.commit();
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("file_found").setLabel("download").build());
                // check if to download on wifi high cost files.
                if (DownloadService.isInMobileNetwork(home) && prefs.getBoolean("largeFilesOnWifi", false) && contentLength >= 1024 * 1024 * 20)
                {

                    // Same cellular confirmation for files of 20,971,520 bytes or more; "yes"
                    // queues the file and clears "largeFilesOnWifi", and the countdown runs for
                    // VIDEO files only.
                    new AlertDialog.Builder(home).setMessage(
                            home.getResources().getString(R.string.cellular_data_file_over_20) + "\n"
                                    + home.getResources().getString(R.string.cellular_data_continue))
                            .setPositiveButton(home.getResources().getString(R.string.cellular_data_no), null)
                            .setNegativeButton(home.getResources().getString(R.string.cellular_data_yes), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    home.enqueueUrl(url, mimeType);
                                    final SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("largeFilesOnWifi", false);
                                    editor.commit();
                                    if (adsFreeEnabled && FFileType.getFileType(mimeType) == FFileType.VIDEO)
                                    {
                                        adsFreeCurrent -= 1;
                                        if (adsFreeCurrent == -1)
                                        {
                                            if (adsFreeReboot)
                                            {
                                                adsFreeCurrent = adsFreeLimit;
                                            }
                                            else {
                                                adsFreeCurrent = -2;
                                            }
                                            home.showDownloadInterstitial();
                                        }
                                        editor.putInt("ads_free_current", adsFreeCurrent);
                                        editor.commit();
                                    }
                                }
                            }).create().show();
                }
                else
                {
                    home.enqueueUrl(url, mimeType);
                    if (adsFreeEnabled && FFileType.getFileType(mimeType) == FFileType.VIDEO)
                    {
                           adsFreeCurrent -= 1;
                           if (adsFreeCurrent == -1)
                           {
                                if (adsFreeReboot)
                                {
                                    adsFreeCurrent = adsFreeLimit;
                                }
                                else {
                                    adsFreeCurrent = -2;
                                }
                                home.showDownloadInterstitial();
                           }
                           editor.putInt("ads_free_current", adsFreeCurrent);
                           editor.commit();
                    }
                }
            }
        });
        if (FFileType.getFileType(mimeType) == FFileType.DOCUMENT
                || FFileType.getFileType(mimeType) == FFileType.ARCHIVE)
        {
            alertDialog.findViewById(R.id.media_popup_cast).setVisibility(View.GONE);
            alertDialog.findViewById(R.id.view4).setVisibility(View.VISIBLE);
            alertDialog.findViewById(R.id.media_popup_download_as).setVisibility(View.VISIBLE);
            alertDialog.findViewById(R.id.media_popup_download_as).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Tracker t2 = ((DMApplication) home.getApplication()).getTracker();
                    t2.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("file_found").setLabel("download_as").build());

                    LayoutInflater factory1 = LayoutInflater.from(home);
                    final View renameLayout = factory1.inflate(R.layout.dialog_new_folder, null);
                    final EditText renameText = (EditText) renameLayout.findViewById(R.id.new_folder_name);
                    renameText.setText(DownloadService.getFileNameFromUrl(url));
                    renameText.selectAll();


                    AlertDialog.Builder alertRename = new AlertDialog.Builder(home)
                            .setTitle(R.string.saveAs)
                            .setView(renameLayout)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    String newName = renameText.getText().toString();
                                    // A valid name also dismisses the popup and clears the open
                                    // flag; an empty or all-space name shows a toast and leaves
                                    // the popup open.
                                    if (!newName.equals("") && newName.replace(" ", "").length() != 0) {

                                        home.enqueueUrl(url, newName, mimeType);
                                        alertDialog.dismiss();
                                        previousSearch = url;
                                        hideSearchResults(null);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("download_dialog_open", false);
                                        editor.commit();
                                        if (adsFreeEnabled && FFileType.getFileType(mimeType) == FFileType.VIDEO)
                                        {
                                            adsFreeCurrent -= 1;
                                            if (adsFreeCurrent == -1)
                                            {
                                                if (adsFreeReboot)
                                                {
                                                    adsFreeCurrent = adsFreeLimit;
                                                }
                                                else {
                                                    adsFreeCurrent = -2;
                                                }
                                                home.showDownloadInterstitial();
                                            }
                                            editor.putInt("ads_free_current", adsFreeCurrent);
                                            editor.commit();
                                        }
                                    } else {
                                        ToastUtils.displayShort(home, R.string.file_manager_name_cannot_be_empty);
                                    }

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    final Dialog rename = alertRename.create();
                    rename.setOnShowListener(new DialogInterface.OnShowListener() {

                        public void onShow(DialogInterface dialog) {
                            DMApplication.showKeyboard(renameText, true);
                        }
                    });
                    rename.show();
                }

            });
        }

        alertDialog.findViewById(R.id.media_popup_cast).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                alertDialog.dismiss();
                previousSearch = url;
                hideSearchResults(null);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("download_dialog_open", false);
                editor.commit();

                Log.i(TAG, "Cast url: " + url);
                if (FFileType.getFileType(mimeType) == FFileType.VIDEO)
                {
                    Home.showCastboxApp(home, url, "video");
                }
                else if (FFileType.getFileType(mimeType) == FFileType.AUDIO)
                {
                    Home.showCastboxApp(home, url, "audio");
                }
                else if (FFileType.getFileType(mimeType) == FFileType.IMAGE)
                {
                    Home.showCastboxApp(home, url, "image");
                }

            }
        });
        // Back or an outside tap cancels the dialog without any row being chosen, so the open flag
        // is cleared here as well.
        alertDialog.setOnCancelListener(new OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("download_dialog_open", false);
                editor.commit();
            }
        });
    }

    /**
     * List-dialog variant: options supplies the labels, but the actions are fixed by index, 0
     * download, 1 download as, 2 open, 3 queue each URL in audioFiles with the same MIME type. The
     * open flag is cleared as soon as an item is picked, and this variant runs no interstitial
     * countdown.
     */
    private void showDownloadDialog (String title, final String url,
            final String mimeType, final long contentLength, String[] options)
    {
        hideSearchResults(null);
        AlertDialog chooser = new AlertDialog.Builder(home)
                .setTitle(title)
                .setItems(options, new DialogInterface.OnClickListener()
                {

                    public void onClick (DialogInterface dialog, int which)
                    {
                        previousSearch = url;
                        hideSearchResults(null);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("download_dialog_open", false);
                        editor.commit();
                        switch (which)
                        {
                        case 0: // download

                            Tracker t = ((DMApplication) home.getApplication()).getTracker();
                            t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("file_found").setLabel("download").build());

                            // check if to download on wifi high cost files.
                            if (DownloadService.isInMobileNetwork(home) &&
                                    prefs.getBoolean("largeFilesOnWifi",
                                            false)
                                    && contentLength >= 1024 * 1024 * 20)
                            {

                                new AlertDialog.Builder(home)
                                        .setMessage(
                                                home.getResources()
                                                        .getString(
                                                                R.string.cellular_data_file_over_20) + "\n" +
                                                        home.getResources()
                                                                .getString(
                                                                        R.string.cellular_data_continue))
                                        .setPositiveButton(
                                                home.getResources()
                                                        .getString(R.string.cellular_data_no), null)
                                        .setNegativeButton(
                                                home.getResources()
                                                        .getString(R.string.cellular_data_yes),
                                                new DialogInterface.OnClickListener()
                                                {

                                                    public void onClick (
                                                            DialogInterface dialog,
                                                            int which)
                                                    {
                                                        // Queues the large file after confirmation and
                                                        // clears "largeFilesOnWifi" so the question is not
                                                        // asked again.
                                                        home.enqueueUrl(
                                                                url,
                                                                mimeType);
                                                        final SharedPreferences.Editor editor = prefs
                                                                .edit();
                                                        editor.putBoolean(
                                                                "largeFilesOnWifi",
                                                                false);
                                                        editor.commit();

                                                    }
                                                }).create().show();
                            }
                            else
                            {
                                home.enqueueUrl(url, mimeType);
                            }

                            break;

                        case 1: // download as

                            Tracker t2 = ((DMApplication) home.getApplication()).getTracker();
                            t2.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("file_found").setLabel("download_as").build());

                            LayoutInflater factory1 = LayoutInflater.from(home);
                            final View renameLayout = factory1.inflate(R.layout.dialog_new_folder, null);
                            final EditText renameText = (EditText) renameLayout.findViewById(R.id.new_folder_name);
                            renameText.setText(DownloadService.getFileNameFromUrl(url));
                            renameText.selectAll();


                            // The rename dialog is not tied to the list; the list has already been
                            // closed by the item click when this dialog appears.
                            Dialog rename = new AlertDialog.Builder(home)
                                    .setTitle(R.string.saveAs)
                                    .setView(renameLayout)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            String newName = renameText.getText().toString();
                                            if (!newName.equals("") && newName.replace(" ", "").length() != 0) {

                                                home.enqueueUrl(url, newName, mimeType);

                                            } else {
                                                ToastUtils.displayShort(home, R.string.file_manager_name_cannot_be_empty);
                                            }

                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).create();

                            rename.setOnShowListener(new DialogInterface.OnShowListener() {

                                public void onShow(DialogInterface dialog) {
                                    DMApplication.showKeyboard(renameText, true);
                                }
                            });
                            rename.show();

                            break;

                        case 2: // open

                            Tracker t3 = ((DMApplication) home.getApplication()).getTracker();
                            t3.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("file_found").setLabel("open").build());


                            home.isAdShowenNewLogic = true;
                            // Opening a video goes through a second chooser offering the in-app
                            // player or Home's cast helper; other types use ACTION_VIEW, and the
                            // list is dismissed when no app handles them.
                            if(FFileType.getFileType(mimeType) == FFileType.VIDEO){
                                try {
                                    AudioManager am = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
                                    am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                                        @Override
                                        public void onAudioFocusChange(int focusChange) {}
                                    }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                                LayoutInflater inflater = home.getLayoutInflater();
                                View dialoglayout = inflater.inflate(R.layout.browser_openwith_dialog, null);

                                AlertDialog.Builder builder = new AlertDialog.Builder(home);

                                builder.setView(dialoglayout);
                                builder.setTitle(R.string.browser_openvideo_title);
                                builder.setCancelable(true);

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                                alertDialog.findViewById(R.id.downloader_layout).setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {

                                        alertDialog.dismiss();

                                        Tracker t = ((DMApplication) home.getApplication()).getTracker();
                                        t.send(new HitBuilders.EventBuilder().setCategory("open_with_dialog").setAction("downloader_app").setLabel("click").build());

                                        Intent intent = new Intent(home, VideoPlayerActivity.class);
                                        intent.putExtra("remoteUrl", url);
                                        startActivity(intent);

                                    }
                                });

                                alertDialog.findViewById(R.id.castbox_layout).setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {

                                        alertDialog.dismiss();

                                        Tracker t = ((DMApplication) home.getApplication()).getTracker();
                                        t.send(new HitBuilders.EventBuilder().setCategory("open_with_dialog").setAction("castbox_app").setLabel("click").build());

                                        Home.showCastboxApp(home, url, "video");
                                    }
                                });
                            } else {
                                try
                                {
                                    final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                    viewIntent.setDataAndType(Uri.parse(url), mimeType);
                                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    startActivity(viewIntent);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    Log.w(TAG, "Couldn't find activity to view mimetype: " + mimeType);
                                    dialog.dismiss();
                                }
                            }

                            break;

                        case 3: // Download all
                            for (String tempUrl : audioFiles)
                            {
                                home.enqueueUrl(tempUrl, mimeType);
                            }
                            break;

                        default:
                            break;
                        }

                    }
                })
                .create();

        chooser.show();
        // The cancel listener is attached after show(); it still fires for a later back press or
        // outside tap.
        chooser.setOnCancelListener(new OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("download_dialog_open", false);
                editor.commit();
            }
        });

    }

    @Override
    public void onHistoryItemCreated (History.HistoryItem i)
    {

    }

    @Override
    public void onBookmarkItemCreated (Bookmarks.BookmarkItem i)
    {

    }

    @Override
    public void onTextChanged (String addressBarString)
    {
        // Called by Browser as the address text changes. Non-empty text that is not the hint shows
        // the clear button and searches when it differs from previousSearch ignoring case; empty
        // text hides the suggestions and the clear button.
        if (addressBarString.length() != 0 && !editUrl.getText().toString().equalsIgnoreCase(home.getResources().getString(R.string.web_browser_url_hint)) && editUrl.getText().toString().length() != 0)
        {
            mainView.findViewById(R.id.clearUrl).setVisibility(View.VISIBLE);
            if (!addressBarString.equalsIgnoreCase(previousSearch))
            {
                // Parentheses are removed before the search and the stripped text is also the
                // highlight pattern, e.g. "tv (hd)" becomes "tv hd".
                String s = addressBarString.replaceAll("[()]", "");
                List<Object> finds = browser.search(s);
                displayResults(finds, s);
                previousSearch = addressBarString;
            }
        }
        else
        {
            hideSearchResults(null);
            mainView.findViewById(R.id.clearUrl).setVisibility(View.GONE);
        }
    }

    @Override
    /**
     * If autcomplete is visibile, then hide it and clear memory
     */
    public void onPageStarted (String url)
    {
        // Setting previousSearch to the URL stops an address-bar change to this same URL from
        // starting a search; the page then loads on a software layer, switched back to hardware in
        // onPageFinished.
        previousSearch = url;
        hideSearchResults(null);
        DMApplication.showKeyboard(mainView.findViewById(R.id.edit_url), false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    /**
     * If autcomplete is visibile, then hide it and clear memory
     */
    public void onPageFinished (String url, Browser browser)
    {
        // Back to a hardware layer once the page has finished loading.
        previousSearch = url;
        hideSearchResults(browser);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void showSearchResults ()
    {
        autocomplete.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list and drops the adapter, so the next displayResults call builds a new adapter
     * and onItemClick ignores taps until then.
     */
    public void hideSearchResults (Browser browser)
    {
        autocomplete.setVisibility(View.GONE);
        adapter = null;
    }

    /**
     * Given list of items update UI to display them orderd according to weight
     * 
     * @param list
     */
    private void displayResults (List<Object> list, String query)
    {
        if (list != null)
        {

            // create unique results of objects
            HashSet<WebPageItem> set = new HashSet<WebPageItem>();
            for (Object obj : list)
            {
                // Any other element type throws ClassCastException here.
                set.add((WebPageItem) obj);
            }

            // A HashSet has no defined order, so the order shown comes only from sortSuggestions;
            // duplicates are judged by WebPageItem's equals and hashCode.
            ArrayList<WebPageItem> results = new ArrayList<WebPageItem>(set);

            // The list shows only when there is at least one result and the field holds real text,
            // neither empty nor the hint; otherwise it hides.
            if (results.size() > 0 && !editUrl.getText().toString().equalsIgnoreCase(home.getResources().getString(R.string.web_browser_url_hint)) && editUrl.getText().toString().length() != 0)
            {
                results = sortSuggestions(results, query);

                showSearchResults();
                // An existing adapter is updated in place and notified; a null one, after
                // hideSearchResults, is replaced by a new adapter.
                if (adapter == null)
                {

                    adapter = new BrowserSearchSuggestionsAdapter(home, results);
                    adapter.setPattern(query);
                    autocomplete.setAdapter(adapter);
                }
                else
                {
                    adapter.setItems(results);
                    adapter.setPattern(query);
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                hideSearchResults(null);
            }
        }
    }

    /**
     * Ranks suggestions by how well their title and URL match the query's whitespace-separated
     * terms, heaviest first, and returns the same list reordered in place; terms of one character
     * or less add nothing, which also covers the empty term that leading whitespace produces.
     */
    public ArrayList<WebPageItem> sortSuggestions (ArrayList<WebPageItem> results, String query)
    {
        int[] weightsArray = new int[results.size()];
        String[] terms = query.split("\\s+");
        {
            int i;
            for (i = 0; i < results.size(); i++)
            {
                int weight = 0;
                for (String term : terms)
                {
                    // For each term of two or more characters found in the lower-cased title,
                    // weight grows by its occurrence count plus the term length, and the same
                    // again for the URL; query "news" against title "Daily News" and URL
                    // "daily.example/news" scores 1+4 = 5 twice, weight 10.
                    if (results.get(i).getTitle().toString().toLowerCase()
                            .indexOf(term.toLowerCase()) != -1 && term.length() > 1)
                    {
                        weight = matchCount(
                                results.get(i).getTitle().toString().toLowerCase(),
                                term.toLowerCase()) + weight + term.length();
                    }
                    if (results.get(i).getUrl().toString().toLowerCase()
                            .indexOf(term.toLowerCase()) != -1 && term.length() > 1)
                    {
                        weight = matchCount(
                                results.get(i).getUrl().toString().toLowerCase(),
                                term.toLowerCase()) + weight + term.length();
                    }
                }
                weightsArray[i] = weight;
            }
            // Exchange sort, descending: each later item heavier than position i swaps into i,
            // moving weights and results together; weights [3,7,5] become [7,3,5] and then
            // [7,5,3], and equal weights are never swapped.
            for (i = 0; i < weightsArray.length - 1; i++)
            {
                for (int j = i + 1; j < weightsArray.length; j++)
                {
                    if (weightsArray[j] > weightsArray[i])
                    {
                        int swap = weightsArray[j];
                        weightsArray[j] = weightsArray[i];
                        weightsArray[i] = swap;
                        Collections.swap(results, i, j);

                    }
                }
            }
        }
        return results;
    }

    /**
     * Counts occurrences of findStr in text, restarting each search one character before the end
     * of the previous match, so matches may share one character: "banana" and "ana" match at index
     * 1 and index 3, count 2. sortSuggestions calls it only with terms of two or more characters.
     */
    public int matchCount (String text, String findStr)
    {
        int index = 0;
        int last = 0;
        int count = 0;
        while (true)
        {
            index = text.indexOf(findStr, last);
            if (index != -1)
            {
                count++;
                last = index + findStr.length() - 1;
            }
            else
            {
                break;
            }
        }
        return count;
    }

    /**
     * Loads the tapped suggestion: position indexes the adapter's current items, the homepage
     * overlay is removed and the field loses focus before loading; the list hides whether or not
     * the item had a URL.
     */
    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        if (adapter != null)
        {
            ArrayList<WebPageItem> items = adapter.getItems();
            if (items != null)
            {
                String url = items.get(position).getUrl();
                if (url != null)
                {
                    removeHomePage();
                    editUrl.clearFocus();
                    browser.loadUrl(url);
                }
                hideSearchResults(null);
            }
        }
    }

    public void hideKeyboard ()
    {
        DMApplication.showKeyboard(urlBar, false);
    }

    @Override
    public void onSharedPreferenceChanged (
            SharedPreferences sharedPreferences, String key)
    {
        // Keeps the buy strip in step with purchase settings: the product keys reset the button
        // labels to their resource strings, and "upgrade_choices_mode" reapplies the 800, 801 or
        // 802 visibility without the VPN promo handling done in onCreateView.
        if (mSubscribeButton != null || mBuyButton != null)
        {
            if (key.equals("product_name"))
            {
                mBuyButton.setText(home.getResources().getString(R.string.product_type_upgrade));
            }
            else if (key.equals("subscription_name_prefs_name"))
            {
                mSubscribeButton.setText(home.getResources().getString(R.string.product_type_subscribe));
            }
            else if (key.equals("upgrade_choices_mode"))
            {
                final int mode = sharedPreferences.getInt("upgrade_choices_mode", 800);
                switch (mode)
                {
                case 800:
                    mSubscribeButton.setVisibility(View.GONE);
                    mBuyButton.setVisibility(View.VISIBLE);
                    break;
                case 801:
                    mSubscribeButton.setVisibility(View.VISIBLE);
                    mBuyButton.setVisibility(View.GONE);
                    break;
                case 802:
                    mSubscribeButton.setVisibility(View.VISIBLE);
                    mBuyButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * The bind lasts from onStart to onStop, so the download counter follows the service only
     * while the fragment is started.
     */
    @Override
    public void onStart ()
    {
        super.onStart();
        connectDownloadService();
    }

    /**
     * Unbinds, then saves the tabs through TabsManager unless private mode is on, matching
     * loadTabsFromPreferences, which discards saved tabs in private mode.
     */
    @Override
    public void onStop ()
    {
        super.onStop();
        disconnectDownloadService();
        if (!prefs.getBoolean("privateMode", false))
        {
            TabsManager.saveTabsToPreferences(home);
        }
    }

    @Override
    public void onDestroy ()
    {
        // Stamps HOMEPAGE_INTERVAL so the homepage timer counts from when the fragment went away,
        // unregisters the receivers registered in onCreateView, and removes every pending promo
        // poller run from promoHandler.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(HOMEPAGE_INTERVAL, new Date().getTime());
        editor.commit();
        home.unregisterReceiver(tabDeletedReceiver);
        home.unregisterReceiver(clearWebViewsCookies);
        home.unregisterReceiver(successfulDownloadReceiver);
        home.unregisterReceiver(updateSearchEngine);
        home.unregisterReceiver(addNewTabReceiver);
        promoHandler.removeCallbacksAndMessages(null);
        // A later getInstance makes a fragment for the new activity.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /**
     * Connect to download service
     */
    private void connectDownloadService ()
    {
        Intent intent = new Intent(getActivity()
                .getApplicationContext(), DownloadService.class);
        // startService before bindService leaves the service in the started state after onStop
        // unbinds, so it is not torn down with the last binding.
        getActivity().startService(intent);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Disconnect from download service
     */
    private void disconnectDownloadService ()
    {
        getActivity().unbindService(mConnection);

    }

    /**
     * Implemented by the host activity, which onAttach casts to it; goFullScreenMode and
     * goNormalMode report the new state through it.
     */
    public interface OnFullScreenListener
    {
        public void onFullScreen (boolean fullScreen);
    }

    /**
     * Registers an AIDL callback that updates the download icon and counter whenever the service's
     * active count changes, then syncs once with updateCounter; x above 0 shows the pressed icon
     * and the number, 0 or less shows the plain icon and hides the counter.
     */
    private void initCountListener (IDownloadService downloadService)
    {
        try
        {
            downloadService.setOnDownloadCountChangeListener(new IDownloadingCountChangeListener.Stub()
            {

                @Override
                public void onCountChange (int x) throws RemoteException
                {
                    if (x > 0)
                    {
                        if (counter.getVisibility() == View.GONE)
                        {
                            counter.setVisibility(View.VISIBLE);
                        }

                        downloadbtn
                                .setImageResource(R.drawable.button_icon_dl2_pressed);
                        counter.setText(Integer.toString(x));
                        downloadsCount = x;
                    }
                    else
                    {
                        downloadbtn.setImageResource(R.drawable.button_icon_dl);
                        counter.setText(Integer.toString(x));
                        counter.setVisibility(View.GONE);
                        downloadsCount = x;
                    }
                }
            });
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        updateCounter();
    }

    /**
     * Refreshes the icon and counter from the service's active download count when bound, or from
     * the last stored downloadsCount otherwise; a RemoteException keeps the previous value.
     */
    private void updateCounter ()
    {
        if (mService != null)
        {
            try
            {
                downloadsCount = mService.getActiveDownloadsCount();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        if (downloadsCount > 0)
        {
            if (counter.getVisibility() == View.GONE)
            {
                counter.setVisibility(View.VISIBLE);
            }

            downloadbtn.setImageResource(R.drawable.button_icon_dl2_pressed);
            counter.setText(Integer.toString(downloadsCount));
        }
        else
        {
            downloadbtn.setImageResource(R.drawable.button_icon_dl);
            counter.setText(Integer.toString(downloadsCount));
            counter.setVisibility(View.GONE);
        }
    }

    /**
     * make address bar visible or gone
     * 
     * @param x
     */
    public void showAddressBar (boolean x)
    {
        if (x)
        {
            urlBar.setVisibility(View.VISIBLE);
        }
        else
        {
            urlBar.setVisibility(View.GONE);
        }
    }

    /**
     * for web browser menu
     */
    private void showBrowserMenuPopup(View view) {
        // Builds the overflow menu as a focusable PopupWindow under the menu button: 45% of screen
        // width on tablets, with elevation on API 21 and later and the page and buy strip dimmed
        // to half alpha, or 60% on phones; dismissing restores the icon and full alpha.
        View viewMenu = LayoutInflater.from(home).inflate(R.layout.browser_popup_menu, null);
        final PopupWindow menuPopUp = new PopupWindow(home);
        menuPopUp.setContentView(viewMenu);

        if (isTablet) {
            menuPopUp.setWidth((int) (0.45 * DMApplication.getScreenWidth()));
            if (Build.VERSION.SDK_INT>=21) {
                menuPopUp.setElevation(20);
            }
            browserView.setAlpha(0.5f);
            mBuyLayout.setAlpha(0.5f);
        } else {
            menuPopUp.setWidth((int) (0.6 * DMApplication.getScreenWidth()));
        }
        menuPopUp.setHeight(LayoutParams.WRAP_CONTENT);
        menuPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_item_background));
        // Being focusable with a background drawable lets the popup take the back key and dismiss
        // on outside taps.
        menuPopUp.setFocusable(true);
        menuPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showMenu.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_menu));
                browserView.setAlpha(1.0f);
                mBuyLayout.setAlpha(1.0f);
            }
        });

        // This item calls onBackPressed, so with a download overlay open it closes that overlay
        // instead of going back in history.
        viewMenu.findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("menu").setLabel("historyback").build());
                onBackPressed();
                menuPopUp.dismiss();
            }
        });
        viewMenu.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("menu").setLabel("refresh").build());
                // Refresh reloads whatever text is in the address bar, not the WebView's own URL.
                browser.loadUrl(editUrl.getText().toString());
                menuPopUp.dismiss();
            }
        });
        viewMenu.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("menu").setLabel("historynext").build());
                goForward();
                menuPopUp.dismiss();
            }
        });
        // New tab: same steps as the addNewTabReceiver path without the login handling; the
        // analytics label is the tab count before the new tab is added.
        viewMenu.findViewById(R.id.menu_addtab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("new_tab").setLabel("" + TabsManager.getTabs().size()).build());
                editUrl.setText("");
                removeHomePage();
                addNewWebView(null, -1, true, false, true);
		        menuPopUp.dismiss();
            }
        });
        viewMenu.findViewById(R.id.menu_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("menu").setLabel("openhistory").build());
                showHistory();
                menuPopUp.dismiss();
            }
        });
        viewMenu.findViewById(R.id.menu_bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("menu").setLabel("openhistory").build());
                showBookmarks();
                menuPopUp.dismiss();
            }
        });
        viewMenu.findViewById(R.id.menu_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Files and settings start with request code 41414, which onActivityResult passes
                // straight to the superclass.
                startActivityForResult(new Intent(home, FilesActivity.class), 41414);
                menuPopUp.dismiss();
            }
        });
        viewMenu.findViewById(R.id.menu_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(home, SettingsActivity.class), 41414);
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("settings_from_menu").setLabel("settings_from_menu").build());
                menuPopUp.dismiss();
            }
        });
        viewMenu.findViewById(R.id.menu_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("rate_app").setLabel("rate_app").build());
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                String url = "market://details?id=" + home.getPackageName();
                viewIntent.setData(Uri.parse(url));
                startActivity(viewIntent);
                menuPopUp.dismiss();
            }
        });

        if (!DMApplication.isPremium()) {
            // Starts loading fresh ads for the next time the menu opens. This menu shows whatever
            // ads finished loading earlier, and each row opens the ad it shows.
            loadOpenXNativeAds();
            // Both ad rows start hidden and appear only for an ad that has loaded; showing a row
            // reports an impression each time the menu opens.
            LinearLayout LLFirst = (LinearLayout) viewMenu.findViewById(R.id.menu_openx_first);
            LLFirst.setVisibility(View.GONE);
            LinearLayout LLSecond = (LinearLayout) viewMenu.findViewById(R.id.menu_openx_second);
            LLSecond.setVisibility(View.GONE);
            if (ixravelNativeAdFirst != null) {
                ixravelNativeAdFirst.reportImpressionEvent();
                LLFirst.setVisibility(View.VISIBLE);
                TextView LLFirstText = (TextView) LLFirst.findViewById(R.id.menu_openx_first_textview);
                LLFirstText.setText(ixravelNativeAdFirst.getName());
                ImageView LLFirstImg = (ImageView) LLFirst.findViewById(R.id.menu_openx_first_icon);
                Picasso.with(home).load("http://gui.portal.example/images/native_ads/cleaner_icon_small.png").into(LLFirstImg);
                final IxravelNativeAd adFirst = ixravelNativeAdFirst;
                LLFirst.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(adFirst.getUri()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            home.startActivity(intent);
                            adFirst.reportClickEvent();
                            // When the ad URI carries an "id" query parameter, its value is stored
                            // in Home.packageNameToInstall.
                            String appToInstall = Uri.parse(adFirst.getUri()).getQueryParameter("id");
                            if (appToInstall != null && appToInstall.length() > 0) {
                                Home.packageNameToInstall = appToInstall;
                            }
                            menuPopUp.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (ixravelNativeAdSecond != null) {
                ixravelNativeAdSecond.reportImpressionEvent();
                LLSecond.setVisibility(View.VISIBLE);
                TextView LLSecondText = (TextView) LLSecond.findViewById(R.id.menu_openx_second_textview);
                LLSecondText.setText(ixravelNativeAdSecond.getName());
                ImageView LLSecondImg = (ImageView) LLSecond.findViewById(R.id.menu_openx_second_icon);
                Picasso.with(home).load("http://gui.portal.example/images/native_ads/rvpn_icon_small.png").into(LLSecondImg);
                final IxravelNativeAd adSecond = ixravelNativeAdSecond;
                LLSecond.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(adSecond.getUri()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        home.startActivity(intent);
                        adSecond.reportClickEvent();
                        String appToInstall = Uri.parse(adSecond.getUri()).getQueryParameter("id");
                        if (appToInstall != null && appToInstall.length() > 0) {
                            Home.packageNameToInstall = appToInstall;
                        }
                        menuPopUp.dismiss();
                    }
                });
            }
        }
        // Shown below the menu button with no offset; the button then switches to its pressed icon
        // until the popup is dismissed.
        menuPopUp.showAsDropDown(view, 0, 0);
        showMenu.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_menu_pressed));
    }

    /**
     * Handles the tab switcher, request 100. On OK with a "tab" extra, the matching WebView is
     * shown and made current while the other views stop loading and hide; if no view exists yet
     * for that tab, one is built from its saved URL. With a login activity present, OK with a tab
     * and cancel both unlock Home and stamp the session time.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data.getSerializableExtra("tab") != null) {
                Tab tabObj = (Tab) data.getSerializableExtra("tab");
                try {
                    boolean isWebViewPresent = false;
                    for (final NoZoomControllWebView tempWebView : webViewsArray) {
                        if (tempWebView.getId() == tabObj.getWebViewId()) {
                            browser.updateBrowserWebView(tempWebView, false);
                            tempWebView.setVisibility(View.VISIBLE);
                            tempWebView.bringToFront();
                            webView = tempWebView;
                            Fillr.getInstance().trackWebView(webView);
                            // null, empty and about:blank URLs all leave the address bar empty; an
                            // about:blank tab created with a homepage gets the homepage back.
                            if (tempWebView.getUrl() == null) {
                                editUrl.setText("");
                            } else if (tempWebView.getUrl().length() == 0) {
                                editUrl.setText("");
                            } else if (tempWebView.getUrl().equals("about:blank")) {
                                editUrl.setText("");
                                if (tempWebView.getHasHomepage()) {
                                    addHomePage();
                                }
                            } else {
                                editUrl.setText(tempWebView.getUrl());
                            }
                            isWebViewPresent = true;
                            // Also closes a download overlay that was open when the switcher
                            // started.
                            finish(dialoglayout);
                            if (home.getLoginActivity() != null) {
                                home.lock = false;
                                SharedPreferences.Editor editor = home.getSharedPreferences("session_preferences_name", Context.MODE_PRIVATE).edit();
                                editor.putLong("time_name", (new Date()).getTime());
                                editor.commit();
                            }
                            // When the tab has no preview image yet and shows a real page, a
                            // bitmap from the view's drawing cache becomes its preview; the cache
                            // is turned off again afterwards.
                            if (tabObj.getPreviewImagePath() == null && tempWebView.getUrl() != null && !tempWebView.getUrl().equals("about:blank")) {
                                tempWebView.setDrawingCacheEnabled(true);
                                Bitmap d = tempWebView.getDrawingCache(true);
                                if (d != null) {
                                    TabsManager.updateTabContent(home, null, null, d, tabObj.getWebViewId());
                                }
                                tempWebView.setDrawingCacheEnabled(false);
                            }
                        } else {
                            // Background tabs stop loading as they are hidden.
                            tempWebView.stopLoading();
                            tempWebView.setVisibility(View.GONE);
                        }
                    }
                    if (!isWebViewPresent) {
                        editUrl.setText(tabObj.getUrl());
                        addNewWebView(tabObj.getUrl(), tabObj.getWebViewId(), false, true, false);
                        if (home.getLoginActivity() != null) {
                            home.lock = false;
                            SharedPreferences.Editor editor = home.getSharedPreferences("session_preferences_name", Context.MODE_PRIVATE).edit();
                            editor.putLong("time_name", (new Date()).getTime());
                            editor.commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 100  && resultCode == Activity.RESULT_CANCELED
                && home.getLoginActivity() != null) {
            home.lock = false;
            SharedPreferences.Editor editor = home.getSharedPreferences("session_preferences_name", Context.MODE_PRIVATE).edit();
            editor.putLong("time_name", (new Date()).getTime());
            editor.commit();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Non-premium only: finds the first tab whose URL contains the portal address, makes it
     * current, shows its WebView with homepage overlays removed and loads urlToOpen in it; it
     * stops after that first tab, and with no such tab nothing happens.
     */
    public void reloadHomePage(String urlToOpen) {
        if (!DMApplication.isPremium()) {
            for (Tab tabTemp : TabsManager.getTabs()) {
                if (tabTemp.getUrl().toLowerCase().contains(("http://m.portal.example/dpb").toLowerCase())) {
                    TabsManager.setCurrentTabFromId(tabTemp.getWebViewId());
                    for (final NoZoomControllWebView tempWebView : webViewsArray) {
                        if (tempWebView.getId() == tabTemp.getWebViewId()) {
                            browser.updateBrowserWebView(tempWebView, false);
                            removeHomePage();
                            tempWebView.setVisibility(View.VISIBLE);
                            tempWebView.bringToFront();
                            browser.loadUrl(urlToOpen);
                            editUrl.setText(urlToOpen);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Long-press on a link offers to open it here or in a new tab; the new tab goes through the
     * animated addNewWebView path, so the 10-tab limit applies.
     */
    @Override
    public void onLongClickOverLink(final String url)
    {
        final String options[] = new String[] { home.getResources().getString(R.string.open_link),
                home.getResources().getString(R.string.open_in_new_tab) };
        final AlertDialog.Builder openNewTabDialog = new AlertDialog.Builder(home)
        .setTitle(url)
        .setItems(options, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                case 0:
                    browser.loadUrl(url);
                    break;
                case 1:
                    Tracker t = ((DMApplication) home.getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder().setCategory("open_with_dialog").setAction("new_tab").setLabel("" + TabsManager.getTabs().size()).build());
                    addNewWebView(url, -1, true, false, false);
                    break;
                }
            }
        });
        openNewTabDialog.show();
    }

    /**
     * Answers a page's request for a new window: after the same 400 ms shrink as addNewWebView, it
     * allocates the next "webViewIdCounter" id, attaches a new WebView, hands it back through msg,
     * then records an about:blank tab, makes the view current and slides the browser area up.
     */
    @Override
    public void openNewTabFromBrowser(final Message msg) {
        Tracker t = ((DMApplication) home.getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder().setCategory("website").setAction("new_tab").setLabel("" + TabsManager.getTabs().size()).build());
        for (NoZoomControllWebView tempWebView : webViewsArray) {
            if (webView.getId() != tempWebView.getId()) {
                tempWebView.setVisibility(View.GONE);
            }
        }
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(400);
        final TranslateAnimation transAnimationUp = new TranslateAnimation(0, 0, DMApplication.getScreenHeight(), 0);
        transAnimationUp.setDuration(400);
        transAnimationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int webViewIdCounter;
                webViewIdCounter = prefs.getInt("webViewIdCounter", -1);
                if (webViewIdCounter > -1) {
                    webViewIdCounter += 1;
                } else {
                    webViewIdCounter = 1;
                }
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("webViewIdCounter", webViewIdCounter);
                editor.commit();
                NoZoomControllWebView newWebView = new NoZoomControllWebView(home);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.page_progress);
                newWebView.setLayoutParams(layoutParams);
                newWebView.setId(webViewIdCounter);
                browserView.addView(newWebView);
                // msg.obj must be the WebView.WebViewTransport that came with the new-window
                // request; sendToTarget has to follow setWebView so the pending window loads into
                // the new view.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
                transport.setWebView(newWebView);
                msg.sendToTarget();
                TabsManager.addTab(home, "about:blank", "about:blank", true, null, webViewIdCounter);
                tabsCounter.setText("" + TabsManager.getTabs().size());
                webView = newWebView;
                Fillr.getInstance().trackWebView(webView);
                webViewsArray.add(newWebView);

                browser.updateBrowserWebView(webView, true);
                browserView.startAnimation(transAnimationUp);
            }
        });

        webView.startAnimation(scale);
    }

    /**
     * True only when an active network exists and reports itself both available and connected;
     * addNewWebView skips loading when this is false.
     */
    private boolean connectedToNetwork() {
        ConnectivityManager connectivityManager =  (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo!=null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Replaces the buy buttons with a coloured banner button promoting packagename; buttoncolor
     * goes to Color.parseColor, which throws IllegalArgumentException for an unparsable colour,
     * and the buy buttons become INVISIBLE, so they still take up their space.
     */
    @Override
    public void showAppsBanner(final String packagename, String buttontext, String buttoncolor) {
        bannerButton.setBackgroundColor(Color.parseColor(buttoncolor));
        bannerButton.setText(buttontext);
        bannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker t = ((DMApplication) home.getApplication()).getTracker();
                t.send((new HitBuilders.EventBuilder()).setCategory("browser").setAction("browser_ads_button").setLabel(packagename).build());
                Home.showOtherMindgeekApp(home, packagename, "browser_banner_button");
            }
        });
        bannerLinearLayout.setVisibility(View.VISIBLE);
        mBuyButton.setVisibility(View.INVISIBLE);
        mSubscribeButton.setVisibility(View.INVISIBLE);
        vpnBuyButton.setVisibility(View.INVISIBLE);
        vpnSubscribeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts two independent native-ad loads, one per menu row, with zone ids parsed from string
     * resources, where a non-numeric resource throws NumberFormatException. Each callback
     * overwrites its field: a loaded ad replaces the old one and a failure sets it to null, which
     * hides that row the next time the menu opens.
     */
    public void loadOpenXNativeAds() {
        IxravelNativeAdsLoader ixravelNativeAdsLoaderFirst = IxravelNativeAdsLoader.with(home);
        ixravelNativeAdsLoaderFirst.setZoneId(Integer.parseInt(getResources().getString(R.string.openx_native_menu_1)));
        ixravelNativeAdsLoaderFirst.setListener(new IxravelNativeAdListener()
        {
            @Override
            public void onAdLoaded(IxravelNativeAd ixravelNativeAd) {
                ixravelNativeAdFirst = ixravelNativeAd;
            }

            @Override
            public void onAdFailedToLoad(Exception e) {
                ixravelNativeAdFirst = null;
            }
        });
        ixravelNativeAdsLoaderFirst.load();

        IxravelNativeAdsLoader ixravelNativeAdsLoaderSecond = IxravelNativeAdsLoader.with(home);
        ixravelNativeAdsLoaderSecond.setZoneId(Integer.parseInt(getResources().getString(R.string.openx_native_menu_2)));
        ixravelNativeAdsLoaderSecond.setListener(new IxravelNativeAdListener()
        {
            @Override
            public void onAdLoaded(IxravelNativeAd ixravelNativeAd) {
                ixravelNativeAdSecond = ixravelNativeAd;
            }

            @Override
            public void onAdFailedToLoad(Exception e) {
                ixravelNativeAdSecond = null;
            }
        });
        ixravelNativeAdsLoaderSecond.load();
    }

    /**
     * Non-premium only: removes Homepage children from browserView, clearing each one's ad before
     * it is removed.
     */
    @Override
    public void removeHomePage()
    {
        if (!DMApplication.isPremium())
        {
            for (int i = 0; i < browserView.getChildCount(); i++)
            {
                View v = browserView.getChildAt(i);
                if (v instanceof Homepage)
                {
                    ((Homepage) v).clearAd();
                    browserView.removeView(v);
                }
            }
        }
    }

    /**
     * Non-premium only: adds a Homepage bound to the current webView on top of browserView, and
     * sets Homepage's static events listener to browser.getBrowserEvents().
     */
    @Override
    public void addHomePage() {
        if (!DMApplication.isPremium())
        {
            Homepage hp = new Homepage(home, this.webView);
            Homepage.setBrowserEventsListener(browser.getBrowserEvents());
            browserView.addView(hp);
        }
     }

}
