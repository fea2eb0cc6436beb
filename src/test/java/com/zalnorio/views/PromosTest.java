package com.zalnorio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.download.DownloadService;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J26: the rating prompt, the exit dialog with its cross-promo, the battery and cleaner promos, a page's app banner. */
@RunWith(RobolectricTestRunner.class)
public class PromosTest {

    private static final String MARKET = "market://details?id=";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // These are the app's own preferences, which hold the rating and promo flags.
        return app().getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * A bare package is enough for package-manager lookups to report it installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    private static String nextStartedUrl(Home home) {
        return shadowOf(home).getNextStartedActivity().getDataString();
    }

    @Test
    public void theRatingPromptAsksAMinuteAfterLaunchAndLeadsToTheStore() {
        Home home = Host.startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The prompt is due a minute after launch.
        idleFor(60);

        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        // The first dialog's option1 opens the stars dialog, and its option1 goes to the store and
        // sets the flag.
        rating.findViewById(R.id.option1).performClick();
        AlertDialog stars = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(rating.isShowing());
        stars.findViewById(R.id.option1).performClick();

        assertEquals(MARKET + "com.zalnorio", nextStartedUrl(home));
        assertTrue(prefs().getBoolean("rating_dialog_flag", false));
        assertFalse(stars.isShowing());
    }

    /** Not after the user rated or wrote; again only once Rating_AppLaunch_Timer (48) hours have passed; "no" leads to mail. */
    @Test
    public void theRatingPromptConditions() {
        prefs().edit().putBoolean("rating_dialog_flag", true).commit();
        Host.startHome();
        // 61 seconds is just past the prompt's minute.
        idleFor(61);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        long hour = 3600000L;
        // 47 hours since the last ask is under the 48-hour timer, and the 49 hours below are over
        // it.
        prefs().edit().putBoolean("rating_dialog_flag", false)
                .putLong("rating_dialog_interval", System.currentTimeMillis() - 47 * hour).commit();
        Host.startHome();
        idleFor(61);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prefs().edit().putLong("rating_dialog_interval", System.currentTimeMillis() - 49 * hour).commit();
        Home home = Host.startHome();
        idleFor(61);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.option2).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The mail goes through a chooser, and EXTRA_INTENT holds the mailto intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getDataString().startsWith("mailto:"));
        assertTrue(prefs().getBoolean("rating_dialog_flag", false));
    }

    @Test
    public void backOnTheBrowserOffersTheExitDialogWithTheHexlockPromo() {
        Home home = Host.startHome();
        home.onBackPressed();

        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Keep your files private", ((TextView) exit.findViewById(R.id.title)).getText().toString());
        exit.findViewById(R.id.install_button).performClick();
        // %3D and %26 encode "=" and "&", so utm_source and utm_medium travel as one referrer
        // value.
        assertEquals(MARKET + "com.ixravel.hexlock&referrer=utm_source%3Dcom.zalnorio%26utm_medium%3DExitDialog", nextStartedUrl(home));
        // Installing keeps the app open. Only cancel on the next exit dialog closes it.
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(home.isFinishing());
    }

    /** Hexlock installed: the cleaner promo; both installed, or premium: the plain "Close application?". */
    @Test
    public void theExitDialogPromotesWhatIsNotInstalled() {
        install("com.ixravel.hexlock");
        Home home = Host.startHome();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Your phone is filling up", ((TextView) exit.findViewById(R.id.title)).getText().toString());
        exit.findViewById(R.id.install_button).performClick();
        assertTrue(nextStartedUrl(home).startsWith(MARKET + "com.ixravel.thecleaner&"));

        install("com.ixravel.thecleaner");
        home.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close application?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theBatteryPromoShowsWhenTheBatteryRunsLow() {
        // The broadcast is sticky, so a registration sees the last state at once. 15 of 100 is 15
        // %, under 20.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("scale", 100));
        // The battery state is already there when the fresh process starts.
        Host.freshProcess();
        Host.serve(DownloadService.class);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, new Intent(app(), Home.class)).setup();
        Home home = controller.get();
        // A zero-length idle runs only what is due now.
        idleFor(0);
        View promo = home.getFragBrowser().getView().findViewById(R.id.battery_promo);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals("Battery running low? Battery Time makes it last longer.",
                ((TextView) promo.findViewById(R.id.notification_text)).getText().toString());

        promo.findViewById(R.id.notification_install).performClick();
        assertTrue(nextStartedUrl(home).startsWith(MARKET + "com.ixravel.batterytime&"));
        assertEquals(View.INVISIBLE, promo.getVisibility());
        // Ten more seconds of checks must not bring the promo back after the install click.
        idleFor(10);
        assertEquals(View.INVISIBLE, promo.getVisibility());

        // Closed, the app leaves no promo check running.
        controller.pause().stop().destroy();
        idleFor(0);
        // ZERO means nothing is left queued on the main looper. A promo check still posted would
        // show here.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Battery above Battery_Notification_Level (20): no promo; the cleaner promo comes once 5 downloads have succeeded. */
    @Test
    public void theCleanerPromoComesOnceFiveDownloadsSucceededAndTheBatteryPromoOnlyWhenLow() {
        // 50 of 100 is above the 20 % level.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        Home home = Host.startHome();
        View page = home.getFragBrowser().getView();
        View cleaner = page.findViewById(R.id.cleaner_promo);
        // Four successes stay under five, so the 5-second check shows nothing.
        for (int i = 0; i < 4; i++)
            app().sendBroadcast(new Intent("addSuccessfulDownload"));
        idleFor(5);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.battery_promo).getVisibility());
        assertEquals(View.INVISIBLE, cleaner.getVisibility());

        // Two more finish before the next check: the count has passed 5 and the promo shows.
        app().sendBroadcast(new Intent("addSuccessfulDownload"));
        app().sendBroadcast(new Intent("addSuccessfulDownload"));
        idleFor(5);
        assertEquals(View.VISIBLE, cleaner.getVisibility());
        cleaner.findViewById(R.id.notification_cancel).performClick();
        assertEquals(View.INVISIBLE, cleaner.getVisibility());
        // The cancel is stored, so the promo is not offered again.
        assertTrue(prefs().getBoolean("CleanerPopUpCancelled", false));
    }

    @Test
    public void aPageShowsAnAppBannerThatLeadsToTheApp() throws Exception {
        Home home = Host.startHome();
        View page = home.getFragBrowser().getView();
        // "DPB" is the name the page's script calls the bridge by.
        Object bridge = shadowOf(Host.find(page, NoZoomControllWebView.class)).getJavascriptInterface("DPB");
        Method showAppsBanner = bridge.getClass().getMethod("showAppsBanner", String.class, String.class, String.class);
        // getMethod finds the method, but the bridge's class may not be public, so access is
        // opened before invoke.
        showAppsBanner.setAccessible(true);
        showAppsBanner.invoke(bridge, "com.ixravel.rocketvpn", "Get the VPN", "#336699");
        // The bridge posts its UI change to the main looper, and idling applies it.
        shadowOf(Looper.getMainLooper()).idle();

        TextView banner = (TextView) page.findViewById(R.id.banner_button);
        assertTrue(banner.isShown());
        assertEquals("Get the VPN", banner.getText().toString());
        // The app banner takes the buy button's place.
        assertFalse(page.findViewById(R.id.buy_button).isShown());
        banner.performClick();
        // Parameters follow the id, which is why the check is startsWith with "&".
        assertTrue(nextStartedUrl(home).startsWith(MARKET + "com.ixravel.rocketvpn&"));
    }
}
