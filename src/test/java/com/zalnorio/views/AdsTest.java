package com.zalnorio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixravel.nativeads.IxravelNativeAd;
import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.download.DownloadService;
import com.zalnorio.download.DownloadingFile;
import com.zalnorio.download.DownloadingFileProvider;
import com.zalnorio.homepage.Homepage;
import com.zalnorio.tabs.TabsActivity;
import com.zalnorio.tabs.TabsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** J26: each ad place runs its code through the stand-ins, and the app carries on when no ad comes. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        // The same preferences file the app keeps its ad counters and times in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
    }

    /** A page hands a file to the browser's download listener, as the WebView does. */
    private static View fileFound(Home home, String url, String mime) {
        View page = home.getFragBrowser().getView();
        WebView webView = Host.find(page, NoZoomControllWebView.class);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "UA", null, mime, 1000);
        idle();
        return page;
    }

    /** The rows whose view type differs from the first row's (a file or a tab): the ad slots. */
    private static String adRows(RecyclerView.Adapter<?> adapter) {
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItemViewType(i) != adapter.getItemViewType(0))
                rows.add(i);
        return rows + " of " + adapter.getItemCount();
    }

    private static String adRows(ListAdapter adapter) {
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItemViewType(i) != adapter.getItemViewType(0))
                rows.add(i);
        return rows + " of " + adapter.getCount();
    }

    @Test
    public void eachAdPlaceRunsWithoutAnAdAndTheAppCarriesOn() {
        // The flag is static and outlives a test. It is cleared before launch so the launch
        // interstitial is considered.
        Home.isAdShowenNewLogic = false;
        Host.freshProcess();
        Host.serve(DownloadService.class);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class,
                new Intent(RuntimeEnvironment.getApplication(), Home.class)).create().start().postCreate(null).resume();
        Home home = controller.get();
        // First launch: the launch interstitial is asked for behind its splash ...
        View splash = home.findViewById(R.id.splashScreen);
        assertEquals(View.VISIBLE, splash.getVisibility());
        controller.visible();
        idle();
        // ... no ad comes, the splash goes and the browser is there.
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(1, prefs().getInt("interstitials_first_time", 0));
        View banner = home.findViewById(R.id.bannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(Host.find(banner, PublisherAdView.class));

        // The house ads of the Downloads page and the browser menu fail to load: their slots stay hidden.
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks wait on this paused executor, so the menu is opened before its ad loads run.
        // runAll then lets them fail together.
        ShadowPausedAsyncTask.overrideExecutor(background);
        home.goToDownloadManager();
        idle();
        home.goToBrowser();
        View page = home.getFragBrowser().getView();
        // The menu's second house ad came earlier; the menu shows it, and it still opens once the reload fails.
        IxravelNativeAd earlier = new IxravelNativeAd();
        earlier.setUri("market://details?id=com.ixravel.rocketvpn");
        // The field is set by its name. Renaming it breaks this only when the test runs.
        ReflectionHelpers.setField(home.getFragBrowser(), "ixravelNativeAdSecond", earlier);
        page.findViewById(R.id.showMenu).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(background.runAll() >= 4);
        idle();
        assertEquals(View.GONE, home.getFragDownloads().getView().findViewById(R.id.openx_native_ad_first).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.menu_openx_first).getVisibility());
        menu.findViewById(R.id.menu_openx_second).performClick();
        assertEquals(earlier.getUri(), shadowOf(home).getNextStartedActivity().getDataString());
        // The package to install is taken from the id parameter of the ad's market URI.
        assertEquals("com.ixravel.rocketvpn", Home.packageNameToInstall);

        // A new tab shows the homepage, whose native-ad row holds only its own item.
        menu.findViewById(R.id.menu_addtab).performClick();
        // One second covers the new tab's 800 ms animations.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Homepage homepage = Host.find(page, Homepage.class);
        assertEquals(1, Host.find(homepage, RecyclerView.class).getAdapter().getItemCount());

        // The tabs screen: two tabs and the ad slot between them, and its banner.
        page.findViewById(R.id.tabsLayout).performClick();
        Intent tabs = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity tabsScreen = Robolectric.buildActivity(TabsActivity.class, tabs).setup().get();
        idle();
        // Three rows: the two tabs and one ad slot between them.
        assertEquals(3, ((ListView) tabsScreen.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, tabsScreen.findViewById(R.id.bannerView).getVisibility());
    }

    /** A house ad passed on in a Parcel (an Intent's extra, saved state) comes back whole, from either ad package. */
    @Test
    public void aHouseAdComesBackWholeFromAParcel() {
        com.ixravel.nativeads.IxravelNativeAd ad = new com.ixravel.nativeads.IxravelNativeAd();
        com.ixravel.liquidumnativeads.IxravelNativeAd liquidum = new com.ixravel.liquidumnativeads.IxravelNativeAd();
        ad.setTitle("VPN");
        ad.setName("Rocket VPN");
        ad.setRefreshRate(30);
        liquidum.setTitle("Cleaner");
        liquidum.setName("The Cleaner");
        liquidum.setRefreshRate(15);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(ad, 0);
        parcel.writeParcelable(liquidum, 0);
        // The read position is rewound, and the reads must follow the order of the writes.
        parcel.setDataPosition(0);
        // The class loader has to see both ad classes to recreate them.
        ad = parcel.readParcelable(AdsTest.class.getClassLoader());
        liquidum = parcel.readParcelable(AdsTest.class.getClassLoader());
        assertEquals("VPN, Rocket VPN, 30", ad.getTitle() + ", " + ad.getName() + ", " + ad.getRefreshRate());
        assertEquals("Cleaner, The Cleaner, 15", liquidum.getTitle() + ", " + liquidum.getName() + ", " + liquidum.getRefreshRate());
    }

    /** Launch interstitial: on the first launch, then once the interval has passed, never on return from an app screen. */
    @Test
    public void theLaunchInterstitialFollowsItsInterval() {
        Home.isAdShowenNewLogic = false;
        Host.freshProcess();
        Host.serve(DownloadService.class);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class,
                new Intent(RuntimeEnvironment.getApplication(), Home.class)).setup();
        idle();
        View splash = controller.get().findViewById(R.id.splashScreen);
        long shown = prefs().getLong("interstitials_displayed_time", 0);
        assertTrue(shown > 0);

        controller.pause().resume();
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(shown, prefs().getLong("interstitials_displayed_time", 0));

        // This is 1801 s before the last showing, one second past 30 minutes, so it passes for any
        // interval up to 1800 s.
        long longAgo = shown - 1801 * 1000L;
        // commit is synchronous, so the value is stored before resume reads it.
        prefs().edit().putLong("interstitials_displayed_time", longAgo).commit();
        controller.pause().resume();
        assertEquals(View.VISIBLE, splash.getVisibility());
        idle();
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(prefs().getLong("interstitials_displayed_time", 0) > longAgo);

        // Back from one of the app's own screens (their onPause sets the flag): no interstitial, and the flag clears.
        prefs().edit().putLong("interstitials_displayed_time", longAgo).commit();
        controller.pause();
        // Set between pause and resume, as the app's own screens set it in their onPause.
        Home.isAdShowenNewLogic = true;
        controller.resume();
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(longAgo, prefs().getLong("interstitials_displayed_time", 0));
        assertFalse(Home.isAdShowenNewLogic);
    }

    /** DownloadFileInterstitial_Counter 3: the fourth download asks for the interstitial and the count starts again. */
    @Test
    public void theDownloadInterstitialComesOnEveryFourthDownload() {
        Home home = Host.startHome();
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        // The count runs down from 3: 2, 1 and 0 after the first three downloads. At 0 the next
        // download asks for the interstitial and the count is back to 3.
        int[] expected = {2, 1, 0, 3};
        for (int i = 0; i < expected.length; i++) {
            // Set before every download so that only the fourth one's outcome can clear it.
            Home.isAdShowenNewLogic = true;
            fileFound(home, "http://127.0.0.1:9/clip" + i + ".mp4", "video/mp4").findViewById(R.id.media_popup_download).performClick();
            idle();
            assertEquals(expected[i], prefs().getInt("ads_free_current", -1));
            // Only the interstitial's "no fill" answer clears the flag.
            assertEquals(i == 3, !Home.isAdShowenNewLogic);
        }
    }

    /** Fixed slots 3;8 then every 10th in the downloads list; 1;5 then every 5th in the tabs list. */
    @Test
    public void adSlotsSitAtTheConfiguredPositionsInTheLists() {
        DownloadingFileProvider provider = new DownloadingFileProvider(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 20; i++)
            provider.putDownloadingFile(new DownloadingFile(0, "file" + i, "http://127.0.0.1:9/" + i, "video/mp4", 10, 0, "/tmp", DownloadingFile.FAILED, 0));
        Home home = Host.startHome();
        home.goToDownloadManager();
        idle();
        RecyclerView list = (RecyclerView) home.getFragDownloads().getView().findViewById(R.id.recyclerView);
        assertEquals("[3, 8, 18] of 23", adRows(list.getAdapter()));

        for (int i = 1; i < 10; i++)
            TabsManager.addTab(home, "tab" + i, "http://example.com/" + i, false, null, 1000 + i);
        home.goToBrowser();
        home.getFragBrowser().getView().findViewById(R.id.tabsLayout).performClick();
        Activity tabsScreen = Robolectric.buildActivity(TabsActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("[1, 5, 10] of 13", adRows(((ListView) tabsScreen.findViewById(android.R.id.list)).getAdapter()));
    }

    /** OpenVideoInterstitial_Counter 2: the third video opened asks for the interstitial; the video feed carries on. */
    @Test
    public void theThirdOpenedVideoAsksForTheInterstitial() {
        Home home = Host.startHome();
        for (int i = 0; i < 4; i++) {
            fileFound(home, "http://127.0.0.1:9/clip" + i + ".mp4", "video/mp4").findViewById(R.id.media_popup_open).performClick();
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(com.zalnorio.videofeed.VideoPlayerFeedsActivity.class.getName(), open.getComponent().getClassName());
            // Cleared before each open, so the assertion sees only that open's outcome.
            Home.isAdShowenNewLogic = false;
            Robolectric.buildActivity(com.zalnorio.videofeed.VideoPlayerFeedsActivity.class, open).setup();
            idle();
            // The counter holds the index of the open through the third, where the interstitial is
            // asked for, and reads -1 after the fourth. The default of -9 tells a missing value
            // apart from -1.
            assertEquals(i == 3 ? -1 : i, prefs().getInt("videoplayer_interstitial_counter", -9));
            // Only the interstitial's "no fill" answer sets the flag.
            assertEquals(i == 2, Home.isAdShowenNewLogic);
        }
    }
}
