package com.zalnorio.viewers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of songs, or a single remote URL, with one MediaPlayer. The player and playlist
 * screens bind to it; one listener at a time hears of progress and song changes. The
 * "com.zalnorio.pauseaudioplayer" broadcast, sent when a video opens, pauses it.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_PAUSE = "com.zalnorio.pauseaudioplayer";

    public interface OnAudioValuesChangeListener {
        void onAudioProgressListener(int percent, int currentTimeMillisecond);

        void onAudioFileChangeListener(Song current);

        void onFinishPlaying();

        void onPlaying();

        void onServiceStop();
    }

    public class AudioPlayerBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    private final IBinder binder = new AudioPlayerBinder();
    private final List<Song> songs = new ArrayList<Song>();
    private String collectionName;
    /**
     * -1 means no song, and getCurrentSong then returns null.
     */
    private int current = -1;
    private MediaPlayer player;
    private boolean prepared;
    private OnAudioValuesChangeListener listener;
    private final Handler handler = new Handler();

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once playback stops; play posts it again.
            if (!isPlaying())
                return;
            if (listener != null) {
                int position = player.getCurrentPosition();
                int duration = player.getDuration();
                // 100L keeps position * 100 from overflowing int on long files. 90000 of 180000 ms
                // gives 50.
                listener.onAudioProgressListener(duration > 0 ? (int) (100L * position / duration) : 0, position);
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pause();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the service's whole life and unregistered in onDestroy.
        registerReceiver(pauseReceiver, new IntentFilter(ACTION_PAUSE));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky, so the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(pauseReceiver);
        handler.removeCallbacks(progress);
        release();
        if (listener != null)
            listener.onServiceStop();
        super.onDestroy();
    }

    public void setOnAudioProgressListener(OnAudioValuesChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, so callers see later changes.
     */
    public List<Song> getSongs() {
        return songs;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public Song getCurrentSong() {
        return current >= 0 && current < songs.size() ? songs.get(current) : null;
    }

    public boolean isPlaying() {
        // prepared is tested first because player is null whenever prepared is false.
        return prepared && player.isPlaying();
    }

    /**
     * Replaces the playlist and plays the song at index.
     */
    public void setPlaylist(List<Song> list, int index, String name) {
        songs.clear();
        // Copies the elements into the service's own list, so later changes to the caller's list
        // do not reach it.
        songs.addAll(list);
        collectionName = name;
        // Reset so play does not clear the playing flag of whatever song the old index points to
        // in the new list.
        current = -1;
        // An index out of range leaves the new list in place but starts nothing.
        play(index);
    }

    /**
     * Plays a remote file on its own, with an empty playlist.
     */
    public void playUrl(String url) {
        // With an empty list, next, previous and completion never start another song.
        songs.clear();
        collectionName = null;
        current = -1;
        start(url);
    }

    /**
     * Plays the playlist's song at index; an index outside the list does nothing.
     */
    public void play(int index) {
        // This guard makes next on the last song and previous on the first do nothing.
        if (index < 0 || index >= songs.size())
            return;
        Song old = getCurrentSong();
        if (old != null)
            old.setPlaying(false);
        current = index;
        Song song = songs.get(index);
        song.setPlaying(true);
        // Loading is asynchronous; playback begins in onPrepared.
        start(song.getFullPath());
        if (listener != null)
            listener.onAudioFileChangeListener(song);
    }

    public void play() {
        if (prepared && !player.isPlaying()) {
            player.start();
            // progress is reported once a second while the song plays
            handler.removeCallbacks(progress);
            handler.post(progress);
            if (listener != null)
                listener.onPlaying();
        }
    }

    public void pause() {
        // The progress runnable notices the pause on its next tick and stops itself.
        if (isPlaying())
            player.pause();
    }

    public void next() {
        play(current + 1);
    }

    public void previous() {
        play(current - 1);
    }

    private void start(String source) {
        // The old player is released first, so only one player exists at a time.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to open the source is reported as the end of playback.
            finished();
        }
    }

    private void release() {
        // Cleared before release, so isPlaying and play never touch a released player.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void finished() {
        Song song = getCurrentSong();
        if (song != null)
            song.setPlaying(false);
        if (listener != null)
            listener.onFinishPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Every prepared song starts playing at once.
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Goes on to the next song until the last one, then reports the end.
        if (current + 1 < songs.size())
            next();
        else
            finished();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        finished();
        // true means handled, so onCompletion does not also fire.
        return true;
    }
}
