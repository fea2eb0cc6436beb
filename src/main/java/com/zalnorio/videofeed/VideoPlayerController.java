/*
 * Drives one inline video player in a feed of VideoFeed items. playVideoInView tears down the
 * previous VideoPlayer, points the controller's view fields at the new item's views, adds a fresh
 * VideoPlayer and wires the play, pause and seek controls. A single VideoProgressThread posts the
 * playback percentage each second to videoProgressHandler, which moves the seek bar, updates the
 * time, starts the activity's next-video animation near the end and counts the video as watched.
 * Short WaitThreads post to waitHandler, which fades the pause button out while playback
 * continues. The view fields are null until the first playVideoInView call, and play, pause and
 * both handlers read them.
 */
package com.zalnorio.videofeed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class VideoPlayerController {

    /**
     * Points at the player container of the item most recently passed to playVideoInView.
     */
    public RelativeLayout layoutVideoPlayer;

    public MediaPlayer mediaPlayer;
    public VideoFeed currentVideo;
    public VideoPlayer currentVideoPlayer;
    /**
     * Index of the current item in filesList, compared with its size so the next-video animation
     * never runs for the last item.
     */
    public int currentPlayingPosition;

    public SeekBar seekBar;
    public TextView positionTimeTextView;
    public TextView durationTextView;

    private View playImageButton;
    private View pauseImageButton;

    private RelativeLayout bottomBarRelativeLayout;
    private RelativeLayout topBarRelativeLayout;
    private LinearLayout loadingView;

    /**
     * Read only for its size.
     */
    private ArrayList<VideoFeed> filesList;
    private Context context;
    public ViewGroup currentViewHolder;

    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    private VideoPlayerFeedsActivity videoPlayerFeedsActivity;

    /**
     * Both animations are loaded once and reused for every item. Their listeners read
     * pauseImageButton and layoutVideoPlayer when they fire, so they act on whichever item is
     * bound at that moment.
     */
    public VideoPlayerController(Context context, ArrayList<VideoFeed> filesList, VideoPlayerFeedsActivity videoPlayerFeedsActivity) {

        this.context = context;
        this.filesList = filesList;
        this.videoPlayerFeedsActivity = videoPlayerFeedsActivity;

        // fadeOutAnimation loads fade_out_anim. When it ends it hides the pause button and
        // re-enables taps on the player area.
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_anim);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pauseImageButton.setVisibility(View.GONE);
                layoutVideoPlayer.setEnabled(true);
            }
        });

        // fadeInAnimation loads fade_in_anim and shows the pause button. Player taps stay
        // disabled until it ends, which stops repeated taps from restarting it.
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_anim);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pauseImageButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutVideoPlayer.setEnabled(false);
            }
        });
    }

    /**
     * Set by pause to the position and duration at that point; both stay -1 until the first pause.
     */
    public int lastPosition = -1;
    public int videoDuration = -1;

    /**
     * Both outcomes hide the loading view. On success the duration label is filled, and for a
     * remote video the pause button fades out after 100 ms if playback has begun.
     */
    public void closeLoadingView(boolean success) {
        if (success) {
            loadingView.setVisibility(View.GONE);
            durationTextView.setText(formatTime(currentVideoPlayer.getVideoDuration()));
            if (currentVideo.getType() == VideoFeed.REMOTE_FILE) {
                new WaitThread(100).start();
            }
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Releases the player, resets the seek bar, time and buttons of the old item, and removes
     * VideoPlayer children from its layout.
     */
    public void removeCurrentVideoPlayer() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.releaseVideo();
            seekBar.setProgress(0);
            positionTimeTextView.setText("00:00");
            pauseImageButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            RelativeLayout layoutOldVideoPlayer = (RelativeLayout) currentViewHolder.findViewById(R.id.layoutVideoPlayer);

            for (int i = 0; i < layoutOldVideoPlayer.getChildCount(); i++) {
                View v = layoutOldVideoPlayer.getChildAt(i);
                if (v instanceof VideoPlayer) {
                    ((VideoPlayer) v).stopPlay();
                    layoutOldVideoPlayer.removeView(v);
                }
            }

            // Clearing currentVideo lets playVideoInView accept the same video again, since it
            // returns early when currentVideo is the same object.
            currentVideoPlayer = null;
            currentVideo = null;
        }
    }

    private static String TAG = VideoPlayerController.class.getSimpleName();

    public void playVideoInView(VideoFeed video, ViewGroup viewHolder, int position) {
        // The early return compares references, so an equal but different VideoFeed object still
        // restarts playback.
        if (viewHolder == null || video == null || currentVideo == video) {
            return;
        }

        // Same teardown as removeCurrentVideoPlayer, except that currentVideo and
        // currentVideoPlayer are replaced further down instead of being set to null.
        if (currentVideoPlayer != null) {
            currentVideoPlayer.releaseVideo();
            seekBar.setProgress(0);
            positionTimeTextView.setText("00:00");
            pauseImageButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            RelativeLayout layoutOldVideoPlayer = (RelativeLayout) currentViewHolder.findViewById(R.id.layoutVideoPlayer);
            for (int i = 0; i < layoutOldVideoPlayer.getChildCount(); i++) {
                View v = layoutOldVideoPlayer.getChildAt(i);
                if (v instanceof VideoPlayer) {
                    ((VideoPlayer) v).stopPlay();
                    layoutOldVideoPlayer.removeView(v);
                }
            }
        }

        // Every later method and listener uses these fields, so they must be rebound before
        // anything below touches them.
        layoutVideoPlayer = (RelativeLayout) viewHolder.findViewById(R.id.layoutVideoPlayer);
        seekBar = (SeekBar) viewHolder.findViewById(R.id.seekBar);
        positionTimeTextView = (TextView) viewHolder.findViewById(R.id.currentPositionTimeTextView);
        playImageButton = viewHolder.findViewById(R.id.playImageButton);
        pauseImageButton = viewHolder.findViewById(R.id.pauseImageButton);
        bottomBarRelativeLayout = (RelativeLayout) viewHolder.findViewById(R.id.bottomBarRelativeLayout);
        topBarRelativeLayout = (RelativeLayout) viewHolder.findViewById(R.id.topBarRelativeLayout);
        durationTextView = (TextView) viewHolder.findViewById(R.id.durationTextView);
        loadingView = (LinearLayout) viewHolder.findViewById(R.id.loadingView);

        // Removes any VideoPlayer already sitting in the new item's layout, so only the one added
        // below remains.
        for (int i = 0; i < layoutVideoPlayer.getChildCount(); i++) {
            View v = layoutVideoPlayer.getChildAt(i);
            if (v instanceof VideoPlayer) {
                ((VideoPlayer) v).stopPlay();
                layoutVideoPlayer.removeView(v);
            }
        }

        currentViewHolder = viewHolder;

        // Reset so that videoProgressHandler can count this start as watched at most once.
        isVideoWatched = false;
        VideoPlayer videoPlayerNew = new VideoPlayer(context, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoPlayerNew.setLayoutParams(params);
        layoutVideoPlayer.addView(videoPlayerNew);

        videoPlayerNew.loadVideo(video.getPath());

        Tracker t = ((DMApplication) videoPlayerFeedsActivity.getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Video_Feed")
                .setAction("Video_Start")
                .setLabel("")
                .build());

        currentVideo = video;
        currentVideoPlayer = videoPlayerNew;
        currentPlayingPosition = position;
        // Takes the new player's mediaPlayer as it is at this moment.
        mediaPlayer = currentVideoPlayer.mediaPlayer;

        // A remote video shows the loading view and hides the pause button until closeLoadingView
        // runs. A local video shows the pause button at once, and it fades out 1500 ms later, as
        // set up further down.
        if (currentVideo.getType() == VideoFeed.REMOTE_FILE) {
            loadingView.setVisibility(View.VISIBLE);
            pauseImageButton.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            pauseImageButton.setVisibility(View.VISIBLE);
        }

        playImageButton.setVisibility(View.GONE);

        playImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
                Tracker t = ((DMApplication) videoPlayerFeedsActivity.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Video_Feed")
                        .setAction("Play")
                        .setLabel("Tap")
                        .build());
            }
        });
        pauseImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tells the activity about the pause before pausing playback.
                videoPlayerFeedsActivity.nextVideoAnimationPortraitPause();
                pause();
                Tracker t = ((DMApplication) videoPlayerFeedsActivity.getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Video_Feed")
                        .setAction("Pause")
                        .setLabel("Tap")
                        .build());
            }
        });

        // A tap disables the area, fades the pause button in and schedules a fade-out 2000 ms
        // later. The fade-in listener keeps the area disabled, and the fade-out listener enables
        // it again, so a second tap cannot restart the sequence midway.
        layoutVideoPlayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                layoutVideoPlayer.setEnabled(false);
                pauseImageButton.startAnimation(fadeInAnimation);
                new WaitThread(2000).start();
            }
        });

        if (currentVideo.getType() == VideoFeed.LOCAL_FILE) {
            new WaitThread(1500).start();
        }

        // Cleared in case a drag on the previous item never reported its end.
        isEditingSeekBar = false;
        seekBar.setEnabled(true);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Seeks only while the user drags, because isEditingSeekBar is true only between
                // the start and stop of tracking, and videoProgressHandler skips its own
                // setProgress during that time. For example, a 200000 ms video at progress 25
                // seeks to 50000 ms.
                if (isEditingSeekBar) {
                    try {
                        currentVideoPlayer.mediaPlayer.seekTo((int) (currentVideoPlayer.mediaPlayer.getDuration() * progress / 100.0));
                        positionTimeTextView.setText(formatTime(currentVideoPlayer.mediaPlayer.getCurrentPosition()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Both buttons stay hidden while dragging, and waitHandler also skips its
                // fade-out.
                isEditingSeekBar = true;
                if (currentVideoPlayer != null && currentVideoPlayer.mediaPlayer != null) {
                    pauseImageButton.setVisibility(View.GONE);
                    playImageButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isEditingSeekBar = false;
                // Playback resumes after a drag only if it was paused.
                if (currentVideoPlayer != null && currentVideoPlayer.isPaused) {
                    play();
                }
            }
        });

        // A Thread can be started only once. The isAlive check skips the start while the thread is
        // running, and the catch absorbs the IllegalThreadStateException that comes when the
        // thread has already ended.
        if (!videoProgressThread.isAlive()) {
            try {
                videoProgressThread.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns at once when no player exists. Any failure while reading the position or duration
     * leaves the previous values in place.
     */
    public void pause() {
        if (currentVideoPlayer == null || currentVideoPlayer.mediaPlayer == null)
            return;

        currentVideoPlayer.pausePlay();

        try {
            lastPosition = currentVideoPlayer.mediaPlayer.getCurrentPosition();
            videoDuration = currentVideoPlayer.mediaPlayer.getDuration();
        } catch (Exception e) {

        }

        // clearAnimation stops a fade that is running so it cannot hide the button that was just
        // swapped.
        pauseImageButton.clearAnimation();
        pauseImageButton.setVisibility(View.GONE);
        playImageButton.setVisibility(View.VISIBLE);

    }

    /**
     * Seeks first so that playback starts from the given millisecond position.
     */
    public void resumeVideoPlayer(int position) {
        if (currentVideoPlayer == null || currentVideoPlayer.mediaPlayer == null)
            return;
        currentVideoPlayer.mediaPlayer.seekTo(position);
        play();
    }

    /**
     * The pause button is shown, and then fades out after 100 ms if the video is still playing.
     */
    public void play() {
        if (currentVideoPlayer == null || currentVideoPlayer.mediaPlayer == null)
            return;

        currentVideoPlayer.startPlay();
        pauseImageButton.clearAnimation();
        playImageButton.setVisibility(View.GONE);
        pauseImageButton.setVisibility(View.VISIBLE);
        new WaitThread(100).start();

    }

    private boolean isEditingSeekBar = false;

    /**
     * Hours wrap at 24 and appear only when above zero. For example, 3725000 ms is 3725 s, giving
     * seconds 5, minutes 2 and hours 1, so "2:05" becomes "02:05" and then "01:02:05". Zero gives
     * "00:00".
     */
    public String formatTime(int millis){
        int seconds = (millis / 1000) % 60;
        int minutes = ((millis/1000) / 60 ) % 60;
        int hours = (((millis/1000) / 60) / 60) % 24;
        String time = minutes+":"+seconds;
        if(String.valueOf(seconds).length() == 1){
            time = minutes+":0"+seconds;
        }
        if(String.valueOf(minutes).length() == 1){
            time = "0"+time;
        }
        if(hours >0){
            if(String.valueOf(hours).length() == 1){
                time = "0"+hours+":"+time;
            }else{
                time = hours+":"+time;
            }
        }
        return time;
    }

    /**
     * Every second, posts the playback percentage (0–100) to the UI handler. The loop ends only
     * when paused becomes true, as the activity sets it when destroyed, and the thread cannot then
     * be restarted.
     */
    public class VideoProgressThread extends Thread {

        /**
         * Volatile so that the loop sees a value set from another thread.
         */
        volatile boolean paused = false;

        public void run() {
            super.run();
            while(!paused)
                try {
                    Thread.sleep(1000);
                    // paused is checked again after the sleep so that no update is posted once the
                    // thread is stopped.
                    if (!paused && currentVideoPlayer != null
                            && currentVideoPlayer.mediaPlayer != null) {
                        Message message = videoProgressHandler.obtainMessage();
                        // Uses float division to get a percentage. For example, 30000 of 120000 ms
                        // gives 25.
                        message.arg1 = (int) (((float) currentVideoPlayer.mediaPlayer.getCurrentPosition() / (float) currentVideoPlayer.mediaPlayer.getDuration()) * 100);
                        videoProgressHandler.sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    VideoProgressThread videoProgressThread = new VideoProgressThread();

    public boolean nextVideoIsRunning = false;

    /**
     * Created with no Looper argument, so messages run on the thread that built the controller.
     */
    @SuppressLint("HandlerLeak")
    private final Handler videoProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A null currentVideoPlayer throws inside the try and is caught below, so the tick
                // is skipped.
                if (currentVideoPlayer.mediaPlayer != null
                        && !isEditingSeekBar
                        && currentVideoPlayer.mediaPlayer.isPlaying()
                        && currentVideoPlayer.mediaPlayer != null) {
                    // Set again on every tick, and it shows the play button when the video ends.
                    currentVideoPlayer.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playImageButton.setVisibility(View.VISIBLE);
                            pauseImageButton.setVisibility(View.GONE);
                        }
                    });
                    seekBar.setProgress(msg.arg1);

                    positionTimeTextView.setText(formatTime(currentVideoPlayer.mediaPlayer.getCurrentPosition()));

                    // Skipped for the last item in the feed.
                    if (currentPlayingPosition < filesList.size() - 1) {
                        long videoDiff = currentVideoPlayer.mediaPlayer.getDuration() - currentVideoPlayer.mediaPlayer.getCurrentPosition();
                        // Fires when at least one whole second is left and less than
                        // NEXT_VIDEO_SECONDS seconds remain. nextVideoIsRunning stops it from
                        // firing again until it is cleared.
                        if ((videoDiff / 1000) > 0 && videoDiff < VideoPlayerFeedsActivity.NEXT_VIDEO_SECONDS * 1000 && !nextVideoIsRunning) {
                            videoPlayerFeedsActivity.nextVideoAnimationPortrait();
                            nextVideoIsRunning = true;
                        }
                    }

                    // Compares whole seconds, so the count goes up once per start when the
                    // position reaches VIDEO_PROGRESS_SECONDS.
                    if (!isVideoWatched && currentVideoPlayer.mediaPlayer.getCurrentPosition()/1000 >=  VideoPlayerFeedsActivity.VIDEO_PROGRESS_SECONDS) {
                        videoPlayerFeedsActivity.numberOfVideosWatched++;
                        isVideoWatched = true;
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public boolean isVideoWatched = false;

    /**
     * Sleeps for waitTime ms and then asks waitHandler to fade the pause button out, unless the
     * progress thread has been stopped.
     */
    private class WaitThread extends Thread {

        private int waitTime = 0;

        public WaitThread(int waitTime) {
            this.waitTime = waitTime;
        }

        @Override
        public void run() {
            super.run();

            try {
                sleep(waitTime);
                if (!videoProgressThread.paused)
                    waitHandler.sendEmptyMessage(12);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    private final Handler waitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Fades out only while the video plays and no drag is in progress, so a paused
                // video keeps its buttons visible.
                if (currentVideoPlayer.mediaPlayer != null && currentVideoPlayer.mediaPlayer.isPlaying() && !isEditingSeekBar) {
                    pauseImageButton.startAnimation(fadeOutAnimation);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

}
