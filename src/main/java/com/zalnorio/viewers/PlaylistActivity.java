/*
 * Lists the songs of the collection held by AudioPlayerService and hands the tapped row's position
 * back to the calling activity. The service is started and bound in onStart and unbound in onStop.
 * Once the connection arrives, the activity fills the title and list from the service and
 * registers itself for audio callbacks. Those callbacks redraw the rows so the now-playing marker
 * follows the song, and a row tap returns its index in the "current" extra with RESULT_OK.
 */
package com.zalnorio.viewers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.utils.SessionActivity;
import com.zalnorio.views.CheckPasscodeActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class PlaylistActivity extends SessionActivity implements AudioPlayerService.OnAudioValuesChangeListener {
    /**
     * Static, so it is shared by every instance of this activity; it is set only in
     * onServiceConnected.
     */
    private static AudioPlayerService mService;
    private List<Song> files = new ArrayList<Song>();
    private SongsAdapter songsAdapter;
    private ListView playlist;
    private TextView collectionNameTextView;
    private SharedPreferences prefs;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or the unbind in
     * onStop.
     */
    private boolean mBound = false;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(PlaylistActivity.this, AudioPlayerService.class);
        // Starting the service before binding keeps it running after this activity unbinds in
        // onStop.
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbind from the service
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_activity);
        prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);
        playlist = (ListView) findViewById(R.id.playlist);
        collectionNameTextView = (TextView) findViewById(R.id.collectionNametextView);

        // Each row fades in over 50 ms while sliding down from one row-height above over 100 ms.
        // With a delay of 0.5 of the set's 100 ms, rows start 50 ms apart: row 0 at 0 ms, row 1 at
        // 50 ms and row 2 at 100 ms.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.5f);

        playlist.setLayoutAnimation(controller);


        Tracker tracker = ((DMApplication) getApplication()).getTracker();
        tracker.setScreenName("Audio play list");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onResume() {

        // The login activity is picked from the passcodeLock preference before the base class
        // resumes.
        if (prefs.getBoolean("passcodeLock", false))
            setLoginActivity(new CheckPasscodeActivity());
        else
            setLoginActivity(null);

        super.onResume();
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onAudioProgressListener(int percent,
                                        int currentTimeMillisecond) {
    }

    @Override
    public void onAudioFileChangeListener(Song currentSong) {
        // Redraws the rows so each song's isPlaying flag is read again and the marker moves.
        songsAdapter.notifyDataSetChanged();
    }

    public void showPlayer(View view) {
        // Finishes with no result set, so the caller receives RESULT_CANCELED and no "current"
        // extra.
        onBackPressed();
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            System.out.println("onServiceConnected");
            // Bound to AudioPlayerService; cast the IBinder to get the service instance
            mService = ((AudioPlayerService.AudioPlayerBinder) service).getService();
            mBound = true;
            collectionNameTextView.setText(mService.getCollectionName());
            // The adapter wraps the list returned by the service rather than the empty list from
            // the field initializer.
            files = mService.getSongs();
            songsAdapter = new SongsAdapter(
                    PlaylistActivity.this,
                    R.layout.audio_playlist_item, files);
            // The listener is registered only after songsAdapter exists, so callbacks that arrive
            // through it always find an adapter to refresh.
            mService.setOnAudioProgressListener(PlaylistActivity.this);
            playlist.setAdapter(songsAdapter);
            playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent();
                    // The tapped row's index in the service's song list.
                    intent.putExtra("current", position);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
            System.out.println("onServiceDisconnected");
        }
    };

    @Override
    public void onFinishPlaying() {
        songsAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onServiceStop() {

    }

}
