package com.zalnorio.viewers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.utils.SessionActivity;
import com.zalnorio.views.CheckPasscodeActivity;

/**
 * Plays the "file" (an FFile) or the "remoteUrl" it is given, with one play/pause button.
 */
public class VideoPlayerActivity extends SessionActivity {

    private VideoView videoView;
    private ImageButton playPauseButton;
    private boolean playing;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);
        videoView = (VideoView) findViewById(R.id.video_view);
        playPauseButton = (ImageButton) findViewById(R.id.video_play_pause);

        Bundle extras = getIntent().getExtras();
        // "file" takes priority; without it the intent must carry "remoteUrl".
        if (extras.containsKey("file"))
            videoView.setVideoPath(((FFile) extras.get("file")).getFullPath());
        else
            videoView.setVideoURI(Uri.parse(extras.getString("remoteUrl")));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showPlaying(false);
            }
        });

        // The audio player pauses while a video plays.
        sendBroadcast(new Intent(AudioPlayerService.ACTION_PAUSE));
        // VideoView accepts start before the video is ready and begins once it is.
        videoView.start();
        showPlaying(true);
    }

    @Override
    protected void onResume() {
        if (prefs.getBoolean("passcodeLock", false))
            setLoginActivity(new CheckPasscodeActivity());
        else
            setLoginActivity(null);

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses the video. It does not resume by itself; the user taps play.
        super.onPause();
        videoView.pause();
        showPlaying(false);
    }

    public void playPause(View view) {
        if (playing)
            videoView.pause();
        else
            videoView.start();
        // Acts on the old value of playing, then flips it.
        showPlaying(!playing);
    }

    private void showPlaying(boolean playing) {
        this.playing = playing;
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
