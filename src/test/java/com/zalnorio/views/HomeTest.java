package com.zalnorio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorio.DMApplication;
import com.zalnorio.Host;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.download.DownloadService;
import com.zalnorio.utils.GTMUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static Home start(Intent intent) {
        Host.serve(DownloadService.class);
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void launcherOpensHomeWithTheBrowserAndTheDownloadsPage() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Home.class.getName(), launch.getComponent().getClassName());
        Home home = start(launch);

        CustomViewPager pager = (CustomViewPager) home.findViewById(com.zalnorio.R.id.pager);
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
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/page.html"))
                .setClass(RuntimeEnvironment.getApplication(), Home.class);
        Home home = start(view);

        NoZoomControllWebView webView = find(home.getFragBrowser().getView(), NoZoomControllWebView.class);
        assertEquals("http://example.com/page.html", shadowOf(webView).getLastLoadedUrl());
    }
}
