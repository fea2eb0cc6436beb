package com.zalnorio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.download.DownloadingFile;
import com.zalnorio.download.FileServer;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.utils.Storage;
import com.zalnorio.videofeed.VideoPlayerFeedsActivity;
import com.zalnorio.viewers.AudioPlayerActivity;
import com.zalnorio.viewers.ImageViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives the downloads page inside Home against a local FileServer. A path under /held/ stops at
 * 50% progress until server.release(), so a test can catch a download mid-transfer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsPageTest {

    private FileServer server;
    private Home home;

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
        // Gives the storage folder 1000 blocks, all free and available, so a download has room to
        // be written.
        ShadowStatFs.registerStats(Storage.getCurrentStorageFolder(RuntimeEnvironment.getApplication()), 1000, 1000, 1000);
        home = Host.startHome();
    }

    @After
    public void tearDown() {
        // Release comes before the wait, because a held download never finishes and the wait would
        // run out. The server stops only once nothing is pending or downloading, so no transfer is
        // cut off and carried into the next test.
        server.release();
        Host.await(() -> downloads().stream().noneMatch(d -> d.getStatus() == DownloadingFile.PENDING || d.getStatus() == DownloadingFile.DOWNLOADING));
        server.stop();
    }

    /**
     * Shared with FileFoundTest. A RemoteException becomes an AssertionError so callers, lambdas
     * included, need not declare it.
     */
    static List<DownloadingFile> downloads() {
        try {
            return FragmentDownloads.mService.getAllFile();
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /** Queues a file as the browser's popup does. */
    private DownloadingFile queue(String path, String type) {
        // The service lists downloads newest first, so index 0 is the file just queued.
        home.enqueueUrl(server.url(path), type);
        return downloads().get(0);
    }

    private void showDownloadsPage() {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(Home.DOWNLOAD_MANAGER);
        // 100 ms of main-looper time lets the pager switch and the list bind its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private RecyclerView list() {
        return (RecyclerView) home.findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        // Scroll first: RecyclerView only has a holder for a laid-out position and returns null
        // for others.
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int position, int id) {
        row(position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Ids come back in the order asked, so callers compare against lists in that same order.
     */
    private List<Integer> shown(int position, int... ids) {
        List<Integer> visible = new ArrayList<Integer>();
        for (int id : ids)
            if (row(position).findViewById(id).getVisibility() == View.VISIBLE)
                visible.add(id);
        return visible;
    }

    /**
     * The clip finishes while the song is held at 50%, so the newer song is row 0. A finished
     * video shows its thumbnail layout in place of the main row.
     */
    @Test
    public void theDownloadsPageShowsTheDownloadsLive() {
        DownloadingFile clip = queue("/clip.mp4", "video/mp4");
        DownloadingFile song = queue("/held/song.mp3", "audio/mpeg");
        assertTrue(Host.await(() -> clip.getStatus() == DownloadingFile.COMPLETED && song.getProgress() == 50));
        showDownloadsPage();

        assertEquals("song.mp3", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
        assertEquals(50, ((ProgressBar) row(0).findViewById(R.id.progressBar)).getProgress());
        assertEquals(List.of(R.id.pause, R.id.cancel), shown(0, R.id.pause, R.id.resume, R.id.cancel, R.id.reload, R.id.delete));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.thumbs_layout).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.mainLayout).getVisibility());

        server.release();
        assertTrue(Host.await(() -> song.getStatus() == DownloadingFile.COMPLETED));
        // Once the song is complete, only Delete is left.
        assertEquals(List.of(R.id.delete), shown(0, R.id.pause, R.id.resume, R.id.cancel, R.id.reload, R.id.delete));

        home.findViewById(R.id.clear).performClick();
        assertEquals(0, downloads().size());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void aTapOnTheDoneNotificationOpensTheDownloadsPageWithItsList() {
        // Completion notifications are only posted with this preference on.
        home.getSharedPreferences("dm_preferences", 0).edit().putBoolean("notifications", true).commit();
        DownloadingFile clip = queue("/clip.mp4", "video/mp4");
        assertTrue(Host.await(() -> clip.getStatus() == DownloadingFile.COMPLETED));
        // The notification's id is the download's id.
        Notification done = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(clip.getId());
        assertEquals("Download complete", done.extras.getString(Notification.EXTRA_TEXT));

        home.finish();
        // Home is rebuilt from the notification's content intent, as a tap would start it.
        home = Host.startHome(shadowOf(done.contentIntent).getSavedIntent());
        assertEquals(Home.DOWNLOAD_MANAGER, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void aRowsButtonsMoveItsDownloadThroughTheStates() {
        DownloadingFile song = queue("/held/song.mp3", "audio/mpeg");
        assertTrue(Host.await(() -> song.getStatus() == DownloadingFile.DOWNLOADING));
        showDownloadsPage();
        int[] buttons = {R.id.pause, R.id.resume, R.id.cancel, R.id.reload, R.id.delete};

        click(0, R.id.pause);
        // Pause takes effect at once. Resume is awaited because its status changes later.
        assertEquals(DownloadingFile.PAUSED, song.getStatus());
        assertEquals(List.of(R.id.resume, R.id.cancel), shown(0, buttons));
        click(0, R.id.resume);
        assertTrue(Host.await(() -> song.getStatus() == DownloadingFile.DOWNLOADING));
        assertEquals(List.of(R.id.pause, R.id.cancel), shown(0, buttons));
        click(0, R.id.cancel);
        assertEquals(DownloadingFile.CANCELED, song.getStatus());
        assertEquals(List.of(R.id.reload, R.id.delete), shown(0, buttons));
        // Reload comes before release, so the restarted transfer is held and then allowed to
        // finish.
        click(0, R.id.reload);
        server.release();
        assertTrue(Host.await(() -> song.getStatus() == DownloadingFile.COMPLETED));

        click(0, R.id.delete);
        assertEquals(0, downloads().size());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void clearRemovesOnlyFinishedDownloads() {
        DownloadingFile clip = queue("/clip.mp4", "video/mp4");
        DownloadingFile missing = queue("/missing.mp4", "video/mp4");
        DownloadingFile song = queue("/held/song.mp3", "audio/mpeg");
        assertTrue(Host.await(() -> clip.getStatus() == DownloadingFile.COMPLETED && missing.getStatus() == DownloadingFile.FAILED
                && song.getStatus() == DownloadingFile.DOWNLOADING));
        showDownloadsPage();
        // A paused download counts as unfinished, so Clear keeps it.
        click(0, R.id.pause);

        home.findViewById(R.id.clear).performClick();
        // Completed and failed downloads both count as finished; only the paused song survives.
        assertEquals(Collections.singletonList(song), downloads());
        assertEquals(1, list().getAdapter().getItemCount());
        // The failed download leaves no partial file behind.
        assertFalse(new File(missing.getParentPath(), missing.getFileName()).exists());
    }

    @Test
    public void aFinishedDownloadOpensByItsType() {
        queue("/song.mp3", "audio/mpeg");
        queue("/p.png", "image/png");
        queue("/clip.mp4", "video/mp4");
        queue("/a.zip", "application/zip");
        DownloadingFile report = queue("/report.pdf", "application/pdf");
        assertTrue(Host.await(() -> downloads().stream().allMatch(d -> d.getStatus() == DownloadingFile.COMPLETED)));
        showDownloadsPage();
        // Newest first, with the native-ad slot at 3: report, zip, clip, ad, picture, song.

        click(5, R.id.mainLayout);
        Intent audio = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), audio.getComponent().getClassName());
        // The player gets a one-song list that starts at index 0.
        assertEquals(1, ((List<?>) audio.getSerializableExtra("songs")).size());
        assertEquals(0, audio.getIntExtra("current", -1));
        click(4, R.id.thumbs_image);
        Intent image = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(FFileType.IMAGE, ((FFile) image.getSerializableExtra("file")).getType());
        click(2, R.id.thumbs_image);
        assertEquals(VideoPlayerFeedsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(1, R.id.mainLayout);
        assertEquals(FileManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(0, R.id.mainLayout);
        Intent other = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        // A completed download's URL is its local path.
        assertEquals(Uri.fromFile(new File(report.getUrl())), other.getData());
        assertEquals("application/pdf", other.getType());
    }

    @Test
    public void aFinishedDownloadThatCannotOpenSaysWhy() {
        DownloadingFile report = queue("/report.pdf", "application/pdf");
        assertTrue(Host.await(() -> report.getStatus() == DownloadingFile.COMPLETED));
        showDownloadsPage();

        // With activity checks on, starting an intent that nothing resolves throws, and the page
        // turns that into this toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(0, R.id.mainLayout);
        assertEquals("No app found to open this file", ShadowToast.getTextOfLatestToast());

        // The local file's name is its FFile id. Deleting that file leaves the row pointing at
        // nothing.
        FFile.Manager.getInstance(home).findFileById(Integer.parseInt(new File(report.getUrl()).getName())).delete();
        click(0, R.id.mainLayout);
        assertEquals("This file is no longer available", ShadowToast.getTextOfLatestToast());
    }
}
