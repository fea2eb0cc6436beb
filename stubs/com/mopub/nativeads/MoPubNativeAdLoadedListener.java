// Stand-in for MoPub's MoPubNativeAdLoadedListener: told when an ad is placed or removed at a position.
package com.mopub.nativeads;

public interface MoPubNativeAdLoadedListener {

    void onAdLoaded(int position);

    void onAdRemoved(int position);
}
