/*
 * RecyclerView adapter that shows a feed of videos with ad rows mixed in. getItemViewType checks
 * each position against adsPositionsSet to choose an ad or a video layout, and onCreateViewHolder
 * inflates that layout into the one shared ViewHolder type. onBindViewHolder then fills video rows
 * from videoFilesArray and ad rows from cacheAds, which is keyed by "position" plus the index.
 * Video rows get a name, a Picasso-loaded thumbnail and a cast button that logs an analytics event
 * before casting. When a video row is recycled, any VideoPlayer child is released and removed. The
 * three collections are shared references that the setters replace.
 */
package com.zalnorio.videofeed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.views.Home;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {

    /**
     * Indexed directly by adapter position for video rows, and its size alone is the item count,
     * so ad positions at or beyond its size are never shown.
     */
    private ArrayList<VideoFeed> videoFilesArray;

    // The items to display in your RecyclerView

    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AD = 1;

    private static String TAG = "VideosAdapter";
    private Context context;
    /**
     * Raw set of adapter positions that render as ads; contains() receives a boxed Integer, so
     * entries must be Integers to match.
     */
    private TreeSet adsPositionsSet;
    /**
     * Maps keys such as "position3" to prebuilt ad Views; a missing key or a null value leaves the
     * ad row with only its inflated layout.
     */
    private HashMap cacheAds;

    /**
     * One holder serves both layouts, and findViewById returns null for ids missing from the
     * inflated layout, so ad binding touches only mainRelativeLayout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout layoutVideoPlayer;
        public SeekBar seekBar;
        public TextView currentPositionTimeTextView;
        public TextView durationTextView;
        public TextView videoNameTextView;
        public View playImageButton;
        public View pauseImageButton;
        public View bottomBarRelativeLayout;
        public View topBarRelativeLayout;
        public ImageView castbox;
        public ImageView videoThumbnail;
        public RelativeLayout mainRelativeLayout;


        public ViewHolder(View v) {
            super(v);
            layoutVideoPlayer = (RelativeLayout) v.findViewById(R.id.layoutVideoPlayer);
            seekBar = (SeekBar) v.findViewById(R.id.seekBar);
            currentPositionTimeTextView = (TextView) v.findViewById(R.id.currentPositionTimeTextView);
            durationTextView = (TextView) v.findViewById(R.id.durationTextView);
            videoNameTextView = (TextView) v.findViewById(R.id.videoName);
            playImageButton = v.findViewById(R.id.playImageButton);
            pauseImageButton = v.findViewById(R.id.pauseImageButton);
            bottomBarRelativeLayout = v.findViewById(R.id.bottomBarRelativeLayout);
            topBarRelativeLayout = v.findViewById(R.id.topBarRelativeLayout);
            castbox = (ImageView) v.findViewById(R.id.castbox_icon);
            videoThumbnail = (ImageView) v.findViewById(R.id.videoThumbnail);
            mainRelativeLayout = (RelativeLayout) v.findViewById(R.id.mainRelativeLayout);
        }
    }
    public VideosAdapter(Context context, ArrayList<VideoFeed> videoFilesArray, TreeSet adsPositionsSet, HashMap cacheAds) {
        this.context = context;
        this.videoFilesArray = videoFilesArray;
        this.adsPositionsSet = adsPositionsSet;
        this.cacheAds = cacheAds;
    }

    @Override
    public VideosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than the two constants returns null, but getItemViewType only ever
        // yields those two.
        VideosAdapter.ViewHolder viewHolder = null;
        View v;
        switch (viewType){
            case TYPE_VIDEO:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_feed_item, parent, false);
                viewHolder = new ViewHolder(v);
                break;
            case TYPE_AD:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_feed_ad, parent, false);
                viewHolder = new ViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        switch (holder.getItemViewType()){
            case TYPE_VIDEO:
                // The position maps straight into videoFilesArray, so the list needs an entry at
                // every index, including those shown as ads.
                final VideoFeed videoFeed = videoFilesArray.get(position);
                holder.videoNameTextView.setText(videoFeed.getName());
                holder.castbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a null path the tap does nothing: no event is sent and nothing is
                        // cast.
                        if(videoFeed.getPath() != null){
                            // Casting video

                            Tracker tracker = ((DMApplication) DMApplication.getApplication()).getTracker();
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Video_Feed")
                                    .setAction("Casting")
                                    .setLabel("Tap")
                                    .build());

                            Home.showCastboxApp(context, videoFeed.getPath(), "video");


                        }

                    }
                });
                // Nothing is loaded when the path is null or the file is missing, and the
                // ImageView keeps whatever it last showed.
                if(videoFeed.getThumbnailPath() != null){
                    File thumbnailFile = new File(videoFeed.getThumbnailPath());
                    if (thumbnailFile.exists()){
                        Picasso.with(context)
                                .load(new File(videoFeed.getThumbnailPath()))
                                .into(holder.videoThumbnail);
                    }

                }
                break;
            case TYPE_AD:

                if(cacheAds.containsKey("position"+position)){
                    View tempAdView = (View)cacheAds.get("position"+position);
                    if(tempAdView != null){
                        // Clearing first keeps a reused ad row from stacking a new ad view on top
                        // of an old one.
                        holder.mainRelativeLayout.removeAllViews();
                        // A View can have only one parent, and the cached ad may still sit in
                        // another holder's layout; addView throws IllegalStateException in that
                        // case.
                        if (tempAdView.getParent()!= null)
                            ((ViewGroup) tempAdView.getParent()).removeView(tempAdView);
                        holder.mainRelativeLayout.addView(tempAdView);

                    }
                }
                break;
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        switch (holder.getItemViewType()) {
            case TYPE_VIDEO:
                // Release and remove any video player child
                for (int i = 0; i < holder.layoutVideoPlayer.getChildCount(); i++) {
                    View child = holder.layoutVideoPlayer.getChildAt(i);
                    // Only VideoPlayer children are released, and other children of
                    // layoutVideoPlayer stay in place.
                    if (child instanceof VideoPlayer) {
                        ((VideoPlayer) child).releaseVideo();
                        holder.layoutVideoPlayer.removeView(child);
                    }
                }
                break;
        }
    }
    @Override
    public int getItemCount() {
        // The count ignores adsPositionsSet, so ad rows take the place of list entries rather than
        // being added to them.
        return videoFilesArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with adsPositionsSet {3, 8}, position 3 gets TYPE_AD and position 4 gets
        // TYPE_VIDEO.
        return adsPositionsSet.contains(position) ? TYPE_AD : TYPE_VIDEO;
    }

    /**
     * These setters only swap references and none notifies the adapter, so the caller has to
     * signal the change before RecyclerView rebinds with the new data.
     */
    public void setAdsPositionsSet(TreeSet adsPositionsSet){
        this.adsPositionsSet = adsPositionsSet;
    }
    public void setVideoFilesArray(ArrayList<VideoFeed> videoFilesArray){ this.videoFilesArray = videoFilesArray; }

    public void setCacheAds(HashMap cacheAds) {
        this.cacheAds = cacheAds;
    }
}
