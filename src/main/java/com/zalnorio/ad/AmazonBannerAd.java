/*
 * Adapts Amazon banner ads to the mediation custom banner interface. Each request sets the app
 * key, creates a fresh AdLayout sized to fill its parent and starts loading. The Amazon listener
 * forwards load, failure and dismissal to the mediation listener and hands over the layout itself
 * as the banner view. destroy releases the layout and clears the field.
 */
package com.zalnorio.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.zalnorio.R;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AmazonBannerAd implements CustomEventBanner {
    /**
     * Replaced on every request. destroy calls its destroy and then nulls it, so a second destroy
     * does nothing.
     */
    private AdLayout adView = null;
    private CustomEventBannerListener customEventBannerListener;

    @Override
    public void requestBannerAd(CustomEventBannerListener customEventBannerListener, Activity activity, String label, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        // The key is set globally before the layout is created.
        AdRegistration.setAppKey(activity.getResources().getString(R.string.amazon_banner_app_key));
        this.customEventBannerListener = customEventBannerListener;

        // Setup a LayoutParams for setting the View bounds in the parent.
        adView = new AdLayout(activity);
        adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        adView.setListener(new AdListener() {

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                // The same AdLayout that was loaded is handed over as the banner view.
                AmazonBannerAd.this.customEventBannerListener.onReceivedAd(adView);
            }

            // Expansion and collapse are not forwarded to the mediation listener.
            @Override
            public void onAdExpanded(Ad ad) {

            }

            @Override
            public void onAdCollapsed(Ad ad) {

            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                Log.i("AmazonBannerAd", "AmazonBannerAd failed, error: " + error.getMessage());
                AmazonBannerAd.this.customEventBannerListener.onFailedToReceiveAd();
            }

            @Override
            public void onAdDismissed(Ad ad) {
                // A dismissal maps to the mediation's onDismissScreen.
                AmazonBannerAd.this.customEventBannerListener.onDismissScreen();
            }
        });
        adView.loadAd();
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

}
