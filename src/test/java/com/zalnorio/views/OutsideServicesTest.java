package com.zalnorio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import com.android.vending.billing.PlayBilling;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrWebView;
import com.zalnorio.DMApplication;
import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.browser.NoZoomControllWebView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J27: Fillr's toolbar follows the keyboard and its profile reaches the page; a Branch link's pageToOpen opens in the browser. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

    @After
    public void unpaid() {
        // The paid flag set through setPaidForTest would otherwise carry into the tests that
        // follow.
        PlayBilling.setPaidForTest(false);
    }

    /** The window shrinks its content for the keyboard, or gives it back, and lays it out. */
    private static void keyboard(Home home, boolean shown) {
        View content = home.findViewById(R.id.homeContainer);
        // 2 × 150 density-scaled pixels stands for the keyboard. At a ratio of 2 that takes 600 px
        // off the root height.
        int height = content.getRootView().getHeight() - (shown ? 2 * 150 * DMApplication.getIntScreenDensityRatio() : 0);
        content.layout(0, 0, content.getWidth(), height);
        // Laying out alone notifies no one. The global-layout dispatch is what lets Home's
        // listener see the new height.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private static void assertToolbarShown(Home home, boolean shown) {
        // 50 dp in pixels, converted as the app sizes the toolbar. At density 1.5 that is 75 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, home.getResources().getDisplayMetrics());
        assertEquals(shown ? height : 0, home.findViewById(R.id.fillrtoolbarview).getLayoutParams().height);
        // keyboardShown is static, so it has to be reset on the way down as well as set on the way
        // up.
        assertEquals(shown, Home.keyboardShown);
    }

    @Test
    public void fillrsToolbarShowsWithTheKeyboardAndHidesWithIt() {
        Home home = Host.startHome();
        assertToolbarShown(home, false);
        keyboard(home, true);
        assertToolbarShown(home, true);
        keyboard(home, false);
        assertToolbarShown(home, false);
    }

    /** Premium users have no banner but Fillr_isActive_Premium: the toolbar still follows the keyboard. */
    @Test
    public void fillrsToolbarFollowsTheKeyboardWithoutTheBanner() {
        PlayBilling.setPaidForTest(true);
        // The purchase is made on one Home and the main looper is idled to deliver it. A second
        // Home is then started so it is built as premium from the start.
        Host.startHome().getFragBrowser().getView().findViewById(R.id.buy_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Home home = Host.startHome();
        assertEquals(View.GONE, home.findViewById(R.id.bannerView).getVisibility());
        keyboard(home, true);
        assertToolbarShown(home, true);
        keyboard(home, false);
        assertToolbarShown(home, false);
    }

    /** Fillr fills the browser's page from the profile: a name with an apostrophe reaches the page's script whole. */
    @Test
    public void fillrHandsTheProfileToThePageWhole() throws Exception {
        NoZoomControllWebView webView = Host.find(Host.startHome().getFragBrowser().getView(), NoZoomControllWebView.class);
        String mappings = "{\"name\":\"full_name\"}", payload = "{\"full_name\":\"Miles O'Brien\"}";
        // populateWithMappings loads a javascript: URL into the web view, which is what
        // getLastLoadedUrl reads back.
        new FillrWebView(webView, Fillr.BROWSER_TYPE.WEB_KIT).populateWithMappings(mappings, payload);
        String js = shadowOf(webView).getLastLoadedUrl(), call = "javascript: PopWidgetInterface.populateWithMappings(JSON.parse(";
        assertTrue(js.startsWith(call) && js.endsWith("));"));
        // The two JSON.parse arguments, read as the string literals they are, give back the texts.
        JSONArray args = new JSONArray("[" + js.substring(call.length(), js.length() - 3).replace("), JSON.parse(", ",") + "]");
        assertEquals(mappings, args.getString(0));
        assertEquals(payload, args.getString(1));
    }

    @Test
    public void aBranchLinkOpensItsPageToOpenInTheBrowser() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("downloader://open?pageToOpen=" + Uri.encode("http://example.com/offer.html?x=1")));
        // The manifest itself must route this scheme to Home.
        assertEquals(Home.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Home home = Host.startHome(link.setClass(RuntimeEnvironment.getApplication(), Home.class));
        // A second of main-looper time runs whatever the link handling posted before the load is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        NoZoomControllWebView webView = Host.find(home.getFragBrowser().getView(), NoZoomControllWebView.class);
        assertEquals("http://example.com/offer.html?x=1", shadowOf(webView).getLastLoadedUrl());
        // Opening a link must not make the user premium.
        assertFalse(DMApplication.isPremium());
    }
}
