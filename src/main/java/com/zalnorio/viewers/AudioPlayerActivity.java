package com.zalnorio.viewers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.utils.SessionActivity;
import com.zalnorio.views.CheckPasscodeActivity;

import java.util.ArrayList;

/**
 * Plays the "songs" list from index "current" of "collectionName", or a single "remoteUrl",
 * through AudioPlayerService, with play, pause, next, previous and the playlist screen to pick a
 * song.
 */
public class AudioPlayerActivity extends SessionActivity implements AudioPlayerService.OnAudioValuesChangeListener {

    /**
     * The playlist screen returns the chosen index as "current" under this request code.
     */
    private static final int PLAYLIST_REQUEST = 1;
    private AudioPlayerService service;
    // true until this launch's songs or URL are handed to the service
    private boolean handOver;
    private SharedPreferences prefs;
    private TextView collectionName;
    private TextView title;
    private TextView artist;
    private TextView time;
    private ProgressBar progress;
    private View playButton;
    private View pauseButton;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // This local binder cast works only because the service runs in the same process.
            service = ((AudioPlayerService.AudioPlayerBinder) binder).getService();
            service.setOnAudioProgressListener(AudioPlayerActivity.this);
            // After a recreation handOver is false, so a rotation does not restart the playlist.
            if (handOver) {
                handOver = false;
                Bundle extras = getIntent().getExtras();
                // If the intent has "remoteUrl", that URL is played and any songs in the intent
                // are ignored.
                if (extras.containsKey("remoteUrl")) {
                    service.playUrl(extras.getString("remoteUrl"));
                } else {
                    // The callers pass -1 when the tapped file is not in the list.
                    service.setPlaylist((ArrayList<Song>) extras.getSerializable("songs"),
                            Math.max(extras.getInt("current"), 0), extras.getString("collectionName"));
                }
            }
            showSong();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_activity);
        prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);
        collectionName = (TextView) findViewById(R.id.audio_collection_name);
        title = (TextView) findViewById(R.id.audio_title);
        artist = (TextView) findViewById(R.id.audio_artist);
        time = (TextView) findViewById(R.id.audio_time);
        progress = (ProgressBar) findViewById(R.id.audio_progress);
        playButton = findViewById(R.id.audio_play);
        pauseButton = findViewById(R.id.audio_pause);

        // A restored instance finds the service already playing and only redraws.
        handOver = savedInstanceState == null;
        Intent intent = new Intent(this, AudioPlayerService.class);
        // Started as well as bound, so the music goes on while the playlist screen is in front.
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        // Checked on every resume, so a change to passcodeLock takes effect when the user returns.
        if (prefs.getBoolean("passcodeLock", false))
            setLoginActivity(new CheckPasscodeActivity());
        else
            setLoginActivity(null);

        super.onResume();
        // The playlist screen takes the service's listener while it is open.
        if (service != null) {
            service.setOnAudioProgressListener(this);
            showSong();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before unbinding, so the service does not call into a destroyed
        // activity.
        if (service != null)
            service.setOnAudioProgressListener(null);
        unbindService(connection);
        // Stops the service only when the screen is left for good. After a configuration change,
        // the new instance binds to the running service.
        if (isFinishing())
            stopService(new Intent(this, AudioPlayerService.class));
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without "current" plays the first song.
        if (requestCode == PLAYLIST_REQUEST && resultCode == RESULT_OK && service != null)
            service.play(data.getIntExtra("current", 0));
    }

    private void showSong() {
        // Called only while service is set: from onServiceConnected, from the guarded onResume, or
        // from the service's own callbacks.
        Song song = service.getCurrentSong();
        collectionName.setText(service.getCollectionName());
        if (song != null) {
            // Falls back to the file name when the song has no title.
            title.setText(song.getTitle() != null ? song.getTitle() : song.getName());
            artist.setText(song.getArtist());
        } else if (getIntent().hasExtra("remoteUrl")) {
            // For a single URL the title is its last path segment, e.g. "/a/b/song.mp3" gives
            // "song.mp3".
            title.setText(Uri.parse(getIntent().getStringExtra("remoteUrl")).getLastPathSegment());
        }
        showPlaying(service.isPlaying());
    }

    private void showPlaying(boolean playing) {
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    public void play(View view) {
        if (service != null) {
            service.play();
            // Reads the real state back, because play does nothing until the song is ready.
            showPlaying(service.isPlaying());
        }
    }

    public void pause(View view) {
        if (service != null) {
            service.pause();
            // The service sends no pause callback, so the button is switched here.
            showPlaying(false);
        }
    }

    public void next(View view) {
        if (service != null)
            service.next();
    }

    public void previous(View view) {
        if (service != null)
            service.previous();
    }

    public void showPlaylist(View view) {
        startActivityForResult(new Intent(this, PlaylistActivity.class), PLAYLIST_REQUEST);
    }

    @Override
    public void onAudioProgressListener(int percent, int currentTimeMillisecond) {
        progress.setProgress(percent);
        // 125000 ms shows as "2:05".
        int seconds = currentTimeMillisecond / 1000;
        time.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onAudioFileChangeListener(Song current) {
        progress.setProgress(0);
        showSong();
    }

    @Override
    public void onFinishPlaying() {
        showPlaying(false);
    }

    @Override
    public void onPlaying() {
        showPlaying(true);
    }

    @Override
    public void onServiceStop() {
        // After this, every button handler does nothing, because each checks service first.
        service = null;
    }
}
