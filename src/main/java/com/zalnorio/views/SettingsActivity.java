/*
 * Shows and edits the app's settings, which are kept in the "dm_preferences" shared preferences.
 * onCreate binds the views, loads each one's state from preferences, and takes a snapshot of seven
 * checkbox states and the download count. It also decides which purchase and promo buttons to
 * show, based on premium status and remote boolean flags read through GTMUtils. The click
 * handlers, which each take a View, write every change to preferences at once with commit and
 * usually show a toast. onStop compares the snapshot with the current states and sends one
 * analytics event per changed setting. The passcode lock is turned on and off only through
 * activities that return a result, and onActivityResult writes that result back.
 */
package com.zalnorio.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.browser.Browser;
import com.zalnorio.utils.GTMUtils;
import com.zalnorio.utils.SessionActivity;
import com.zalnorio.utils.Storage;
import com.zalnorio.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This create the settings view.
 */

public class SettingsActivity extends SessionActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  private CheckBox privateMode;
  private CheckBox largeFilesOnWifi;
  private Button simultaneousDownloads;
  private CheckBox portraitLock;
  private CheckBox vibrate;
  private CheckBox notifications;
  /**
   * States of the tracked checkboxes read in onStop, in the same order as valuesBefores: private
   * mode, desktop site, phone site, large files on wifi, notifications, portrait lock, vibrate.
   * The passcode lock is not tracked here.
   */
  private boolean[] valuesNows;
  private CheckBox passcodeLock;

  /**
   * Snapshot taken in onCreate once the checkboxes hold their stored values. The index order must
   * match valuesNows, because onStop compares the two arrays slot by slot.
   */
  private boolean[] valuesBefores;
  private TextView storageOption;
  /**
   * Stored download count as read in onCreate, with a default of 4 when the key is absent.
   */
  private int simultaneousDownloadsValueBefore;
  /**
   * Stays 0 until the download dialog stores a value, so onStop can tell an untouched setting from
   * a chosen one.
   */
  private int simultaneousDownloadsValuenow;

  /**
   * Marks the check-passcode-to-disable request, so it is told apart from request code 1, which is
   * used to set a passcode.
   */
  private static final int CHECK_PASSCODE_REQUEST = 2;

  public static final String tag = "Settings";

  private SharedPreferences prefs;

  /**
   * Intent extra key. The value "passcode" makes onCreate start passcode setup straight away.
   */
  public static final String ACTION = "action";

  private Button searchEngineButton;

  private CheckBox requestDesktopSite;
  private CheckBox requestPhoneSite;

  /**
   * Holds the buy, subscribe and two promo buttons. The whole group is shown or hidden at the end
   * of onCreate.
   */
  private ViewGroup mBuyLayout;
  private TextView mBuyButton, mSubscribeButton;
  private TextView vpnBuyButton, vpnSubscribeButton;

  private RelativeLayout passcodeLayout;

  private RelativeLayout applockLayout;

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Only the net change during this activity's life is reported. For example, switching private
   * mode on and off again sends nothing.
   */
  @Override
  protected void onStop() {

    // Must list the checkboxes in the same order as valuesBefores, or the events below would be
    // sent under the wrong action names.
    valuesNows = new boolean[]{privateMode.isChecked(), requestDesktopSite.isChecked(), requestPhoneSite.isChecked(), largeFilesOnWifi.isChecked(),
        notifications.isChecked(), portraitLock.isChecked(), vibrate.isChecked()};

    // The label is the current checked state as text. For example, if private mode was off in
    // onCreate and is on now, this sends action "private_mode" with label "true".
    if (valuesBefores[0] != valuesNows[0]) {
      Tracker tracker = ((DMApplication) getApplication()).getTracker();
      tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("private_mode")
          .setLabel("" + privateMode.isChecked()).build());
    }

    if (valuesBefores[1] != valuesNows[1]) {
      Tracker tracker = ((DMApplication) getApplication()).getTracker();
      tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("force_desktop")
          .setLabel("" + requestDesktopSite.isChecked()).build());
    }

    if (valuesBefores[2] != valuesNows[2]) {
      Tracker tracker = ((DMApplication) getApplication()).getTracker();
      tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("force_mobile")
          .setLabel("" + requestPhoneSite.isChecked()).build());
    }

    if (valuesBefores[3] != valuesNows[3]) {
      Tracker tracker = ((DMApplication) getApplication()).getTracker();
      tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("large_files_on_wifi")
          .setLabel("" + largeFilesOnWifi.isChecked()).build());
    }

    if (valuesBefores[4] != valuesNows[4]) {
      Tracker tracker = ((DMApplication) getApplication()).getTracker();
      tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("notifications")
          .setLabel("" + notifications.isChecked()).build());
    }

    if (valuesBefores[5] != valuesNows[5]) {
      Tracker tracker = ((DMApplication) getApplication()).getTracker();
      tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("portrait_lock")
          .setLabel("" + portraitLock.isChecked()).build());
    }

    if (valuesBefores[6] != valuesNows[6]) {
      Tracker tracker = ((DMApplication) getApplication()).getTracker();
      tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("vibrate")
          .setLabel("" + vibrate.isChecked()).build());
    }

    // The value > 0 check skips the case where the dialog was never used. For example, a stored 4
    // changed to 6 sends label "6", while choosing 4 again sends nothing.
    if (simultaneousDownloadsValueBefore != simultaneousDownloadsValuenow && simultaneousDownloadsValuenow > 0) {
      Tracker tracker = ((DMApplication) getApplication()).getTracker();
      tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("simultaneous_downloads")
          .setLabel("" + simultaneousDownloadsValuenow).build());
    }

    Log.i("onStop", "onStop");
    super.onStop();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Records a screen view under the name "Settings" before the layout is built.
    Tracker tracker = ((DMApplication) getApplication()).getTracker();
    tracker.setScreenName(tag);
    tracker.send(new HitBuilders.AppViewBuilder().build());

    setContentView(R.layout.settings_activity);
    privateMode = (CheckBox) findViewById(R.id.privateMode);
    // This checkbox stores "request_desktop_site" even though its view id is forceMobile.
    requestDesktopSite = (CheckBox) findViewById(R.id.forceMobile);
    requestPhoneSite = (CheckBox) findViewById(R.id.forcePhoneVersion);
    largeFilesOnWifi = (CheckBox) findViewById(R.id.largeFilesOnWifi);
    passcodeLock = (CheckBox) findViewById(R.id.passcodeLock);
    vibrate = (CheckBox) findViewById(R.id.vibrate);
    notifications = (CheckBox) findViewById(R.id.notifications);
    portraitLock = (CheckBox) findViewById(R.id.portraitLock);
    simultaneousDownloads = (Button) findViewById(R.id.simultaneousDownloads);
    searchEngineButton = (Button) findViewById(R.id.searchEngineButton);

    mBuyLayout = (ViewGroup) findViewById(R.id.buy_linearlayout);
    // The four purchase buttons are looked up inside mBuyLayout rather than the whole window.
    mBuyButton = (TextView) mBuyLayout.findViewById(R.id.buy_button);
    mSubscribeButton = (TextView) mBuyLayout.findViewById(R.id.subs_button);
    vpnBuyButton = (TextView) mBuyLayout.findViewById(R.id.buy_vpn_button);
    vpnSubscribeButton = (TextView) mBuyLayout.findViewById(R.id.subs_vpn_button);
    // INVISIBLE keeps the promo buttons' space in the layout. The promo branches below may make
    // them visible and resize them.
    vpnBuyButton.setVisibility(View.INVISIBLE);
    vpnSubscribeButton.setVisibility(View.INVISIBLE);

    passcodeLayout = (RelativeLayout) findViewById(R.id.passcode_layout);
    passcodeLayout.setOnClickListener(new View.OnClickListener() {

      // prefs is assigned further down in onCreate, but it is read only when this row is tapped,
      // by which point it is set.
      public void onClick(View v) {
        Log.i("SettingsActivity", "passcodeLayout click");

        Tracker tracker = ((DMApplication) getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("passcode").setLabel("click").build());


        // When a lock is already on, the tap opens the existing lock screen instead of the setter.
        if (prefs.getBoolean("passcodeLock", false)) {
          Intent intent = new Intent(getApplicationContext(), PasscodeHexlockStandard.class);
          startActivity(intent);
        } else {
          // The promo flag is picked by premium status: non-premium users are checked against one
          // remote key, premium users against the other.
          if ((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("HexLock_SettingsPromo_isActive"))
              || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("HexLock_SettingsPromo_isActive_Premium"))) {

            // The setter is launched with request code 1 only if the other app's package is
            // installed; otherwise a promo screen is shown with no result expected.
            if (Home.appInstalled(getApplicationContext(), "com.ixravel.hexlock")) {
              Intent intentPasscode = new Intent(getApplicationContext(), PasscodeSetterActivity.class);
              intentPasscode.putExtra("passcodeLock", passcodeLock.isChecked());
              startActivityForResult(intentPasscode, 1);
            } else {
              Intent intent = new Intent(getApplicationContext(), PasscodeHexlockPromo.class);
              startActivity(intent);
            }

          } else {
            // With no promo active, the setter is opened directly, and its result comes back to
            // onActivityResult.
            Intent intentPasscode = new Intent(getApplicationContext(), PasscodeSetterActivity.class);
            intentPasscode.putExtra("passcodeLock", passcodeLock.isChecked());
            startActivityForResult(intentPasscode, 1);
          }
        }

      }
    });

    // The change listener is registered here, but onSharedPreferenceChanged is empty, so it has no
    // effect.
    prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);
    prefs.registerOnSharedPreferenceChangeListener(this);
    privateMode.setChecked(prefs.getBoolean("privateMode", false));
    // A missing count defaults to 4, which also becomes the "before" value reported against in
    // onStop.
    int sml = prefs.getInt("simultaneousDownloads", 4);
    simultaneousDownloadsValueBefore = sml;
    simultaneousDownloads.setText(sml + "");
    requestDesktopSite.setChecked(prefs.getBoolean("request_desktop_site", false));
    requestPhoneSite.setChecked(prefs.getBoolean("request_phone_site", false));
    largeFilesOnWifi.setChecked(prefs.getBoolean("largeFilesOnWifi", false));
    notifications.setChecked(prefs.getBoolean("notifications", false));
    portraitLock.setChecked(prefs.getBoolean("portrait_lock", false));
    // Vibrate defaults to on; every other checkbox defaults to off.
    vibrate.setChecked(prefs.getBoolean("vibrate", true));
    passcodeLock.setChecked(prefs.getBoolean("passcodeLock", false));

    // Taken after all the setChecked calls, so the snapshot reflects the stored values rather than
    // the layout defaults.
    valuesBefores = new boolean[]{privateMode.isChecked(), requestDesktopSite.isChecked(), requestPhoneSite.isChecked(), largeFilesOnWifi.isChecked(),
        notifications.isChecked(), portraitLock.isChecked(), vibrate.isChecked()};

    storageOption = (TextView) this.findViewById(R.id.storageOption);
    // The stored value, 1 by default, is used directly as an index into the storagetype array.
    storageOption.setText(getResources().getTextArray(R.array.storagetype)[prefs.getInt("storage_option", 1)]);

    CharSequence[] items;

    int currentSearchEngineIndex = prefs.getInt("search_engine_name", 0);

    // The stored index is a position in the whole engine array. An index past its end is reset
    // to 0 and saved, so the lookup at the button text stays in range.
    if ((GTMUtils.getBooleanValueFromKey("Mirmay_SearchEngine_isActive") == false) && (currentSearchEngineIndex > 5)) {

      currentSearchEngineIndex = 0;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("search_engine_name", currentSearchEngineIndex);
      editor.commit();
    }

    items = getResources().getTextArray(R.array.search_engines_names);
    ArrayList<String> arrayItems = new ArrayList<String>();
    for (int i = 0; i < items.length; i++) {
      arrayItems.add((String) items[i]);
    }

    // The first engine name is kept only when the remote flag exists and is true. If the flag is
    // missing or false, the list starts at the second entry, and a stored index is moved back by
    // one to name the same engine.
    try {
      if (GTMUtils.existValueForKey("Mirmay_SearchEngine_isActive")) {
        if (GTMUtils.getBooleanValueFromKey("Mirmay_SearchEngine_isActive") == false) {
          arrayItems.clear();
          for (int i = 1; i < items.length; i++)
            arrayItems.add((String) items[i]);
        }
      } else {
        arrayItems.clear();
        for (int i = 1; i < items.length; i++)
          arrayItems.add((String) items[i]);
      }

    } catch (Exception e) {
      // If GTMUtils throws, the list may be left unfiltered or only partly rebuilt, and the code
      // carries on with it.
      e.printStackTrace();
    }

    // Worked example: when the first entry is dropped, finalItems is one shorter than items, so
    // the offset is 1. A stored 3 then shows finalItems[2], which is items[3], and a stored 0
    // shows finalItems[0], which is items[1].
    final CharSequence[] finalItems = arrayItems.toArray(new CharSequence[arrayItems.size()]);

    // The left-out first engine falls back to the first one listed.
    searchEngineButton.setText(finalItems[Math.max(0, currentSearchEngineIndex - (items.length - finalItems.length))]);

    if (getIntent().getExtras() != null) {
      String action = getIntent().getExtras().getString(ACTION);
      // Ticks the box and then calls the handler. Because the box is checked, the handler starts
      // the setter and unticks it until the result arrives.
      if (action != null && action.equals("passcode")) {
        passcodeLock.setChecked(true);
        this.passcodeLock(passcodeLock);
      }
    }

    // on a phone, hide the option of requestPhoneSite

    if (isTablet(getApplicationContext()) == false) {
      findViewById(R.id.requestPhoneVersionLinearLayout).setVisibility(View.GONE);
    }

    // The desktop and phone options hide each other: a stored desktop choice hides the phone row,
    // and a stored phone choice hides the desktop row.
    if (prefs.getBoolean("request_desktop_site", false)) {
      findViewById(R.id.requestPhoneVersionLinearLayout).setVisibility(View.GONE);
    }
    if (prefs.getBoolean("request_phone_site", false)) {
      findViewById(R.id.requestDesktopVersionLinearLayout).setVisibility(View.GONE);
    }

    View.OnClickListener mBuyListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Records "settings" as the purchase source, committed before the activity finishes.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("purchase_source", "settings");
        edit.commit();

        // Only the analytics action differs between the buy and subscribe buttons; everything
        // after this is shared.
        if (v.getId() == R.id.buy_button) {
          Tracker tracker = ((DMApplication) getApplication()).getTracker();
          tracker.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_settings").setLabel("click").build());
        } else if (v.getId() == R.id.subs_button) {
          Tracker tracker = ((DMApplication) getApplication()).getTracker();
          tracker.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_subscription_settings").setLabel("click").build());
        }

        // Sets Home's static flag, which onPause also sets on every pause.
        Home.isAdShowenNewLogic = true;

        // Ends this screen with result code 41414 for the activity that started it.
        setResult(41414);
        SettingsActivity.this.finish();
      }
    };

    mBuyButton.setOnClickListener(mBuyListener);
    mSubscribeButton.setOnClickListener(mBuyListener);

    // Both promo buttons send the same event and open the other app's entry through Home. Only the
    // source label passed differs.
    vpnBuyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Tracker tracker = ((DMApplication) getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_settings").setLabel("rocket_vpn_app").build());
        Home.showOtherMindgeekApp(getApplication(), "com.ixravel.rocketvpn", "buy_button_settings");
      }
    });
    vpnSubscribeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Tracker tracker = ((DMApplication) getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory("ads").setAction("go_premium_settings").setLabel("rocket_vpn_app").build());
        Home.showOtherMindgeekApp(getApplication(), "com.ixravel.rocketvpn", "subs_button_settings");
      }
    });

    // The purchase block appears only for non-premium users when its remote flag is on.
    // upgrade_choices_mode picks the layout, defaulting to 800.
    if (!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("IAP_SettingsButton_isActive")) {
      mBuyLayout.setVisibility(View.VISIBLE);
      mBuyButton.setEnabled(true);
      mSubscribeButton.setEnabled(true);
      vpnBuyButton.setEnabled(true);
      vpnSubscribeButton.setEnabled(true);

      switch (prefs.getInt("upgrade_choices_mode", 800))
      {
        // Promo rule used in all three modes: the flag is on and the package is not installed, or
        // the flag for installed apps is on. Widths are cut by int casts; a 1080-pixel screen
        // gives 324 for the promo button and 712 (from 712.8) for the main one.
        case 800:
          // Only show buy button
          mBuyButton.setVisibility(View.VISIBLE);
          mSubscribeButton.setVisibility(View.GONE);
          if ((GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_SettingsPromo_isActive") && !Home.appInstalled(this, "com.ixravel.rocketvpn"))
              || (GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_SettingsPromo_isActive_ifAppInstalled"))) {
            vpnBuyButton.setVisibility(View.VISIBLE);
            vpnSubscribeButton.setVisibility(View.INVISIBLE);
            vpnBuyButton.getLayoutParams().width = (int) (DMApplication.getScreenWidth() * 0.3);
            mBuyButton.getLayoutParams().width = (int) (DMApplication.getScreenWidth() * 0.66);
          }
          break;

        // Mirrors mode 800 with the subscribe pair: the promo subscribe button takes 30% of the
        // screen width and the main subscribe button 66%.
        case 801:
          // Only show Subscribe button
          mBuyButton.setVisibility(View.GONE);
          mSubscribeButton.setVisibility(View.VISIBLE);
          if ((GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_SettingsPromo_isActive") && !Home.appInstalled(this, "com.ixravel.rocketvpn"))
              || (GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_SettingsPromo_isActive_ifAppInstalled"))) {

            vpnSubscribeButton.setVisibility(View.VISIBLE);
            vpnBuyButton.setVisibility(View.INVISIBLE);
            vpnSubscribeButton.getLayoutParams().width = (int) (DMApplication.getScreenWidth() * 0.3);
            mSubscribeButton.getLayoutParams().width = (int) (DMApplication.getScreenWidth() * 0.66);
          }


          break;
        // Shows both main buttons. When the promo rule holds, each row gets a 30/66 width split.
        case 802:
          // Show both buttons

          mBuyButton.setVisibility(View.VISIBLE);
          mSubscribeButton.setVisibility(View.VISIBLE);

          if ((GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_SettingsPromo_isActive") && !Home.appInstalled(this, "com.ixravel.rocketvpn"))
              || (GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_SettingsPromo_isActive_ifAppInstalled"))) {
            vpnBuyButton.setVisibility(View.VISIBLE);
            vpnSubscribeButton.setVisibility(View.VISIBLE);
            vpnBuyButton.getLayoutParams().width = (int) (DMApplication.getScreenWidth() * 0.3);
            mBuyButton.getLayoutParams().width = (int) (DMApplication.getScreenWidth() * 0.66);

            vpnSubscribeButton.getLayoutParams().width = (int) (DMApplication.getScreenWidth() * 0.3);
            mSubscribeButton.getLayoutParams().width = (int) (DMApplication.getScreenWidth() * 0.66);
          }
          break;
        // Any other mode leaves the buttons as the layout and the earlier calls set them; the
        // promo pair stays INVISIBLE.
        default:
          break;
      }
    } else if (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_SettingsPromo_isActive_Premium") && !Home
        .appInstalled(this, "com.ixravel.rocketvpn")) {
      // show just rocket vpn button

      mBuyLayout.setVisibility(View.VISIBLE);
      // Premium users see only the promo buy button, stretched to the full screen width.
      mBuyButton.setVisibility(View.GONE);
      mSubscribeButton.setVisibility(View.GONE);
      vpnBuyButton.setVisibility(View.VISIBLE);
      vpnSubscribeButton.setVisibility(View.GONE);
      vpnBuyButton.getLayoutParams().width = (int) (DMApplication.getScreenWidth());
    } else {
      // In every other case the whole purchase group is hidden.
      mBuyLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Back control in the layout; behaves the same as the system back key.
   */
  public void back(View v) {
    onBackPressed();
  }

  /**
   * Runs after every return from the passcode screens, so the checkbox and login activity follow
   * the stored flag. Both are set before super.onResume is called.
   */
  @Override
  protected void onResume() {

    passcodeLock.setChecked(prefs.getBoolean("passcodeLock", false));
    if (prefs.getBoolean("passcodeLock", false)) {
      // A lock that is on installs CheckPasscodeActivity as this session's login screen; null
      // removes it.
      setLoginActivity(new CheckPasscodeActivity());
    } else {
      setLoginActivity(null);
    }

    super.onResume();
  }

  public void clearCache(View view) {
    Log.i("Settings", "clearCache");
    // Deletes the two WebView database files. The toast appears only if no exception is thrown,
    // but the analytics event below is sent either way.
    try {
      deleteDatabase("webview.db");
      deleteDatabase("webviewCache.db");
      Toast.makeText(getApplicationContext(), R.string.cache_successfully_cleared, Toast.LENGTH_SHORT).show();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Tracker tracker = ((DMApplication) getApplication()).getTracker();
    tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("clear_cache").setLabel("clear_cache").build());
  }

  public void clearCookies(View view) {
    Log.i("Settings", "clearCookies");
    try {
      // createInstance must be called before CookieSyncManager.getInstance, which throws if no
      // instance exists.
      CookieSyncManager.createInstance(this);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeAllCookie();
      CookieSyncManager.getInstance().sync();
      // The "clearWebViewsCookies" broadcast lets receivers elsewhere in the app react to the
      // cleared cookies.
      sendBroadcast(new Intent("clearWebViewsCookies"));
      Toast.makeText(getApplicationContext(), R.string.cookies_successfully_cleared, Toast.LENGTH_SHORT).show();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Tracker tracker = ((DMApplication) getApplication()).getTracker();
    tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("clear_cookies").setLabel("clear_cookies").build());
  }

  public boolean isTablet(Context context) {
    // Large and extra-large screens count as tablets.
    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
    // Small and normal screen sizes both return false.
    return (xlarge || large);
  }

  public void clearBrowsingHistory(View view) {
    // Empties Browser's shared history. Unlike the other clear actions, this sends no analytics
    // event.
    Browser.getHistory().clear();
    Toast.makeText(getApplicationContext(), R.string.browsing_history_successfully_cleared, Toast.LENGTH_SHORT).show();
  }

  public void privateMode(View view) {
    Log.i("Settings", "privateMode");
    SharedPreferences.Editor editor = prefs.edit();
    // The write is committed before the log line reads it back, so the log shows the stored value.
    editor.putBoolean("privateMode", privateMode.isChecked());
    editor.commit();
    Log.i("Settings", "checked:" + prefs.getBoolean("privateMode", false));
    // Turning private mode off removes all cookies from the shared CookieManager. Unlike
    // clearCookies, no broadcast is sent.
    if (privateMode.isChecked() == false) {
      Toast.makeText(getApplicationContext(), R.string.private_mode_off, Toast.LENGTH_SHORT).show();

      try {
        Log.i("Settings", "Incognito mode try to remove saved cookies");
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {

      // Turning it on only shows an explanatory dialog; dismissing it changes nothing.
      AlertDialog alertDialog = new AlertDialog.Builder(this).create();
      alertDialog.setTitle(getResources().getString(R.string.private_mode_on_title));
      alertDialog.setMessage(getResources().getString(R.string.private_mode_on));
      alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      alertDialog.show();
    }
  }

  /**
   * Stores the desktop-site choice. The phone row is toggled only on tablets, because onCreate has
   * already hidden it on phones.
   */
  public void forceMobile(View v) {

    SharedPreferences.Editor editor = prefs.edit();
    boolean checked = requestDesktopSite.isChecked();
    editor.putBoolean("request_desktop_site", checked);
    editor.commit();
    Toast.makeText(getApplicationContext(), R.string.request_desktop_site_successfully_updated, Toast.LENGTH_SHORT).show();

    // if this is a tablet, we need to handle the visibility

    if (isTablet(getApplicationContext())) {
      if (checked) {
        findViewById(R.id.requestPhoneVersionLinearLayout).setVisibility(View.GONE);
      } else {
        findViewById(R.id.requestPhoneVersionLinearLayout).setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Toggles the desktop row on every device size, since that row is never hidden by screen size.
   */
  public void requestPhoneVersion(View v) {
    SharedPreferences.Editor editor = prefs.edit();
    boolean checked = requestPhoneSite.isChecked();
    editor.putBoolean("request_phone_site", checked);
    editor.commit();
    Toast.makeText(getApplicationContext(), R.string.request_phone_site_successfully_updated, Toast.LENGTH_SHORT).show();
    if (checked) {
      findViewById(R.id.requestDesktopVersionLinearLayout).setVisibility(View.GONE);
    } else {
      findViewById(R.id.requestDesktopVersionLinearLayout).setVisibility(View.VISIBLE);
    }

  }

  public void simultaneousDownloads(View view) {
    Log.i("Settings", "simultaneousDownloads");
    // Dialog positions are 0-based, so position 4 is the value "5".
    final CharSequence[] items = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getResources().getString(R.string.settings_simultaneous_downloads));
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, final int item) {
        // Values of 5 and above need confirmation. For example, tapping "7" gives item 6, and
        // setSimultaneous(6) stores 7 only after the confirm button is pressed.
        if (item >= 4) {
          Utils.createConfirmDialog(SettingsActivity.this, getString(R.string.settings_for_optimal_performance), getString(R.string.settings_warning), getString(R.string.settings_set_to)
              + String.valueOf(items[item]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              setSimultaneous(item);
            }
          }, getString(R.string.cancel), null);
        } else {
          setSimultaneous(item);
        }
      }

      // Parses the label to get the count, then updates both the stored value and
      // simultaneousDownloadsValuenow for onStop's report.
      private void setSimultaneous(int item) {
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.settings_simultaneous_downloads) + " " + String.valueOf(items[item]) + getResources().getString(R.string.settings_successfully_updated),
            Toast.LENGTH_SHORT).show();
        simultaneousDownloads.setText(items[item]);
        SharedPreferences.Editor editor = prefs.edit();
        int sml = Integer.parseInt(items[item].toString());
        simultaneousDownloadsValuenow = sml;
        editor.putInt("simultaneousDownloads", sml);
        editor.commit();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Like the handlers below, this copies the checkbox's current state to its key and shows a
   * toast, with no other side effect.
   */
  public void largeFilesOnWifi(View view) {
    Log.i("Settings", "largeFilesOnWifi");
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("largeFilesOnWifi", largeFilesOnWifi.isChecked());
    editor.commit();
    Toast.makeText(getApplicationContext(), R.string.large_files_on_wifi_only_successfully_updated, Toast.LENGTH_SHORT).show();
  }

  public void vibrate(View view) {
    Log.i("Settings", "vibrate");
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("vibrate", vibrate.isChecked());
    editor.commit();
    Toast.makeText(getApplicationContext(), R.string.vibrate_successfully_updated, Toast.LENGTH_SHORT).show();
  }

  public void notifications(View view) {
    Log.i("Settings", "notifications");
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("notifications", notifications.isChecked());
    editor.commit();
    Toast.makeText(getApplicationContext(), R.string.notifications_successfully_updated, Toast.LENGTH_SHORT).show();
  }

  /**
   * Stored under "portrait_lock", the key onCreate reads.
   */
  public void portraitLock(View view) {
    Log.i("Settings", "notifications");
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("portrait_lock", portraitLock.isChecked());
    editor.commit();
    Toast.makeText(getApplicationContext(), R.string.portrait_lock_successfully_updated, Toast.LENGTH_SHORT).show();
  }

  /**
   * By the time this runs, the click has already flipped the checkbox, so a checked box means the
   * user wants the lock on.
   */
  public void passcodeLock(View view) {
    Log.i("Settings", "passcodeLock");

    if (passcodeLock.isChecked()) {
      Intent intentPasscode = new Intent(getApplicationContext(), PasscodeSetterActivity.class);
      intentPasscode.putExtra("passcodeLock", passcodeLock.isChecked());
      startActivityForResult(intentPasscode, 1);
      // The box is unticked again until onActivityResult confirms that a passcode was set.
      passcodeLock.setChecked(false);
    } else {
      // Re-ticks the box and asks for the current passcode, which can be cancelled, before the
      // lock is turned off.
      passcodeLock.setChecked(true);
      Intent intentPasscode = new Intent(getApplicationContext(), CheckPasscodeActivity.class);
      intentPasscode.putExtra("cancelable", true);
      startActivityForResult(intentPasscode, CHECK_PASSCODE_REQUEST);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i("Settings", "onActivityResult");
    // Any returned result carrying both "passcode" and "protectedPasscode" enables both locks and
    // sets security_mode to 1, whatever its requestCode. A CHECK_PASSCODE_REQUEST answered OK and
    // not cancelled turns both locks off.
    if (data != null && data.getExtras() != null && data.getExtras().containsKey("passcode") && data.getExtras().containsKey("protectedPasscode")) {
      // Both keys are known to be present, so these are the values returned by the setter.
      int passcode = data.getExtras().getInt("passcode");
      int protectedPasscode = data.getExtras().getInt("protectedPasscode");
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("passcodeLockValue", passcode);
      editor.putInt("protectedFolderPasscodeLockValue", protectedPasscode);
      editor.putBoolean("passcodeLock", true);
      editor.putBoolean("protectedFolderPasscodeLock", true);
      editor.putInt("security_mode", 1);
      editor.commit();
      Log.e("Alex", "Passcode lock added ...");
      passcodeLock.setChecked(true);
      Log.i("Settings", "passcode set");
      Log.i("Settings", "protected passcode set");
      Toast.makeText(getApplicationContext(), R.string.passcode_lock_successfully_enabled, Toast.LENGTH_SHORT).show();
    } else if (requestCode == CHECK_PASSCODE_REQUEST && resultCode == RESULT_OK && !data.getBooleanExtra("cancel", false)) {
      // Only the two lock flags are cleared; the stored passcode values and security_mode are
      // kept.
      prefs.edit().putBoolean("passcodeLock", false).putBoolean("protectedFolderPasscodeLock", false).commit();
      passcodeLock.setChecked(false);
      Toast.makeText(getApplicationContext(), R.string.passcode_lock_successfully_disabled, Toast.LENGTH_SHORT).show();
    }
  }

  public void chooseStorage(View view) {
    Log.i("Settings", "chooseStorage");
    // These are storage names filtered by Storage, so positions in this list can differ from
    // positions in storagetype.
    final CharSequence[] items = Storage.getStorageOptions(SettingsActivity.this);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.choose_a_storage);
    builder.setItems(items, new DialogInterface.OnClickListener() {
      // item is the position in Storage.getStorageOptions, which skips missing storages; the
      // storage_option stored is the entry's index in the storagetype array (Storage's constants).
      public void onClick(DialogInterface dialog, int item) {
        Toast.makeText(
            getApplicationContext(),
            getResources().getString(R.string.settings_storage_option) + String.valueOf(items[item]) + getResources().getString(R.string.settings_successfully_updated),
            Toast.LENGTH_SHORT).show();
        storageOption.setText(items[item]);
        SharedPreferences.Editor editor = prefs.edit();
        // Worked example: if the options list starts at storagetype[1] and the user taps position
        // 0, the stored value is 1, which onCreate later uses to label the row.
        editor.putInt("storage_option", Arrays.asList(getResources().getStringArray(R.array.storagetype)).indexOf(items[item]));
        editor.commit();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();

  }

  /**
   * The filtering must match onCreate exactly. The saved index is the chosen engine's position in
   * the whole array, so it names the same engine whichever way the remote flag later goes.
   */
  public void chooseSearchEngines(View view) {

    // Builds the same filtered list as onCreate, so dialog positions line up with the button text.
    CharSequence[] items = getResources().getTextArray(R.array.search_engines_names);
    ArrayList<String> arrayItems = new ArrayList<String>();
    for (int i = 0; i < items.length; i++) {
      arrayItems.add((String) items[i]);
    }

    try {
      if (GTMUtils.existValueForKey("Mirmay_SearchEngine_isActive")) {
        if (GTMUtils.getBooleanValueFromKey("Mirmay_SearchEngine_isActive") == false) {
          arrayItems.clear();
          for (int i = 1; i < items.length; i++)
            arrayItems.add((String) items[i]);
        }
      } else {
        arrayItems.clear();
        for (int i = 1; i < items.length; i++)
          arrayItems.add((String) items[i]);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    final CharSequence[] finalItems = arrayItems.toArray(new CharSequence[arrayItems.size()]);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.choose_search_engine);
    builder.setItems(finalItems, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        Toast.makeText(
            getApplicationContext(),
            getResources().getString(R.string.setting_search_engine) + " " + String.valueOf(finalItems[item]) + getResources().getString(R.string.settings_successfully_updated),
            Toast.LENGTH_SHORT).show();
        searchEngineButton.setText(finalItems[item]);
        // Worked example: with the first entry dropped, the offset items.length -
        // finalItems.length is 1, so tapping position 0 saves 1.
        SharedPreferences.Editor editor = prefs.edit();
        // The position in the whole array is saved, and the "updateSearchEngine" broadcast tells
        // listeners to re-read it.
        editor.putInt("search_engine_name", item + items.length - finalItems.length);
        editor.commit();
        sendBroadcast(new Intent("updateSearchEngine"));

        Tracker tracker = ((DMApplication) getApplication()).getTracker();
        // The label is the engine's display name rather than its index.
        tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("search_engine").setLabel("" + String.valueOf(finalItems[item])).build());
      }
    });
    AlertDialog alert = builder.create();
    alert.show();

  }

  /**
   * Called for every change in dm_preferences, since onCreate registers it, but it does nothing.
   */
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
  }

  @Override
  public void onPause() {
    super.onPause();
    // Runs after super.onPause on every pause, including when the screen is left for passcode or
    // purchase flows.
    Home.isAdShowenNewLogic = true;
  }

  /**
   * Sends a click event, then opens the lock app's entry through Home with the source label
   * "settings".
   */
  public void applockEnable(View view) {
    Tracker tracker = ((DMApplication) getApplication()).getTracker();
    tracker.send(new HitBuilders.EventBuilder().setCategory("settings").setAction("hexlock_app").setLabel("click").build());
    Home.showOtherMindgeekApp(this, "com.ixravel.hexlock", "settings");
  }

}
