package com.zalnorio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;

import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.browser.Browser;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.browser.UrlChecker;
import com.zalnorio.download.DownloadService;
import com.zalnorio.utils.GTMUtils;
import com.zalnorio.utils.OrientationManager;
import com.zalnorio.utils.Storage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * openSettings sets these fields. closeSettings and webView use the Home it last started, so
     * call openSettings first.
     */
    static ActivityController<Home> home;
    static DownloadService service;

    static SharedPreferences dm() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
    }

    /** Starts the app, taps the browser menu's Settings item and opens the screen it asks for, as Android would. */
    static ActivityController<SettingsActivity> openSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // The download service is kept so its fields can be read after settings change.
        service = Host.serve(DownloadService.class);
        home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.showMenu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_settings).performClick();
        shadowOf(home.get()).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Requests from a fragment carry extra bits above the low 16. Masking leaves 41414, which
        // fits under 65536.
        assertEquals(41414, started.requestCode & 0xffff);
        // Home pauses before Settings is created and stops after it, the order Android uses when
        // one screen covers another.
        home.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
        home.stop();
        return settings;
    }

    /** Back from Settings to the browser page. */
    static void closeSettings(ActivityController<SettingsActivity> settings) {
        settings.get().onBackPressed();
        // The reverse order on the way back: Settings pauses, Home restarts and resumes, then
        // Settings stops and is destroyed. Idling then runs the posted work.
        settings.pause();
        home.restart().resume();
        settings.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView webView() {
        return Host.find(home.get().getFragBrowser().getView(), NoZoomControllWebView.class);
    }

    static void click(ActivityController<?> activity, int id) {
        activity.get().findViewById(id).performClick();
    }

    /**
     * Taps the first view showing that string. With none found, get(0) throws.
     */
    static void clickText(ActivityController<?> activity, int text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.get().getWindow().getDecorView().findViewsWithText(found, activity.get().getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void desktopSiteChosenInSettingsGivesTheBrowserTheDesktopUserAgent() {
        ActivityController<SettingsActivity> settings = openSettings();
        click(settings, R.id.forceMobile);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.request_desktop_site_successfully_updated),
                ShadowToast.getTextOfLatestToast());
        closeSettings(settings);
        assertTrue(webView().getSettings().getUserAgentString().contains("Macintosh"));
    }

    @Test
    public void privateModeKeepsNoHistoryDeletesTabsOnExitAndClearsCookiesWhenTurnedOff() {
        ActivityController<SettingsActivity> settings = openSettings();
        click(settings, R.id.privateMode);
        assertTrue(dm().getBoolean("privateMode", false));
        assertEquals(settings.get().getString(R.string.private_mode_on),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        closeSettings(settings);

        // Waits until the history's list exists, so the sizes compared next come from a loaded
        // history.
        Host.await(() -> ReflectionHelpers.getField(Browser.getHistory(), "history") != null);
        int visited = Browser.getHistory().size();
        Browser.setCurrentUrl("http://example.com/private");
        // Outside private mode a received title adds the page to history, as the clear-history
        // test shows. Here the size must stay the same.
        shadowOf(webView()).getWebChromeClient().onReceivedTitle(webView(), "Private page");
        assertEquals(visited, Browser.getHistory().size());

        assertTrue(dm().getString("TabsArray", null) != null);
        // Leaving through the exit dialog's cancel button still finishes Home, and private mode
        // then drops the saved tabs.
        home.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(home.get().isFinishing());
        assertNull(dm().getString("TabsArray", null));

        CookieManager.getInstance().setCookie("http://example.com", "id=1");
        // Settings is opened directly, without going through Home, to turn private mode off.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        click(settings, R.id.privateMode);
        assertFalse(dm().getBoolean("privateMode", true));
        assertNull(CookieManager.getInstance().getCookie("http://example.com"));
    }

    @Test
    public void downloadSettingsReachTheDownloadServiceAndTheBrowser() {
        ActivityController<SettingsActivity> settings = openSettings();
        click(settings, R.id.vibrate);
        click(settings, R.id.notifications);
        click(settings, R.id.simultaneousDownloads);
        // Items count from zero: item 2 stores 3, and item 5 stores 6.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(3, dm().getInt("simultaneousDownloads", 0));
        // From 5 up a warning asks first; cancelling it keeps the count, confirming saves it.
        click(settings, R.id.simultaneousDownloads);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.get().getString(R.string.settings_for_optimal_performance), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, dm().getInt("simultaneousDownloads", 0));
        click(settings, R.id.simultaneousDownloads);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6", ((Button) settings.get().findViewById(R.id.simultaneousDownloads)).getText().toString());
        // These fields are read by their declared names. After one tap each, vibration is off and
        // notifications are on.
        assertEquals(6, (int) ReflectionHelpers.getField(service, "simultaneousDownloads"));
        assertFalse((Boolean) ReflectionHelpers.getField(service, "isVidrateOptionSet"));
        assertTrue((Boolean) ReflectionHelpers.getField(service, "isNotificationsOptionSet"));

        // Large files on Wi-Fi only: on mobile data the browser asks before a 30 MB download.
        click(settings, R.id.largeFilesOnWifi);
        closeSettings(settings);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // 30 * 1024 * 1024 = 31,457,280 bytes, sent while only mobile data is connected.
        shadowOf(webView()).getDownloadListener().onDownloadStart("http://example.com/big.mp4", "", "", "video/mp4", 30 * 1024 * 1024);
        home.get().findViewById(R.id.media_popup_download).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(home.get().getString(R.string.cellular_data_file_over_20)));
    }

    @Test
    public void storagePlaceAndSearchEngineAreStoredAsTheirReadersReadThem() throws Exception {
        // A Samsung phone whose primary card can't take the download folder, with an external_sd card:
        // the second entry offered is the external card.
        ShadowBuild.setManufacturer("samsung");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        // A plain file named downloadmanager blocks the download folder on the primary card.
        new File(card, "downloadmanager").createNewFile();
        new File(card, "external_sd").mkdirs();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((View) settings.get().findViewById(R.id.storageOption).getParent()).performClick();
        // Item 1 is the second entry, the external card.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(new File(card, "external_sd/downloadmanager").getCanonicalPath(),
                Storage.getCurrentStorageFolder(settings.get()).getCanonicalPath());
        // On a device without that card, the stored choice falls back to the app's own folder.
        ShadowBuild.setManufacturer("google");
        assertEquals(new File(settings.get().getFilesDir(), "temp").getCanonicalPath(),
                Storage.getTempFolder(settings.get()).getCanonicalPath());

        // Without the remote flag the list loses its first entry; a chosen engine stays chosen either way.
        pickSearchEngine(settings.get(), "Bing");
        // The flag is put back in finally, so a failing assertion can't leave the container
        // without it.
        JSONObject remote = ReflectionHelpers.getField(GTMUtils.getContainer(), "values");
        Object flag = remote.remove("Mirmay_SearchEngine_isActive");
        try {
            settings = Robolectric.buildActivity(SettingsActivity.class).setup();
            assertEquals("Bing", ((Button) settings.get().findViewById(R.id.searchEngineButton)).getText().toString());
            assertEquals("http://www.bing.com/search?q=cats", new UrlChecker(settings.get(), "cats").getValidOrSearchUrl());
            pickSearchEngine(settings.get(), "Yandex");
        } finally {
            remote.put("Mirmay_SearchEngine_isActive", flag);
        }
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("Yandex", ((Button) settings.get().findViewById(R.id.searchEngineButton)).getText().toString());
        assertEquals("http://yandex.com/search/?text=cats", new UrlChecker(settings.get(), "cats").getValidOrSearchUrl());
    }

    private static void pickSearchEngine(SettingsActivity settings, String name) {
        settings.chooseSearchEngines(null);
        AlertDialog engines = ShadowAlertDialog.getLatestAlertDialog();
        // indexOf gives -1 for a name not in the list.
        shadowOf(engines).clickOnItem(Arrays.asList(shadowOf(engines).getItems()).indexOf(name));
    }

    @Test
    public void clearCacheCookiesAndHistory() {
        ActivityController<SettingsActivity> settings = openSettings();
        // An empty webview.db is created so that clearing the cache can be seen deleting it.
        settings.get().openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null).close();
        clickText(settings, R.string.settings_clear_cache);
        assertFalse(settings.get().getDatabasePath("webview.db").exists());

        CookieManager.getInstance().setCookie("http://example.com", "id=1");
        clickText(settings, R.string.settings_clear_cookies);
        assertNull(CookieManager.getInstance().getCookie("http://example.com"));
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing cookies also clears localStorage, through the browser's WebView.
        assertEquals("javascript:localStorage.clear()", shadowOf(webView()).getLastLoadedUrl());

        Host.await(() -> ReflectionHelpers.getField(Browser.getHistory(), "history") != null);
        Browser.setCurrentUrl("http://example.com/seen");
        shadowOf(webView()).getWebChromeClient().onReceivedTitle(webView(), "Seen");
        assertTrue(Browser.getHistory().size() > 0);
        clickText(settings, R.string.settings_clear_history);
        assertEquals(0, Browser.getHistory().size());
    }

    /**
     * sw600dp-large makes a tablet, where the phone-version row shows and forcing it hides the
     * desktop row.
     */
    @Test
    @Config(qualifiers = "sw600dp-large")
    public void onATabletPhoneSiteAndPortraitLockTakeEffectInHomeAndStayAfterARestart() {
        ActivityController<SettingsActivity> settings = openSettings();
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.requestPhoneVersionLinearLayout).getVisibility());
        click(settings, R.id.forcePhoneVersion);
        assertEquals(View.GONE, settings.get().findViewById(R.id.requestDesktopVersionLinearLayout).getVisibility());
        click(settings, R.id.portraitLock);
        closeSettings(settings);
        assertTrue(webView().getSettings().getUserAgentString().contains("Nexus S"));
        // The sensor's landscape turn no longer rotates the page, even after the app starts again.
        for (int start = 0; start < 2; start++) {
            // The second pass destroys the first Home and builds a new one, so the lock must come
            // from stored settings.
            if (start > 0) {
                home.pause().stop().destroy();
                home = Robolectric.buildActivity(Home.class, new Intent(RuntimeEnvironment.getApplication(), Home.class)).setup();
            }
            OrientationManager sensor = ReflectionHelpers.getField(home.get(), "orientationManager");
            // 90 degrees is a landscape turn.
            sensor.onOrientationChanged(90);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.get().getRequestedOrientation());
        }
    }
}
