package com.ixravel.nativeads;

/**
 * Receives the result of an IxravelNativeAdsLoader request on the main thread.
 */
public interface IxravelNativeAdListener {
    /**
     * An interface with this name also exists in com.ixravel.liquidumnativeads; imports must
     * choose the package.
     */
    void onAdLoaded(IxravelNativeAd ixravelNativeAd);

    void onAdFailedToLoad(Exception e);
}
