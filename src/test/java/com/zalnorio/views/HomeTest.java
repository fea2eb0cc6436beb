package com.zalnorio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zalnorio.DMApplication;
import com.zalnorio.Host;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.utils.GTMUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherOpensHomeWithTheBrowserAndTheDownloadsPage() {
        // The launcher entry has to resolve to Home. If the manifest moves the launcher activity,
        // the test fails here rather than inside startHome.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Home.class.getName(), launch.getComponent().getClassName());
        Home home = Host.startHome(launch);

        CustomViewPager pager = (CustomViewPager) home.findViewById(com.zalnorio.R.id.pager);
        // The pager holds two pages and opens on the first, and the browser fragment must be the
        // one showing.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(home.getFragBrowser());
        assertNotNull(home.getFragDownloads());
        assertTrue(home.getFragBrowser().getView().isShown());
        // DMApplication set the app up: screen sizes, the file search index, the remote-config defaults.
        assertTrue(DMApplication.getScreenWidth() > 0);
        assertNotNull(((DMApplication) home.getApplication()).getFileManagerIndex());
        assertTrue(GTMUtils.getBooleanValueFromKey("BrowserBanner_isActive"));
    }

    @Test
    public void aLinkFromAnotherAppOpensInTheBrowser() {
        // setClass pins the intent to Home, and the page's URL must reach the web view unchanged.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/page.html"))
                .setClass(RuntimeEnvironment.getApplication(), Home.class);
        Home home = Host.startHome(view);

        NoZoomControllWebView webView = Host.find(home.getFragBrowser().getView(), NoZoomControllWebView.class);
        assertEquals("http://example.com/page.html", shadowOf(webView).getLastLoadedUrl());

        // A link handed to the running Home while the downloads page is in front brings the browser forward.
        home.goToDownloadManager();
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/next.html")));
        // The load reaches the web view found earlier, so the running Home's browser is reused,
        // not rebuilt.
        assertEquals("http://example.com/next.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Home.WEB_BROWSER, ((CustomViewPager) home.findViewById(com.zalnorio.R.id.pager)).getCurrentItem());
    }
}
