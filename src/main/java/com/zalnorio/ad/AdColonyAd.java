/*
 * Adapts AdColony video ads to the mediation custom interstitial interface. requestInterstitialAd
 * configures AdColony, registers this object for availability changes and answers at once with the
 * zone's current readiness. onAdColonyAdAvailabilityChange reports to the mediation listener and
 * prepares the video, showInterstitial plays it, and the playback callbacks become present and
 * dismiss events. destroy unregisters the listener and restores any orientation saved during the
 * request. showInterstitial needs a prior availability report of true, because videoAd is set only
 * there.
 */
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
    private CustomEventInterstitialListener listener;
    private AdColonyVideoAd videoAd;
    private Activity activity;
    /**
     * Holds the orientation saved before the portrait lock, which destroy restores. On tablets
     * activity stays null, so destroy leaves the orientation alone.
     */
    private int orientation;

    @Override
    public void requestInterstitialAd(CustomEventInterstitialListener customEventInterstitialListener, Activity activity, String label, String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        Log.d(Tag, "Ad request received");
        this.listener = customEventInterstitialListener;
        String zoneId = activity.getResources().getString(R.string.adcolony_interstitial_zone_id);
        // Configured anew on every request, and this adapter is added as an availability listener
        // each time until it is destroyed.
        AdColony.configure(activity, "version:" + activity.getPackageName() + ",store:google",
                activity.getResources().getString(R.string.adcolony_app_id),
                zoneId);
        AdColony.addAdAvailabilityListener(this);
        // Phones are locked to portrait for the ad until destroy; tablets keep their orientation.
        if(!AdColony.isTablet()) {
            this.activity = activity;
            orientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The request is answered with what the zone has now.
        onAdColonyAdAvailabilityChange(new AdColonyVideoAd(zoneId).isReady(), zoneId);
    }

    @Override
    public void showInterstitial() {
        Log.d(Tag, "showInterstitial");
        videoAd.show();
    }

    @Override
    public void destroy() {
        AdColony.removeAdAvailabilityListener(this);
        if(activity != null)
            activity.setRequestedOrientation(orientation);
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
        // Called directly from the request and also by AdColony whenever the zone's availability
        // changes, so the mediation listener can hear more than once per request.
        Log.d(Tag, "onAdColonyAdAvailabilityChange " + available);
        if(available) {
            // The video waits for showInterstitial, with this adapter as its listener.
            videoAd = new AdColonyVideoAd(zone_id).withListener(this);
            listener.onReceivedAd();
        } else
            listener.onFailedToReceiveAd();
    }

    @Override
    public void onAdColonyAdAttemptFinished(com.jirbo.adcolony.AdColonyAd adColonyAd) {
        // These flags are only logged. Whatever the outcome, each finished attempt is reported as
        // a dismissal.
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
        listener.onDismissScreen();
    }

    @Override
    public void onAdColonyAdStarted(com.jirbo.adcolony.AdColonyAd adColonyAd) {
        Log.d(Tag, "onAdColonyAdStarted");
        // The start of playback maps to the mediation's present event.
        listener.onPresentScreen();
    }
}
