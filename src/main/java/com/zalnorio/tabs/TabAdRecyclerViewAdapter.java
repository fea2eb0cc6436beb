/*
 * Binds a RecyclerView over the tab list, showing each position either as a tab row or as an ad
 * slot, depending on whether its index is in the shared position set. getItemViewType picks the
 * type, onCreateViewHolder inflates the matching layout into one shared holder class, and
 * onBindViewHolder fills it. Tab rows get the title, a locally loaded preview image and a click
 * handler that calls back into the activity, while ad rows receive a prebuilt view taken from the
 * ad cache map. The list, the position set and the cache are kept as references to the caller's
 * objects, so changes made there show up on the next bind.
 */
package com.zalnorio.tabs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.R;
import com.elrilor.graphics.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class TabAdRecyclerViewAdapter extends RecyclerView.Adapter<TabAdRecyclerViewAdapter.ViewHolder> {

    /**
     * Both layouts share this holder; findViewById returns null for any id a layout lacks, so a
     * field may be null depending on which layout built the holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relativeLayout;
        public ImageView previewImage;
        public TextView webUrlTextView;
        public ImageView deleteButton;
        public ViewHolder(View view) {
            super(view);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutAd);
            previewImage = (ImageView) view.findViewById(R.id.imageView);
            webUrlTextView = (TextView) view.findViewById(R.id.textView);
            deleteButton = (ImageView) view.findViewById(R.id.deleteButton);
        }
    }

    private static  String TAG = "TabAdRecyclerViewAdapter";
    private ArrayList<Tab> tabsArray;
    private TabsActivity tabsActivity;
    /**
     * Raw set of adapter positions shown as ads; contains() boxes the int position to Integer, so
     * entries must be Integers to match.
     */
    private TreeSet adsPositionsSet;
    /**
     * Raw map holding prebuilt ad views; onBindViewHolder reads from it and setCacheAds replaces
     * it.
     */
    private HashMap cacheAds;
    private ImageLoader imageLoader;
    private static final int TYPE_TAB = 0;
    private static final int TYPE_AD = 1;
    public TabAdRecyclerViewAdapter(TabsActivity tabsActivity,ArrayList<Tab> tabsArray, TreeSet adsPositionsSet, HashMap cacheAds) {
        this.tabsActivity = tabsActivity;
        this.tabsArray = tabsArray;
        this.adsPositionsSet = adsPositionsSet;
        this.cacheAds = cacheAds;
        // The loader reads bitmaps from local file paths, which is the form of the preview paths
        // stored on each tab.
        imageLoader = new ImageLoader(tabsActivity, ImageLoader.BitmapSource.LOCAL);
    }

    @Override
    public TabAdRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two that getItemViewType returns.
        ViewHolder viewHolder = null;
        switch (viewType){
            case TYPE_TAB:{
                View viewTab = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tabs_item, parent, false);
                viewHolder = new ViewHolder(viewTab);
                break;}
            case TYPE_AD:{
                View viewAd = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tabs_ad, parent, false);
                viewHolder = new ViewHolder(viewAd);
                break;}
        }

        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Tab tabItem;
        // Uses the holder's own view type, which RecyclerView recorded from getItemViewType when
        // the holder was created.
        switch (holder.getItemViewType()){
            case TYPE_TAB:
                // Only position 0 is filled with tab data and position 2 is hidden with GONE: the
                // list is built for a single tab, as [tab, ad slot, empty placeholder].
                if (position == 0) {
                    tabItem = tabsArray.get(position);
                    // Reset to VISIBLE because a holder hidden at position 2 may be recycled for
                    // position 0.
                    holder.relativeLayout.setVisibility(View.VISIBLE);
                    holder.webUrlTextView.setText(tabItem.getTitle());
                    // INVISIBLE rather than GONE hides the button but keeps its space in the row
                    // layout.
                    holder.deleteButton.setVisibility(View.INVISIBLE);

                    if (tabItem.getPreviewImagePath() != null ) {
                        imageLoader.loadBitmap(tabItem.getPreviewImagePath(),holder.previewImage);
                    } else {
                        try {
                            // With no preview path the image is cleared, so a recycled holder does
                            // not keep an earlier tab's preview.
                            holder.previewImage.setImageBitmap(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // tabItem is final so the anonymous listener can capture it; each bind
                            // installs a fresh listener for the tab now shown.
                            tabsActivity.clickOnItem(tabItem);

                        }
                    });
                }else if (position == 2){
                    // GONE drops the row from layout; tab-type positions other than 0 and 2 are
                    // not touched and keep whatever a recycled holder last showed.
                    holder.relativeLayout.setVisibility(View.GONE);
                }

                break;
            case TYPE_AD:
                // When nothing is cached, the holder keeps the content it already had.
                View tempAdView = (View)cacheAds.get("position");

                if (tempAdView != null ) {
                    // Clear any ad view added on an earlier bind so the slot holds only one.
                    holder.relativeLayout.removeAllViews();

                    // A view can have only one parent and addView throws IllegalStateException
                    // otherwise, so the ad is first detached from whichever row held it before.
                    if (tempAdView.getParent() != null) {
                        ((ViewGroup)tempAdView.getParent()).removeView(tempAdView);
                    }

                    holder.relativeLayout.addView(tempAdView);
                }
                break;
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count includes ad slots, so every ad position must also be an index within
        // tabsArray.
        return tabsArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with the set {1}, position 1 is an ad and positions 0 and 2 are tabs.
        if (adsPositionsSet.contains(position)) {
            return TYPE_AD;
        }

        return TYPE_TAB;
    }

    public void setCacheAds(HashMap cacheAds) {
        // Only later binds read the new map; rows already on screen keep their ad until they are
        // rebound.
        this.cacheAds = cacheAds;
    }
}
