// Stand-in for Amazon Mobile Ads' InterstitialAd: an interstitial that never fills.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private AdListener listener;

    public InterstitialAd(Activity activity) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Accepts the request and answers on the main thread that there is no ad to give. */
    public boolean loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError("No ad to give"));
                }
            }
        });
        return true;
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public boolean showAd() {
        // This is always false here. The real one shows a loaded ad.
        return false;
    }
}
