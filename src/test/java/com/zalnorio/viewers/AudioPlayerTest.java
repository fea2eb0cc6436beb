package com.zalnorio.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.views.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /** A downloaded song of 3 s, which Robolectric's MediaPlayer prepares in 100 ms. */
    private static FFile song(Home home, String name) throws Exception {
        FFile song = ImageViewerTest.download(home, name, "audio/mpeg", new byte[1000]);
        // The song is 3000 ms long and takes 100 ms to prepare, so each 200 ms idle after a switch
        // leaves it playing, and a 3 s idle runs it to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getFullPath()), new ShadowMediaPlayer.MediaInfo(3000, 100));
        return song;
    }

    /**
     * Preparation, playback and completion all run on the main looper's clock, so the player's
     * state moves only when this advances it.
     */
    private static void play(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static String playing(AudioPlayerService service) {
        // A paused or stopped service fails here instead of handing back the name of a song that
        // is not playing.
        assertTrue(service.isPlaying());
        return service.getCurrentSong().getName();
    }

    @Test
    public void aTappedSongPlaysWithItsFolderQueued() throws Exception {
        Home home = Host.startHome();
        song(home, "a.mp3");
        song(home, "b.mp3");
        song(home, "c.mp3");
        AudioPlayerService service = Host.serve(AudioPlayerService.class);

        // Tapping b.mp3 queues the whole folder in listing order (a, b, c), with b at index 1 as
        // the current song.
        AudioPlayerActivity player = Host.startNext(ImageViewerTest.openInFiles(home, "Audio", "b.mp3"), AudioPlayerActivity.class);
        play(Duration.ofMillis(200));
        assertEquals("b.mp3", playing(service));
        assertEquals(3, service.getSongs().size());
        assertEquals("a.mp3", service.getSongs().get(0).getName());
        assertEquals("c.mp3", service.getSongs().get(2).getName());
        assertEquals("b.mp3", ((TextView) player.findViewById(R.id.audio_title)).getText().toString());

        player.findViewById(R.id.audio_pause).performClick();
        assertFalse(service.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.audio_play).getVisibility());
        ViewGroup controls = (ViewGroup) player.findViewById(R.id.audio_play).getParent();
        // The controls are reached by their position in the row: child 3 moves forward, child 0
        // moves back and child 4 opens the playlist. Reordering the layout breaks these lookups.
        controls.getChildAt(3).performClick();
        play(Duration.ofMillis(200));
        assertEquals("c.mp3", playing(service));
        assertEquals("c.mp3", ((TextView) player.findViewById(R.id.audio_title)).getText().toString());
        controls.getChildAt(0).performClick();
        play(Duration.ofMillis(200));
        assertEquals("b.mp3", playing(service));

        controls.getChildAt(4).performClick();
        PlaylistActivity playlist = Host.startNext(player, PlaylistActivity.class);
        ListView rows = (ListView) playlist.findViewById(R.id.playlist);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Default", ((TextView) playlist.findViewById(R.id.collectionNametextView)).getText().toString());
        rows.performItemClick(null, 0, 0);
        assertTrue(playlist.isFinishing());
        // Robolectric does not deliver results between activities, so the playlist's result is
        // handed to the player the way Android would deliver it.
        shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent,
                shadowOf(playlist).getResultCode(), shadowOf(playlist).getResultIntent());
        play(Duration.ofMillis(200));
        assertEquals("a.mp3", playing(service));
    }

    @Test
    public void theQueuePlaysInOrderAndStopsAtItsEnds() throws Exception {
        Home home = Host.startHome();
        ArrayList<Song> songs = new ArrayList<Song>();
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"})
            songs.add(new Song(song(home, name)));
        AudioPlayerService service = Host.serve(AudioPlayerService.class);
        // The callers send -1 when the tapped file is not in its folder's listing.
        Activity player = Robolectric.buildActivity(AudioPlayerActivity.class, new Intent(home, AudioPlayerActivity.class)
                .putExtra("songs", songs).putExtra("current", -1).putExtra("collectionName", "Default")).setup().get();
        play(Duration.ofMillis(200));
        assertEquals("a.mp3", playing(service));
        ViewGroup controls = (ViewGroup) player.findViewById(R.id.audio_play).getParent();
        // Going back from the first song keeps a.mp3, so the queue does not wrap at its start.
        controls.getChildAt(0).performClick();
        play(Duration.ofMillis(200));
        assertEquals("a.mp3", playing(service));

        // A full song length lets completion move the queue to the next song.
        play(Duration.ofSeconds(3));
        assertEquals("b.mp3", playing(service));
        play(Duration.ofSeconds(3));
        assertEquals("c.mp3", playing(service));
        // Going forward on the last song keeps c.mp3, so the queue does not wrap at its end
        // either.
        controls.getChildAt(3).performClick();
        assertEquals("c.mp3", playing(service));

        play(Duration.ofSeconds(3));
        // When the last song completes, playback stops, the song's own flag clears and the play
        // button shows again.
        assertFalse(service.isPlaying());
        assertFalse(service.getCurrentSong().isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.audio_play).getVisibility());
    }
}
