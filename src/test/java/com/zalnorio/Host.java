package com.zalnorio;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorio.download.DownloadService;
import com.zalnorio.views.Home;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out: a service that the app binds is created as Android creates
 * it, and its binder is handed to whoever binds it.
 */
public final class Host {

    private Host() {
    }

    /**
     * Creates the service and registers its binder for this intent, so a later bindService
     * connects to this instance; call it before anything binds.
     */
    public static <T extends Service> T serve(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }

    /** Starts Home with the intent as Android does, with the download service it binds, and lets the main looper run. */
    public static Home startHome(Intent intent) {
        // Clears static state first, otherwise Home would see the tabs and file manager state of
        // an earlier test.
        freshProcess();
        serve(DownloadService.class);
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Starts Home as the launcher does, with Home's own intent. */
    public static Home startHome() {
        return startHome(new Intent(RuntimeEnvironment.getApplication(), Home.class));
    }

    /** Robolectric keeps static fields from test to test; a new process starts without the file manager's singleton or the browser's tabs. */
    public static void freshProcess() {
        com.zalnorio.tabs.TabsManager.setTabs(null);
        try {
            // The singleton field is private, so reflection resets it; renaming a field makes this
            // throw AssertionError.
            java.lang.reflect.Field manager = com.zalnorio.filemanager.FFile.Manager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            manager.set(null, null);
            // nor the file manager's root, context and file counts
            for (String field : new String[]{"root", "context", "privateModeCounts", "publicModeCounts"}) {
                java.lang.reflect.Field f = com.zalnorio.filemanager.FFile.class.getDeclaredField(field);
                f.setAccessible(true);
                // Each Counts field gets a new five-entry array of -1, so the two never share one
                // array; the other fields become null.
                f.set(null, field.endsWith("Counts") ? new int[]{-1, -1, -1, -1, -1} : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * What a WebView does when the page the app last asked it for loads: it enters its back list, the client
     * hears it start, the title comes, and it finishes; then the main looper runs.
     */
    public static void pageLoads(android.webkit.WebView webView, String title) {
        org.robolectric.shadows.ShadowWebView web = shadowOf(webView);
        // Uses the last loaded URL, so call this right after the app asks the WebView to load a
        // page.
        String url = web.getLastLoadedUrl();
        // Pushed first so the back list already holds the page when the client callbacks run.
        web.pushEntryToHistory(url);
        web.getWebViewClient().onPageStarted(webView, url, null);
        web.getWebViewClient().doUpdateVisitedHistory(webView, url, false);
        web.getWebChromeClient().onReceivedTitle(webView, title);
        web.getWebViewClient().onPageFinished(webView, url);
        // A javascript: address the app then runs in the page leaves the page's address as it was.
        org.robolectric.util.ReflectionHelpers.setField(web, "originalUrl", url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Once the browser's history and bookmarks have loaded (each on a thread of its own), types the address into
     * the browser's bar, presses Enter, and the page loads with that title.
     */
    public static void visit(Home home, String address, String title) {
        final com.zalnorio.views.FragmentBrowser browser = home.getFragBrowser();
        // A NullPointerException means history or bookmarks are still loading; the assertion fails
        // if they never answer within await's time.
        org.junit.Assert.assertTrue(await(() -> {
            try {
                // The result is ignored; only whether the lookup throws matters.
                com.zalnorio.browser.Browser.getHistory().findByUrl("");
                return browser.getBrowser().search("a") != null;
            } catch (NullPointerException notYet) {
                return false;
            }
        }));
        android.widget.EditText bar = (android.widget.EditText) browser.getView().findViewById(R.id.edit_url);
        bar.setText(address);
        bar.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        pageLoads(browser.getWebView(), title);
    }

    /** Opens the browser's menu and taps the item. */
    public static void menu(Home home, int item) {
        home.getFragBrowser().getView().findViewById(R.id.showMenu).performClick();
        // The menu opens as a popup window, so the item is looked up in the latest popup, not in
        // Home's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Starts, as Android does, the activity of that type that the given one asked for last, and lets the main looper run. */
    public static <T extends android.app.Activity> T startNext(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails, naming the expected class, if the last started activity is of another type.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The first view of that type in the tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so an outer match wins over a nested
        // one.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        // null when no view in the tree has the type.
        return null;
    }

    /**
     * Lets background work (AsyncTasks, a test's server) go on and runs what it posts to the main looper,
     * until the condition holds or about 10 s have passed; returns the condition.
     */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        // 500 rounds of 10 ms looper time plus a 20 ms real sleep that lets background threads
        // make progress.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more so a condition met during the last round still counts.
        return condition.getAsBoolean();
    }
}
