/*
 * Adapts the tab list for an AdapterView, mixing tab rows with native ads that a MoPub stream ad
 * placer supplies at the indices in the shared position set. getView inflates one of two layouts
 * on first use and keeps the child views in a holder stored as the view's tag, then binds the row.
 * Tab rows show the title, a Picasso-loaded preview file and a delete button wired back to the
 * activity, while ad rows ask the placer for an ad view and swap it in. When the isTablet resource
 * is false, titled tabs get a fixed 200dp height and untitled ones collapse to one pixel. Ad
 * positions are reported as disabled.
 */
package com.zalnorio.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.R;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

public class TabListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Tab> tabsArray;
    /**
     * Row height in pixels for 200dp: density 2.0 gives 400, 1.5 gives 300, and Math.round handles
     * fractional densities such as 1.33, giving 266.
     */
    int tabViewHeight;
    private TabsActivity tabsActivity;
    private static final int TYPE_TAB = 0;
    private static final int TYPE_AD = 1;
    private MoPubStreamAdPlacer mStreamAdPlacer;
    private TreeSet adsPositionsSet;

    public TabListAdapter(TabsActivity c,ArrayList<Tab> items, MoPubStreamAdPlacer streamAdPlacer, TreeSet adsPositionsSet) {
        context = c;
        tabsArray = items;
        tabsActivity = c;
        mStreamAdPlacer = streamAdPlacer;
        this.adsPositionsSet = adsPositionsSet;
        tabViewHeight =  Math.round( 200 * c.getResources().getDisplayMetrics().density );
    }
    @Override
    public int getCount() {
        // A null list shows as empty instead of throwing.
        return (tabsArray != null ? tabsArray.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Ad positions also return the tabsArray entry at that index, since ad slots are counted
        // as list entries.
        return tabsArray.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries before a row are removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct types from getItemViewType; the list recycles views
        // per type, so a tab row's view is never handed to an ad position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // contains() boxes position to Integer, so the set must hold Integers for an ad position
        // to be recognised.
        if (adsPositionsSet.contains(position)) {
            return TYPE_AD;
        }

        return TYPE_TAB;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            int typeView = getItemViewType(position);


            ViewHolder vh;
            // On first use, inflate the layout for the row's type and cache its child views;
            // otherwise take the holder from the tag, which fits because recycling is per type.
            if (convertView == null) {

                vh = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                switch (typeView) {
                    case TYPE_TAB:
                        // Inflating with a null parent drops the layout root's own LayoutParams;
                        // the non-tablet branch sets AbsListView params explicitly during binding.
                        convertView = inflater.inflate(R.layout.tabs_item, null);
                        vh.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutAd);
                        vh.previewImage = ((ImageView)convertView.findViewById(R.id.imageView));
                        vh.webUrlTextView = (TextView) convertView.findViewById(R.id.textView);
                        vh.deleteButton = (ImageView) convertView.findViewById(R.id.deleteButton);
                        break;
                    case TYPE_AD:
                        // Ad holders fill only relativeLayout and webUrlTextView; previewImage and
                        // deleteButton stay null.
                        convertView = inflater.inflate(R.layout.tabs_ad, null);
                        vh.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutAd);
                        vh.webUrlTextView = (TextView) convertView.findViewById(R.id.textView);
                        break;
                }

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder)convertView.getTag();

            }

            // Bind the data efficiently with the holder.

            switch (typeView) {
                case TYPE_TAB:
                    // Final so the delete listener below can capture it together with the final
                    // position.
                    final Tab tabItem = tabsArray.get(position);


                    // The tablet branch binds every tab the same way, with no null-title check,
                    // and never resizes the row.
                    if (context.getResources().getBoolean(R.bool.isTablet)) {

                        vh.webUrlTextView.setText(tabItem.getTitle());


                        try {
                            if (tabItem.getPreviewImagePath() != null) {
                                Picasso.with(context)
                                        .load(new File(tabItem.getPreviewImagePath()))
                                        .into(vh.previewImage);

                            } else {
                                // Cancels any pending Picasso load into this recycled ImageView
                                // before clearing it, so an older request cannot fill it
                                // afterwards.
                                Picasso.with(context).cancelRequest(vh.previewImage);
                                vh.previewImage.setImageBitmap(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // totalTabs counts only titled tabs; when one is left the delete button is
                        // hidden, and invisible views receive no clicks.
                        if (totalTabs() == 1) {
                            vh.deleteButton.setVisibility(View.INVISIBLE);
                        } else {
                            vh.deleteButton.setVisibility(View.VISIBLE);
                        }

                        vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // position is captured at bind time, so the activity receives the
                                // index this row had when it was drawn.
                                tabsActivity.deleteItemAnimation(tabItem, position);

                            }
                        });
                    } else {


                        // Tabs with a null title are not shown as rows; the else branch below
                        // shrinks them to a one-pixel strip.
                        if (tabItem.getTitle() != null) {
                            // Params are set on every bind because a recycled row may have been
                            // shrunk to one pixel earlier.
                            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,tabViewHeight);
                            vh.relativeLayout.setLayoutParams(params);
                            vh.webUrlTextView.setText(tabItem.getTitle());

                            try {
                                if (tabItem.getPreviewImagePath() != null) {
                                    Picasso.with(context)
                                            .load(new File(tabItem.getPreviewImagePath()))
                                            .into(vh.previewImage);
                                } else {
                                    Picasso.with(context).cancelRequest(vh.previewImage);
                                    vh.previewImage.setImageBitmap(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (totalTabs() == 1) {
                                vh.deleteButton.setVisibility(View.INVISIBLE);
                            } else {
                                vh.deleteButton.setVisibility(View.VISIBLE);
                            }

                            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tabsActivity.deleteItemAnimation(tabItem, position);
                                }
                            });
                        } else {

                            // Full width but one pixel tall, collapsing the untitled entry.
                            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
                            vh.relativeLayout.setLayoutParams(params);
                        }
                    }
                    break;
                case TYPE_AD:
                    try {

                        // Asks the placer to place ads for just this position before requesting
                        // its view; when no view comes back, the null check leaves the slot's
                        // earlier content.
                        mStreamAdPlacer.placeAdsInRange(position, position);
                        View tempAdView = mStreamAdPlacer.getAdView(position, null, parent);

                        if (tempAdView != null ) {
                            // Remove the previous ad so a recycled slot never holds two.
                            vh.relativeLayout.removeAllViews();
                            vh.relativeLayout.addView(tempAdView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        } catch (Exception e) {
            // Any failure while inflating or binding is only logged, and convertView is returned
            // as it stands.
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout relativeLayout;
        ImageView previewImage;
        TextView webUrlTextView;
        ImageView deleteButton;

    }

    /**
     * Replaces the backing list; the AdapterView only redraws after notifyDataSetChanged.
     */
    public void setTabsArray(ArrayList<Tab> tabsArray) {
        this.tabsArray = tabsArray;
    }

    @Override
    public boolean isEnabled(int position) {

        // Ad positions report as disabled, so the AdapterView does not treat them as clickable
        // items.
        return !adsPositionsSet.contains(position);
    }

    public int totalTabs() {
        int total = 0;
        // Titled entries count as tabs and null-titled ones, which getView collapses, are skipped;
        // the whole list is walked on each call, including once per tab-row bind.
        for (Tab tabTemp : tabsArray ) {
            if ( tabTemp.getTitle() != null ) {
                total++;
            }
        }

        return total;
    }
}
