package com.zalnorio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.PlayBilling;
import com.zalnorio.DMApplication;
import com.zalnorio.Host;
import com.zalnorio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J25: the buy and subscribe buttons lead to the payment options; the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * PlayBilling's paid flag is static and outlives a test. Resetting it keeps the paid test from
     * making later purchases paid.
     */
    @After
    public void unpaid() {
        PlayBilling.setPaidForTest(false);
    }

    /**
     * Purchase answers are posted to the main looper and arrive only when it is idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * toastsBefore is the number of toasts this test has already seen. Each unpaid answer adds
     * exactly one, so within a test the counts go 0, 1, 2 and on.
     */
    private static void assertUnpaidAnswer(int toastsBefore) {
        assertEquals(toastsBefore + 1, ShadowToast.shownToastCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.purchase_not_completed),
                ShadowToast.getTextOfLatestToast());
        assertFalse(DMApplication.isPremium());
    }

    private static String purchaseSource() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dm_preferences", Context.MODE_PRIVATE)
                .getString("purchase_source", null);
    }

    @Test
    public void theBrowserBuyButtonLeadsToThePurchaseAndTheAppStaysFree() {
        Home home = Host.startHome();
        View buy = home.getFragBrowser().getView().findViewById(R.id.buy_button);
        assertTrue(buy.isShown());

        buy.performClick();
        idle();

        assertUnpaidAnswer(0);
        assertEquals("mainmenu", purchaseSource());
    }

    /** The Downloads page, the Files screen, Settings and the dpband link reach the purchase too. */
    @Test
    public void theOtherBuyAndSubscribeEntriesReachThePurchase() {
        Home home = Host.startHome();

        home.goToDownloadManager();
        idle();
        home.getFragDownloads().getView().findViewById(R.id.buy_button).performClick();
        idle();
        assertUnpaidAnswer(0);
        assertEquals("download", purchaseSource());

        // Settings and the Files screen, opened from the browser menu, close with 41414 and Home
        // shows the payment options.
        returnFromMenuScreen(home, R.id.menu_settings, SettingsActivity.class);
        assertUnpaidAnswer(1);
        assertEquals("settings", purchaseSource());
        returnFromMenuScreen(home, R.id.menu_files, FilesActivity.class);
        assertUnpaidAnswer(2);

        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dpband://premium_upgrade")));
        idle();
        assertUnpaidAnswer(3);

        // The same link starting the app leads there too, and the browser does not load it.
        Home started = Host.startHome(new Intent(Intent.ACTION_VIEW, Uri.parse("dpband://premium_upgrade"))
                .setClass(RuntimeEnvironment.getApplication(), Home.class));
        idle();
        assertUnpaidAnswer(4);
        // String.valueOf turns a null last URL into "null", so a browser that loaded nothing also
        // passes.
        assertFalse(String.valueOf(shadowOf(started.getFragBrowser().getWebView()).getLastLoadedUrl()).contains("dpband"));
    }

    /**
     * Opens a browser-menu screen as Android would: Home starts it for a result, the screen is
     * built from that intent, and its result is handed back to Home.
     */
    private static void returnFromMenuScreen(Home home, int menuItem, Class<? extends Activity> screenClass) {
        home.goToBrowser();
        home.getFragBrowser().getView().findViewById(R.id.showMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(menuItem).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screenClass.getName(), started.intent.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        idle();
        screen.findViewById(R.id.buy_button).performClick();
        // The buy button must finish the screen. Its result code then goes back to Home by hand,
        // with no data Intent.
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        idle();
    }

    /** upgrade_choices_mode: 800 buy only, 801 subscribe only, 802 both. */
    @Test
    public void theUpgradeModeChoosesTheButtons() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the Home started next reads 801.
        app.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE).edit().putInt("upgrade_choices_mode", 801).commit();
        Home home = Host.startHome();
        View page = home.getFragBrowser().getView();
        assertFalse(page.findViewById(R.id.buy_button).isShown());
        assertTrue(page.findViewById(R.id.subs_button).isShown());
        page.findViewById(R.id.subs_button).performClick();
        idle();
        assertUnpaidAnswer(0);

        app.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE).edit().putInt("upgrade_choices_mode", 802).commit();
        // Mode 802 is checked on a newly started Home.
        page = Host.startHome().getFragBrowser().getView();
        assertTrue(page.findViewById(R.id.buy_button).isShown());
        assertTrue(page.findViewById(R.id.subs_button).isShown());
    }

    /** Only a paid answer from billing makes the app premium; premium hides the upsell and the ads. */
    @Test
    public void aPaidAnswerMakesTheAppPremiumWhichHidesUpsellAndAds() {
        Home home = Host.startHome();
        // This is set after start-up but before the tap, because the billing answer is taken when
        // purchase is called.
        PlayBilling.setPaidForTest(true);
        home.getFragBrowser().getView().findViewById(R.id.buy_button).performClick();
        idle();
        assertTrue(DMApplication.isPremium());

        // A fresh Home shows what premium changes at start-up.
        Home premium = Host.startHome();
        assertEquals(View.GONE, premium.getFragBrowser().getView().findViewById(R.id.buy_linearlayout).getVisibility());
        assertEquals(View.GONE, premium.getFragDownloads().getView().findViewById(R.id.buy_linearlayout).getVisibility());
        assertEquals(View.GONE, premium.findViewById(R.id.bannerView).getVisibility());
    }
}
