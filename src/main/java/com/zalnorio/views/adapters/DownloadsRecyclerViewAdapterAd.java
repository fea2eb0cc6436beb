package com.zalnorio.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalnorio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Adapter for lists whose rows are mostly hidden placeholders, with ad rows at the positions in
 * adsPositionsSet.
 */
public class DownloadsRecyclerViewAdapterAd extends
		RecyclerView.Adapter<DownloadsRecyclerViewAdapterAd.ViewHolder> {
	private static final int TYPE_FILE = 0;
	private static final int TYPE_AD = 1;
	// The filesArrayList of data,
	// we want to show in the RecyclerView.
	private ArrayList<String> filesArrayList;
	private Context context;
	private static String TAG = DownloadsRecyclerViewAdapterAd.class
			.getSimpleName();
	private TreeSet adsPositionsSet;
	private HashMap cacheAds;

	// The constructor of the adapter
	public DownloadsRecyclerViewAdapterAd(Context context,
			ArrayList<String> filesArrayList, TreeSet adsPositionsSet,
			HashMap cacheAds) {
		this.context = context;
		this.filesArrayList = filesArrayList;
		this.adsPositionsSet = adsPositionsSet;
		this.cacheAds = cacheAds;
	}

	// The main public method that inflates the view and
	// passes it to the constructor of our ViewHolder class.
	@Override
	public DownloadsRecyclerViewAdapterAd.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		ViewHolder viewHolder = null;
		switch (viewType) {
		case TYPE_FILE:
			View viewFeed = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.downloads_list_one_ad, parent, false);
			viewHolder = new ViewHolder(viewFeed);
			break;
		case TYPE_AD:
			View viewAd = null;
			// Tablets get a different ad layout, chosen from the isTablet resource.
			if (context.getResources().getBoolean(R.bool.isTablet)) {
				viewAd = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.downloads_list_ad, parent, false);
			} else {
				viewAd = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.downloads_list_video_ad, parent, false);
			}
			viewHolder = new ViewHolder(viewAd);
			break;

		}
		return viewHolder;

	}

	// This method is used to populate views with data.
	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {

		switch (holder.getItemViewType()) {
		case TYPE_FILE:
			// Non-ad rows are inflated only to hide their content, so the list is sized by
			// filesArrayList but shows just the ads.
			holder.mainLayout.setVisibility(View.GONE);
			break;
		case TYPE_AD:
			// Every ad row reads the single key "position", so all of them show the same cached
			// view; binding it in one row detaches it from any other.
			View tempAdView = (View) cacheAds.get("position");
			if (tempAdView != null) {

				holder.mainLayout.removeAllViews();
				// Detaches the view from its old parent first, since addView throws when the child
				// already has one.
				if (tempAdView.getParent() != null) {
					((ViewGroup) tempAdView.getParent()).removeView(tempAdView);
				}
				holder.mainLayout.addView(tempAdView);
			}
			break;
		}
	}

	// Return the size of the filesArrayList (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return filesArrayList.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (adsPositionsSet.contains(position)) {
			return TYPE_AD;
		} else {
			return TYPE_FILE;
		}
	}

	public void setCacheAds(HashMap cacheAds) {
		this.cacheAds = cacheAds;
	}

	// inner class to hold a reference to each item of RecyclerView
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout mainLayout;

		public ViewHolder(View itemView) {
			super(itemView);
			this.mainLayout = (LinearLayout) itemView
					.findViewById(R.id.mainLayout);
		}
	}
}
