package com.zalnorio.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.zalnorio.R;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public class AdColonyAd implements CustomEventInterstitial, AdColonyAdListener, AdColonyAdAvailabilityListener {
    private static final String Tag = "AdColonyInterstitialAdapter";

    @Override
    public void requestInterstitialAd(CustomEventInterstitialListener customEventInterstitialListener, Activity activity, String s, String s2, MediationAdRequest mediationAdRequest, Object o) {
        Log.d(Tag, "Ad request received");
        // Configured anew on every request, and this adapter is added as an availability listener
        // each time.
        AdColony.configure(activity, "version:" + activity.getPackageName() + ",store:google",
                activity.getResources().getString(R.string.adcolony_app_id),
                activity.getResources().getString(R.string.adcolony_interstitial_zone_id));
        AdColony.addAdAvailabilityListener(this);
        // Phones are locked to portrait for the ad; tablets keep their orientation.
        if(!AdColony.isTablet())
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void showInterstitial() {
        Log.d(Tag, "showInterstitial");
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
        Log.d(Tag, "onAdColonyAdAvailabilityChange " + available);
        if(available) {
            // The video is started right away with this adapter as its listener.
            AdColonyVideoAd videoAd = new AdColonyVideoAd(zone_id).withListener((AdColonyAdListener) this);
            videoAd.show();
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(com.jirbo.adcolony.AdColonyAd adColonyAd) {
        if(adColonyAd.shown())
            Log.d(Tag, "onAdColonyAdAttemptFinished ad.shown()");
        if(adColonyAd.notShown())
            Log.d(Tag, "onAdColonyAdAttemptFinished ad.notShown()");
        if(adColonyAd.skipped())
            Log.d(Tag, "onAdColonyAdAttemptFinished ad.skipped()");
        if(adColonyAd.canceled())
            Log.d(Tag, "onAdColonyAdAttemptFinished ad.canceled()");
        if(adColonyAd.noFill())
            Log.d(Tag, "onAdColonyAdAttemptFinished ad.noFill()");
    }

    @Override
    public void onAdColonyAdStarted(com.jirbo.adcolony.AdColonyAd adColonyAd) {
        Log.d(Tag, "onAdColonyAdStarted");
    }
}
