// Stand-in for MoPub's MoPubStreamAdPlacer: its network has no ad to give, so no position ever holds an ad.
package com.mopub.nativeads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class MoPubStreamAdPlacer {

    public MoPubStreamAdPlacer(Activity activity,
            MoPubNativeAdPositioning.MoPubClientPositioning adPositioning) {
    }

    public void registerAdRenderer(MoPubAdRenderer adRenderer) {
    }

    /** No ad loads, so the listener is never told of one. */
    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
    }

    public void setItemCount(int originalCount) {
    }

    public void loadAds(String adUnitId) {
    }

    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    public void placeAdsInRange(int startPosition, int endPosition) {
    }

    /** The ad view at a position, or null when none is there, which is always here. */
    public View getAdView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void clearAds() {
    }

    public void destroy() {
    }
}
