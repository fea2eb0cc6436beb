// Stand-in for the legacy AdMob mediation's CustomEventInterstitialListener: how an interstitial adapter reports back.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

    void onReceivedAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();
}
