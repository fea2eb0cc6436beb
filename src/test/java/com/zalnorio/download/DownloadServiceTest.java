package com.zalnorio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.utils.Storage;
import com.zalnorio.views.FragmentDownloads;
import com.zalnorio.views.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private FileServer server;

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
        // Gives the storage folder 1000 blocks, all free and available, so downloads pass the
        // space check.
        ShadowStatFs.registerStats(Storage.getCurrentStorageFolder(RuntimeEnvironment.getApplication()), 1000, 1000, 1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the service's list in list order through the binder the downloads page holds
     * statically.
     */
    private static DownloadingFile download(int index) {
        try {
            return FragmentDownloads.mService.getAllFile().get(index);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aFileFoundOnAPageDownloadsIntoTheFileManager() {
        Home home = Host.startHome();
        WebView webView = Host.find(home.getFragBrowser().getView(), NoZoomControllWebView.class);
        // The WebView offers a 3000-byte video; it stays running until server.release().
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/held/clip.mp4"), "", "", "video/mp4", 3000);
        home.findViewById(R.id.media_popup_download).performClick();

        // The badge counts running downloads: one here.
        assertTrue(Host.await(() -> download(0).getStatus() == DownloadingFile.DOWNLOADING));
        TextView badge = (TextView) home.findViewById(R.id.downloadsCounter);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        server.release();
        assertTrue(Host.await(() -> download(0).getStatus() == DownloadingFile.COMPLETED));
        DownloadingFile done = download(0);
        assertEquals("clip.mp4", done.getName());
        assertEquals(100, done.getProgress());
        // The finished download's URL ends in the file manager's id of the stored file, read after
        // the last slash, e.g. ".../42" gives 42.
        FFile file = FFile.Manager.getInstance(home).findFileById(Integer.parseInt(done.getUrl().substring(done.getUrl().lastIndexOf('/') + 1)));
        assertEquals(FFileType.VIDEO, file.getType());
        // The stored file holds all 3000 announced bytes.
        assertEquals(3000, new File(file.getFullPath()).length());
        // The badge hides once nothing is running.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(500, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("addSuccessfulDownload", sent.get(sent.size() - 1).getAction());
    }

    /** Starts Home with these settings; the service as its downloads page binds it. */
    private static IDownloadService startHome(int simultaneousDownloads) {
        // Written before Home starts so the service reads them when created.
        RuntimeEnvironment.getApplication().getSharedPreferences("dm_preferences", 0).edit()
                .putInt("simultaneousDownloads", simultaneousDownloads).putBoolean("notifications", true).commit();
        Host.startHome();
        return FragmentDownloads.mService;
    }

    private static int status(IDownloadService service, int id) {
        try {
            return service.getItem(id).getStatus();
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void noMoreThanTheSetNumberRunAtOnce() throws Exception {
        IDownloadService service = startHome(1);
        // With one slot the first runs and the rest wait as PENDING.
        int first = service.downloadWithContentType(server.url("/held/a.mp4"), "video/mp4");
        int second = service.downloadWithContentType(server.url("/held/b.mp4"), "video/mp4");
        int third = service.downloadWithContentType(server.url("/held/c.mp4"), "video/mp4");
        int fourth = service.downloadWithContentType(server.url("/held/d.mp4"), "video/mp4");
        assertTrue(Host.await(() -> status(service, first) == DownloadingFile.DOWNLOADING));
        assertEquals(DownloadingFile.PENDING, status(service, second));
        assertEquals(1, service.getActiveDownloadsCount());

        // Cancelling a queued download frees no slot; pausing the running one hands its slot on.
        service.cancel(third);
        assertEquals(DownloadingFile.CANCELED, status(service, third));
        assertEquals(1, service.getActiveDownloadsCount());
        assertEquals(DownloadingFile.PENDING, status(service, second));
        // Pausing frees the slot for the next pending download, second.
        service.pause(first);
        assertEquals(DownloadingFile.PAUSED, status(service, first));
        assertTrue(Host.await(() -> status(service, second) == DownloadingFile.DOWNLOADING));
        assertEquals(1, service.getActiveDownloadsCount());
        // Deleting the running one stops it and hands its slot on too.
        service.delete(second);
        // fourth takes the slot because third was cancelled.
        assertTrue(Host.await(() -> status(service, fourth) == DownloadingFile.DOWNLOADING));
        assertEquals(1, service.getActiveDownloadsCount());

        server.release();
        assertTrue(Host.await(() -> status(service, fourth) == DownloadingFile.COMPLETED));
        // A completed download releases its slot, leaving 0.
        assertEquals(0, service.getActiveDownloadsCount());
    }

    @Test
    public void aDownloadThatCannotLandFailsOrPausesAndFreesItsSlot() throws Exception {
        IDownloadService service = startHome(1);
        int missing = service.downloadWithContentType(server.url("/missing.mp4"), "video/mp4");
        assertTrue(Host.await(() -> status(service, missing) == DownloadingFile.FAILED));
        // The failure notification is posted under the download's id.
        assertEquals("Download failed", shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(missing).extras.getString(Notification.EXTRA_TEXT));
        // Vibration keeps its own spacing: the notice just posted does not hold it back.
        assertEquals(500, shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // No type given and none in the reply.
        int unknown = service.download(server.url("/data.bin"));
        assertTrue(Host.await(() -> status(service, unknown) == DownloadingFile.FAILED));

        // Storage now reports no free or available blocks.
        ShadowStatFs.registerStats(Storage.getCurrentStorageFolder(RuntimeEnvironment.getApplication()), 1000, 0, 0);
        int tooBig = service.downloadWithContentType(server.url("/big.mp4"), "video/mp4");
        assertTrue(Host.await(() -> status(service, tooBig) == DownloadingFile.PAUSED));
        assertEquals("Not enough free space for this file", ShadowToast.getTextOfLatestToast());
        // The paused download gives up its slot.
        assertEquals(0, service.getActiveDownloadsCount());
    }

    @Test
    public void pendingDownloadsRunAgainAfterARestartOfTheService() throws Exception {
        // The first service's tasks never get to run, as when its process dies.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        // Four slots, so neither request waits on the other.
        IDownloadService before = startHome(4);
        int song = before.downloadWithContentType(server.url("/song.mp3"), "audio/mpeg");
        int picture = before.downloadWithNameAndContentType(server.url("/p.png"), "holiday.png", "image/png");
        // Restores the real executor before the second service starts.
        ShadowPausedAsyncTask.overrideExecutor(null);

        // A new service instance, as after a restart; it must find both saved downloads and finish
        // them.
        IDownloadService after = IDownloadService.Stub.asInterface(Host.serve(DownloadService.class).onBind(null));
        assertTrue(Host.await(() -> status(after, song) == DownloadingFile.COMPLETED
                && status(after, picture) == DownloadingFile.COMPLETED));
        // The name given in the request survives the restart.
        assertEquals("holiday.png", after.getItem(picture).getName());
    }
}
