// Stand-in for the legacy AdMob mediation's CustomEventBannerListener: how a banner adapter reports back.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onDismissScreen();
}
