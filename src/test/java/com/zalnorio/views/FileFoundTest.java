package com.zalnorio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.download.DownloadingFile;
import com.zalnorio.download.FileServer;
import com.zalnorio.videofeed.VideoPlayerFeedsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/**
 * The popup that a page's media opens in the browser: its title, and what Open, Download and Cast
 * do.
 */
@RunWith(RobolectricTestRunner.class)
public class FileFoundTest {

    private FileServer server;
    private Home home;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
        // With this on, a download of 20 MB or more on mobile data asks first.
        RuntimeEnvironment.getApplication().getSharedPreferences("dm_preferences", 0).edit()
                .putBoolean("largeFilesOnWifi", true).commit();
        // Robolectric's device is on mobile data.
        home = Host.startHome();
        webView = Host.find(home.getFragBrowser().getView(), NoZoomControllWebView.class);
    }

    @After
    public void tearDown() {
        // Waits for every download to settle before the server stops, as in DownloadsPageTest.
        Host.await(() -> DownloadsPageTest.downloads().stream().noneMatch(d -> d.getStatus() == DownloadingFile.PENDING || d.getStatus() == DownloadingFile.DOWNLOADING));
        server.stop();
    }


    /** The page's script calls the bridge that the browser gave it under the name "DPB". */
    private void page(String method, String url) throws Exception {
        // getMethod finds only public methods. setAccessible lets the call go through even if the
        // bridge's class is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("DPB");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, url);
        // Drains the main looper so the popup is on screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String popupTitle() {
        return ((TextView) home.findViewById(R.id.titlePopup)).getText().toString();
    }

    @Test
    public void aFileFoundOnAPageOffersItsActions() throws Exception {
        // A video tag: Open plays the remote file.
        page("download", server.url("/clip.mp4"));
        assertEquals("Video file found", popupTitle());
        click(R.id.media_popup_open);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerFeedsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.url("/clip.mp4"), open.getStringExtra("remoteUrl"));
        // Open plays the remote URL without queueing it, and closes the popup.
        assertNull(home.findViewById(R.id.titlePopup));

        // An audio tag: Download queues it.
        page("audioTagClicked", server.url("/song.mp3"));
        assertEquals("Audio file found", popupTitle());
        // The Download row's icon stands out on the popup.
        Drawable icon = ((TextView) home.findViewById(R.id.media_popup_download)).getCompoundDrawables()[0];
        // Compared with the page background, so the check fails if the icon blends in.
        assertNotEquals(home.getResources().getColor(R.color.page_bg), ((GradientDrawable) icon).getColor().getDefaultColor());
        click(R.id.media_popup_download);
        assertEquals(server.url("/song.mp3"), DownloadsPageTest.downloads().get(0).getUrl());

        // A long-pressed image.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.url("/p.png")));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        // The long-press popup arrives later, so it is awaited.
        assertTrue(Host.await(() -> home.findViewById(R.id.titlePopup) != null));
        assertEquals("Image file found", popupTitle());
        click(R.id.media_popup_download);
        assertEquals("image/png", DownloadsPageTest.downloads().get(0).getType());

        // A download link to a document: Save, Save as, Open.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/report.pdf"), "", "", "application/pdf", 3000);
        // The arguments are URL, user agent, content disposition, MIME type and a length of 3000
        // bytes. For a document, the Download row reads "Save as".
        assertEquals("Save as", ((TextView) home.findViewById(R.id.media_popup_download)).getText().toString());
        click(R.id.media_popup_download);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) rename.findViewById(R.id.new_folder_name);
        // The name field starts with the URL's last segment.
        assertEquals("report.pdf", name.getText().toString());
        name.setText("minutes.pdf");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("minutes.pdf", DownloadsPageTest.downloads().get(0).getName());
        // Renaming changes the name only; the URL stays.
        assertEquals(server.url("/report.pdf"), DownloadsPageTest.downloads().get(0).getUrl());

        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/report.pdf"), "", "", "application/pdf", 3000);
        // Cast on a document hands the remote URL to a viewer and queues nothing.
        click(R.id.media_popup_cast);
        Intent other = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(Uri.parse(server.url("/report.pdf")), other.getData());
        assertEquals("application/pdf", other.getType());
        // The song, the image and the report; neither the clip nor the cast report was queued.
        assertEquals(3, DownloadsPageTest.downloads().size());
    }

    @Test
    public void aLargeFileOnMobileDataAsksFirst() {
        // 20 * 1024 * 1024 = 20,971,520 bytes, exactly at the threshold.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/movie.mp4"), "", "", "video/mp4", 20 * 1024 * 1024);
        click(R.id.media_popup_download);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This file is 20 MB or larger and you are on mobile data.\nDownload it anyway?",
                shadowOf(ask).getMessage().toString());
        // The positive button declines, so nothing is queued.
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DownloadsPageTest.downloads().size());

        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/movie.mp4"), "", "", "video/mp4", 20 * 1024 * 1024);
        click(R.id.media_popup_download);
        ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the one labelled Yes. It downloads the file and turns the
        // preference off, so later large files are not asked about.
        assertEquals("Yes", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, DownloadsPageTest.downloads().size());
        assertFalse(home.getSharedPreferences("dm_preferences", 0).getBoolean("largeFilesOnWifi", true));
    }

    @Test
    public void onlyAFileOf20MbOrMoreOnMobileDataIsAskedAbout() {
        // The latest dialog before any download. If it is still the latest at the end, no prompt
        // was shown.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // One byte under 20 MB downloads without asking.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/a.mp4"), "", "", "video/mp4", 20 * 1024 * 1024 - 1);
        click(R.id.media_popup_download);
        assertEquals(1, DownloadsPageTest.downloads().size());

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With mobile data disconnected, even a 20 MB file goes straight through.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/b.mp4"), "", "", "video/mp4", 20 * 1024 * 1024);
        click(R.id.media_popup_download);
        assertEquals(2, DownloadsPageTest.downloads().size());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
