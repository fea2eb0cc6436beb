package com.zalnorio.videofeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FileWriter;
import com.zalnorio.viewers.VideoPlayerActivity;
import com.zalnorio.views.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {

    /**
     * This address is never fetched; the shadow player gets the clip's length from
     * twentySeconds().
     */
    private static final String LINK = "http://127.0.0.1:9/clip.mp4";

    /** Robolectric's MediaPlayer plays it for 20 s. */
    private static void twentySeconds(String path) {
        // 20000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /** A finished download of a video: FileWriter puts it into the default video folder. */
    private static FFile video(Home home, String name) throws Exception {
        File temp = new File(home.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(temp);
        // The content is irrelevant; playback length comes from the registered media info.
        out.write(new byte[1000]);
        out.close();
        FFile video = FileWriter.write(home, name, temp.getPath(), "video/mp4", true, -1);
        // Registered under the path FileWriter chose, since that is what the player opens.
        twentySeconds(video.getFullPath());
        return video;
    }

    /** A link to a video on the page: the browser offers it, and the user taps Open. */
    private static void openLink(Home home) {
        NoZoomControllWebView web = Host.find(home.getFragBrowser().getView(), NoZoomControllWebView.class);
        // Empty user agent, no content disposition, 1000 bytes.
        shadowOf(web).getDownloadListener().onDownloadStart(LINK, "", null, "video/mp4", 1000);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.media_popup_open).performClick();
    }

    private static boolean plays(VideoPlayerController feed, String path) {
        // mediaPlayer is null until a player has been set up for the current video.
        return feed.currentVideo.getPath().equals(path) && feed.currentVideoPlayer.mediaPlayer != null
                && feed.currentVideoPlayer.mediaPlayer.isPlaying();
    }

    /** Plays on to 4 s before the end. */
    private static void playToTheLastSeconds() {
        // 16 s of the 20 s clip, leaving 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
    }

    @Test
    public void onAPhoneAVideoLinkPlaysInTheFeedAndTheNextVideoFollowsIt() throws Exception {
        Home home = Host.startHome();
        FFile downloaded = video(home, "one.mp4");
        twentySeconds(LINK);
        openLink(home);

        VideoPlayerFeedsActivity activity = Host.startNext(home, VideoPlayerFeedsActivity.class);
        VideoPlayerController feed = activity.videoPlayerController;
        assertTrue(plays(feed, LINK));
        playToTheLastSeconds();
        // The feed's once-a-second check (a real thread) sees the last seconds and counts down to the
        // next video, which runs out as this one ends; the feed scrolls on to it.
        for (int i = 0; i < 200 && !feed.nextVideoIsRunning; i++) {
            // Waits at most 200 × 50 ms = 10 s; the sleep lets the real thread run between looper
            // turns.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(Host.await(() -> feed.currentPlayingPosition == 1));
        assertTrue(plays(feed, downloaded.getFullPath()));
    }

    /**
     * sw600dp is a tablet, where the link opens in VideoPlayerActivity instead of the feed.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletAVideoLinkPlaysInThePlayer() {
        Home home = Host.startHome();
        openLink(home);

        VideoPlayerActivity player = Host.startNext(home, VideoPlayerActivity.class);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(LINK, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        player.findViewById(R.id.video_play_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
    }

    @Test
    public void aDownloadedVideoLeadsItsFolderInTheFeedAndTheLastOneEndsIt() throws Exception {
        Home home = Host.startHome();
        FFile other = video(home, "a.mp4");
        FFile tapped = video(home, "b.mp4");
        // What the Downloads page sends on a phone when a finished video is tapped.
        ActivityController<VideoPlayerFeedsActivity> screen = Robolectric.buildActivity(VideoPlayerFeedsActivity.class,
                new Intent(home, VideoPlayerFeedsActivity.class).putExtra("file", tapped)).setup();
        // The tapped file travels as the "file" extra, and the feed starts on it.
        VideoPlayerFeedsActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        VideoPlayerController feed = activity.videoPlayerController;
        assertTrue(plays(feed, tapped.getFullPath()));

        // The user scrolls on to the folder's other video, the last of the feed.
        ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recyclerView)).smoothScrollToPosition(1);
        // Gives the smooth scroll 1 s to settle on the next position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, feed.currentPlayingPosition);
        assertTrue(plays(feed, other.getFullPath()));
        playToTheLastSeconds();
        SeekBar bar = feed.seekBar;
        // Reset to 0 so that only a new update from the progress thread passes the check below.
        bar.setProgress(0);
        assertTrue(Host.await(() -> bar.getProgress() >= 80));
        // The last video of the feed shows no next-video countdown.
        assertEquals(View.GONE, activity.findViewById(R.id.nextVideoRelativeLayout).getVisibility());
        // 6 s more runs past the 20 s end; the feed stays on position 1 with the player stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, feed.currentPlayingPosition);
        assertFalse(feed.currentVideoPlayer.mediaPlayer.isPlaying());

        // Back: the feed goes, and its player and progress thread with it.
        MediaPlayer last = feed.currentVideoPlayer.mediaPlayer;
        // Both are read before destroy, which drops the feed's references to them.
        Thread progress = ReflectionHelpers.getField(feed, "videoProgressThread");
        screen.pause().stop().destroy();
        // END is the released state, so destroy released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        assertTrue(Host.await(() -> !progress.isAlive()));
    }

    @Test
    public void openedWithoutALinkOrFileTheFeedShowsTheDownloadedVideos() throws Exception {
        Home home = Host.startHome();
        Intent plain = new Intent(home, VideoPlayerFeedsActivity.class);
        // Nothing downloaded yet: the feed opens empty.
        Robolectric.buildActivity(VideoPlayerFeedsActivity.class, plain).setup();
        // Opening with nothing downloaded must still set up the screen without failing.
        shadowOf(Looper.getMainLooper()).idle();
        FFile downloaded = video(home, "a.mp4");
        ActivityController<VideoPlayerFeedsActivity> screen = Robolectric.buildActivity(VideoPlayerFeedsActivity.class, plain).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plays(screen.get().videoPlayerController, downloaded.getFullPath()));

        // Turned to landscape and closed: the full-screen player's progress thread ends with the feed.
        RuntimeEnvironment.setQualifiers("+land");
        // "+land" adds landscape to the current qualifiers, and configurationChange recreates the
        // activity.
        screen.configurationChange();
        // After the change, screen.get() is the recreated activity with its own progress thread.
        Thread landscape = ReflectionHelpers.getField(screen.get(), "videoProgressThread");
        assertTrue(landscape.isAlive());
        screen.pause().stop().destroy();
        assertTrue(Host.await(() -> !landscape.isAlive()));
    }
}
