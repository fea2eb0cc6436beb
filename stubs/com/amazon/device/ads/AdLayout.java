// Stand-in for Amazon Mobile Ads' AdLayout: an empty banner view that never fills.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View implements Ad {

    private AdListener listener;
    private boolean destroyed;

    public AdLayout(Activity activity) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Accepts the request and answers on the main thread that there is no ad to give. */
    public boolean loadAd() {
        // This always posts a failure. Amazon's AdLayout requests an ad instead.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError("No ad to give"));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
