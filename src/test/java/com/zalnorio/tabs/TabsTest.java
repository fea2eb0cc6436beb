package com.zalnorio.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.download.DownloadService;
import com.zalnorio.views.FragmentBrowser;
import com.zalnorio.views.Home;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private ActivityController<Home> controller;
    private FragmentBrowser browser;

    private void start() {
        Host.freshProcess();
        Host.serve(DownloadService.class);
        controller = Robolectric.buildActivity(Home.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), Home.class)).setup();
        idle();
        browser = controller.get().getFragBrowser();
    }

    private void restart() {
        // The old activity is fully destroyed before start() builds a new one, so tabs seen
        // afterwards must come from what the app saved.
        controller.pause().stop().destroy();
        start();
    }

    /** Lets the main looper run for a few frames: layout, and the short animations of a new tab. */
    private static void idle() {
        // 900 ms of simulated time; nothing real is waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    private void newTabFromTheMenu() {
        Host.menu(controller.get(), R.id.menu_addtab);
        idle();
    }

    private TabsActivity openSwitcher() {
        browser.getView().findViewById(R.id.tabsLayout).performClick();
        // Picks up the activity that the click on the tab counter asked to start.
        TabsActivity switcher = Host.startNext(controller.get(), TabsActivity.class);
        idle();
        return switcher;
    }

    /** Taps the tab in the switcher; Android hands the switcher's result to Home. */
    private void pick(TabsActivity switcher, int position) {
        ListView list = (ListView) switcher.findViewById(android.R.id.list);
        // getChildAt counts from the first visible row, not from the adapter's start.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // Robolectric does not route a finished activity's result back on its own; it is passed to
        // Home by hand.
        shadowOf(controller.get()).receiveResult(new Intent(controller.get(), TabsActivity.class),
                shadowOf(switcher).getResultCode(), shadowOf(switcher).getResultIntent());
        idle();
    }

    private static List<String> titles(TabsActivity switcher) {
        ListView list = (ListView) switcher.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((Tab) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    private List<Integer> webViewIds() {
        List<Integer> ids = new ArrayList<Integer>();
        collect(browser.getView(), ids);
        return ids;
    }

    private static void collect(View v, List<Integer> ids) {
        // Only the tabs' web views are collected, and their ids are the tabs' WebView ids.
        if (v instanceof NoZoomControllWebView)
            ids.add(v.getId());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), ids);
    }

    @Test
    public void aNewTabFromTheMenuAndTheSwitcherShowsAndSwitchesTabs() {
        start();
        Host.visit(controller.get(), "http://one.example.com/", "One");
        WebView first = browser.getWebView();
        newTabFromTheMenu();
        assertEquals(2, TabsManager.getTabs().size());
        assertEquals("2", ((TextView) browser.getView().findViewById(R.id.tabsCounter)).getText().toString());
        // A new tab gets its own WebView.
        assertFalse(first == browser.getWebView());

        TabsActivity switcher = openSwitcher();
        // Row 1 is the remote-config ad slot (TabsNativeAds_fixedPositions), a tab without a title.
        assertEquals(Arrays.asList("one.example.com", null, "about:blank"), titles(switcher));
        // Row 0 is the first tab; the ad slot in row 1 is never picked.
        pick(switcher, 0);
        assertSame(first, browser.getWebView());
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("http://one.example.com/", ((EditText) browser.getView().findViewById(R.id.edit_url)).getText().toString());
    }

    @Test
    public void aPagesPopUpOpensATabAndTheSwitcherDeletesTabsByButtonAndBySwipe() {
        start();
        WebView opener = browser.getWebView();
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message window = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // Returning true means the browser took the pop-up. The transport then carries the new
        // tab's WebView, which becomes the shown one.
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, window));
        idle();
        assertNotNull(transport.getWebView());
        assertSame(transport.getWebView(), browser.getWebView());
        newTabFromTheMenu();
        assertEquals(3, TabsManager.getTabs().size());
        assertEquals(3, webViewIds().size());
        // The id is kept so that the deleted tab's WebView can be checked gone from the layout.
        int firstTab = TabsManager.getTabs().get(0).getWebViewId();

        TabsActivity switcher = openSwitcher();
        ListView list = (ListView) switcher.findViewById(android.R.id.list);
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals(2, TabsManager.getTabs().size());
        // Deleting a tab also removes its WebView from the browser's views.
        assertFalse(webViewIds().contains(firstTab));
        assertEquals("2", ((TextView) switcher.findViewById(R.id.tabsCounter)).getText().toString());
        // The emptied row of the deleted tab is no tab to switch to.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(switcher.isFinishing());

        // Position 2 is an adapter position, turned into a child index below.
        int position = 2;
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch runs at the row's vertical middle and moves from x 10 to 300 over 150 ms, a
        // horizontal swipe.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, y, 0));
        idle();
        assertEquals(1, TabsManager.getTabs().size());
        assertEquals(Arrays.asList(TabsManager.getTabs().get(0).getWebViewId()), webViewIds());
    }

    @Test
    public void noEleventhTabFromTheMenuALinkOrAPopUp() {
        // Ten tabs from the last run.
        ArrayList<Tab> tabs = new ArrayList<Tab>();
        // The tab with id 10 is marked as the current one, so it is the tab loaded on start.
        for (int id = 1; id <= 10; id++)
            tabs.add(new Tab("t" + id + ".example.com", null, "http://t" + id + ".example.com/", id == 10, id));
        // The JSON and the counter must use the same keys the app reads. The counter at 10 means
        // the highest id already handed out.
        RuntimeEnvironment.getApplication().getSharedPreferences("dm_preferences", 0).edit()
                .putString("TabsArray", new Gson().toJson(tabs)).putInt("webViewIdCounter", 10).commit();
        start();
        assertEquals(10, TabsManager.getTabs().size());
        assertEquals("http://t10.example.com/", shadowOf(browser.getWebView()).getLastLoadedUrl());

        newTabFromTheMenu();
        // The text must match exactly, including the double space before the number.
        assertEquals("You have reached the maximum number of tabs:  10",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        WebView page = browser.getWebView();
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/"));
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        // Item 1 is the link action this test expects to be refused at ten tabs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Message window = Message.obtain(new Handler(Looper.getMainLooper()), 0, page.new WebViewTransport());
        // false means the pop-up was refused and no window opened.
        assertFalse(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, window));
        idle();
        assertEquals(10, TabsManager.getTabs().size());
        // Only the current tab has a WebView; the nine restored background tabs get none until
        // shown.
        assertEquals(Arrays.asList(10), webViewIds());
    }

    @Test
    public void tabsAndTheirPreviewsComeBackAfterARestartExceptInPrivateMode() {
        start();
        // Robolectric's WebView provider takes no frame; give the page the size Chromium would, so it has a picture.
        ReflectionHelpers.setField(browser.getWebView(), "mRight", 320);
        ReflectionHelpers.setField(browser.getWebView(), "mBottom", 400);
        Host.visit(controller.get(), "http://one.example.com/", "One");
        String preview = TabsManager.getTabs().get(0).getPreviewImagePath();
        // Visiting a page writes a non-empty preview image for the tab.
        assertTrue(new File(preview).length() > 0);
        newTabFromTheMenu();
        Host.visit(controller.get(), "http://two.example.com/", "Two");

        restart();
        assertEquals(2, TabsManager.getTabs().size());
        // After a restart the tab keeps the same preview file.
        assertEquals(preview, TabsManager.getTabs().get(0).getPreviewImagePath());
        // Only the last current tab loads on start; the other one loads when it is picked.
        assertEquals("http://two.example.com/", shadowOf(browser.getWebView()).getLastLoadedUrl());
        pick(openSwitcher(), 0);
        assertEquals("http://one.example.com/", shadowOf(browser.getWebView()).getLastLoadedUrl());

        controller.get().getSharedPreferences("dm_preferences", 0).edit().putBoolean("privateMode", true).commit();
        // In private mode the restart brings back a single tab, and the saved preview file is
        // deleted.
        restart();
        assertEquals(1, TabsManager.getTabs().size());
        assertFalse(new File(preview).exists());
    }
}
