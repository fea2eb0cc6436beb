/*
 * Adapts Amazon interstitial ads to the mediation custom interstitial interface.
 * requestInterstitialAd sets the app key, creates a new ad bound to the activity and starts
 * loading, and the ad's listener turns load, failure and dismissal into mediation events.
 * showInterstitial reports onPresentScreen only when showAd returns true, and destroy drops the ad
 * reference.
 */
package com.zalnorio.ad;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.zalnorio.R;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

//Used for amazon
public class AmazonInterstitialAd implements CustomEventInterstitial {

    /**
     * Kept so that the listener callbacks and showInterstitial can report to the mediation layer.
     */
    private CustomEventInterstitialListener customEventInterstitialListener;
    private InterstitialAd interstitialAd;
    
    @Override
    public void requestInterstitialAd(CustomEventInterstitialListener customEventInterstitialListener, Activity activity, String label, String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        AdRegistration.setAppKey(activity.getResources().getString(R.string.amazon_interstitial_app_key));
        this.customEventInterstitialListener = customEventInterstitialListener;
        // Each request creates a new ad object, replacing any earlier one.
        interstitialAd = new InterstitialAd(activity);
        
        interstitialAd.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                // The ad waits for showInterstitial.
                AmazonInterstitialAd.this.customEventInterstitialListener.onReceivedAd();
            }
            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                // The failure is logged with the Amazon error message before being reported.
                Log.i("activity", "InterstitialAd failed, error: " + error.getMessage());
                AmazonInterstitialAd.this.customEventInterstitialListener.onFailedToReceiveAd();
            }
            @Override
            public void onAdExpanded(Ad ad) { }
            @Override
            public void onAdCollapsed(Ad ad) { }
            @Override
            public void onAdDismissed(Ad ad) {
                AmazonInterstitialAd.this.customEventInterstitialListener.onDismissScreen();
            }

        });
        interstitialAd.loadAd();
    }

    /**
     * When showAd returns false, no present event is sent.
     */
    @Override
    public void showInterstitial() {
        // Assumes requestInterstitialAd has already run; otherwise the ad is null.
        if (interstitialAd.showAd())
            customEventInterstitialListener.onPresentScreen();
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // The reference is dropped without any other release call.
            interstitialAd = null;
        }
    }
}
