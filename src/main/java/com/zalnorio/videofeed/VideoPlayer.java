package com.zalnorio.videofeed;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The video surface of a feed row, driven by VideoPlayerController, or of the activity's
 * full-screen landscape player. It plays one file or URL with its own MediaPlayer, which is null
 * once released, and tells its owner's closeLoadingView when the video is ready or has failed.
 */
public class VideoPlayer extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    public MediaPlayer mediaPlayer;
    public boolean isPaused;
    public int lastPosition;
    /**
     * start, pause, stop, getDuration and the size getters run only while this is true, between
     * onPrepared and releaseVideo.
     */
    private boolean prepared;
    private VideoPlayerController controller;
    private VideoPlayerFeedsActivity activity;

    public VideoPlayer(Context context, VideoPlayerController controller) {
        super(context);
        this.controller = controller;
        getHolder().addCallback(this);
    }

    public VideoPlayer(VideoPlayerFeedsActivity activity) {
        super(activity);
        this.activity = activity;
        getHolder().addCallback(this);
    }

    public void loadVideo(String path) {
        loadVideo(path, 0);
    }

    /**
     * Starts loading; playback begins at startMs once the video is ready.
     */
    public void loadVideo(String path, int startMs) {
        // Releases any previous player first, so a reload never leaves two players alive.
        releaseVideo();
        // A negative start becomes 0, and onPrepared seeks only when the position is above 0.
        lastPosition = Math.max(startMs, 0);
        // A new load plays when ready unless pausePlay is called before onPrepared.
        isPaused = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releaseVideo();
            // The owner takes this player as its current one only after loadVideo returns.
            post(new Runnable() {
                @Override
                public void run() {
                    loaded(false);
                }
            });
        }
    }

    private void loaded(boolean success) {
        // Only the player its owner still holds as current may close the loading view, so a late
        // callback from a replaced player is ignored.
        if (controller != null && controller.currentVideoPlayer == this)
            controller.closeLoadingView(success);
        else if (activity != null && activity.currentVideoPlayer == this)
            activity.closeLoadingView(success);
    }

    public void startPlay() {
        isPaused = false;
        // Before the video is ready this only clears isPaused, and onPrepared starts playback.
        if (prepared)
            mediaPlayer.start();
    }

    public void pausePlay() {
        // Set even before the video is ready, so onPrepared will not start playback.
        isPaused = true;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            lastPosition = mediaPlayer.getCurrentPosition();
        }
    }

    public void stopPlay() {
        if (prepared)
            mediaPlayer.stop();
        releaseVideo();
    }

    public void releaseVideo() {
        // Cleared before release so the prepared checks stop every later call on the old player.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * @return the duration in milliseconds, 0 until the video is ready
     */
    public int getVideoDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Fits the video inside its parent with its own proportions, centred.
     */
    public void adjustVideoRatio() {
        View parent = (View) getParent();
        // With no parent yet this returns early; onVideoSizeChanged calls it again later.
        if (!prepared || parent == null)
            return;
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int width = parent.getWidth();
        int height = parent.getHeight();
        if (videoWidth == 0 || videoHeight == 0 || width == 0 || height == 0)
            return;
        // Compares the two aspect ratios without division. Parent 1080x1920 with video 1280x720
        // gives height 1080*720/1280 = 607. Parent 1920x1080 with video 640x480 gives width
        // 1080*640/480 = 1440.
        if (width * videoHeight > height * videoWidth)
            width = height * videoWidth / videoHeight;
        else
            height = width * videoHeight / videoWidth;
        // RelativeLayout params; the rule centres the view in its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        adjustVideoRatio();
        // Seeks before starting, so a reload resumes at lastPosition.
        if (lastPosition > 0)
            mp.seekTo(lastPosition);
        if (!isPaused)
            mp.start();
        loaded(true);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releaseVideo();
        loaded(false);
        // Returning true marks the error as handled, so MediaPlayer does not also call a
        // completion listener.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        adjustVideoRatio();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached whenever the surface comes up while a player exists.
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detached so the player does not keep the destroyed surface.
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(null);
    }
}
