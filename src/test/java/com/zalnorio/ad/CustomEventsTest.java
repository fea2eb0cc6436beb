package com.zalnorio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.zalnorio.Host;
import com.zalnorio.views.Home;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J28: the custom events run when the mediation layer calls them, against the ad networks' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CustomEventsTest {

    /** What the mediation layer hears back, in order. */
    private static class Heard implements CustomEventBannerListener, CustomEventInterstitialListener {
        final List<String> events = new ArrayList<String>();
        View banner;

        /**
         * Both onReceivedAd forms log the same word, so banner and interstitial sequences read
         * alike; the banner form also keeps the view.
         */
        @Override public void onReceivedAd(View view) { banner = view; events.add("received"); }
        @Override public void onReceivedAd() { events.add("received"); }
        @Override public void onFailedToReceiveAd() { events.add("failed"); }
        @Override public void onPresentScreen() { events.add("present"); }
        @Override public void onDismissScreen() { events.add("dismiss"); }
        @Override public void onLeaveApplication() { events.add("leave"); }
    }

    /**
     * Runs what the adapters posted to the main looper before their events are checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCustomEventsRequestTheirAdsAndReportNoFill() {
        Home home = Host.startHome();

        Heard banner = new Heard();
        AmazonBannerAd amazonBanner = new AmazonBannerAd();
        // With no fill the banner reports failed once and hands over no view.
        amazonBanner.requestBannerAd(banner, home, "Amazon", null, AdSize.BANNER, new MediationAdRequest(), null);
        idle();
        assertEquals("[failed]", banner.events.toString());
        assertNull(banner.banner);
        // Destroyed twice: the second destroy must neither throw nor report an event.
        amazonBanner.destroy();
        amazonBanner.destroy();

        Heard interstitial = new Heard();
        AmazonInterstitialAd amazonInterstitial = new AmazonInterstitialAd();
        amazonInterstitial.requestInterstitialAd(interstitial, home, "Amazon", null, new MediationAdRequest(), null);
        idle();
        assertEquals("[failed]", interstitial.events.toString());

        Heard video = new Heard();
        AdColonyAd adColony = new AdColonyAd();
        // As after the user turned the phone.
        home.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        adColony.requestInterstitialAd(video, home, "AdColony", null, new MediationAdRequest(), null);
        // A phone is held in portrait for the video ad; AdColony has none ready, so the request fails.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        // Checked before idling: the failure is reported within the request call itself.
        assertEquals("[failed]", video.events.toString());
        // Once AdColony has a video the adapter reports it, and plays it when the mediation shows it;
        // the attempt ends with no fill.
        adColony.onAdColonyAdAvailabilityChange(true, "zone");
        idle();
        // The earlier failure stays first; availability adds received after it.
        assertEquals("[failed, received]", video.events.toString());
        adColony.showInterstitial();
        idle();
        // Playing ends in dismiss alone; no present is reported.
        assertEquals("[failed, received, dismiss]", video.events.toString());
        // Destroyed, the adapter gives the phone its orientation back.
        adColony.destroy();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, home.getRequestedOrientation());
    }

    /** AmazonInterstitialAd: with no ad loaded, showing presents nothing; destroying after a request reports nothing. */
    @Test
    public void amazonInterstitialReportsShowAndDestroy() {
        Home home = Host.startHome();
        Heard heard = new Heard();
        AmazonInterstitialAd ad = new AmazonInterstitialAd();
        // destroy before any request must be harmless.
        ad.destroy();
        ad.requestInterstitialAd(heard, home, "Amazon", null, new MediationAdRequest(), null);
        idle();
        // With nothing loaded this adds no event, so the list still holds only the request's
        // failure.
        ad.showInterstitial();
        ad.destroy();
        ad.destroy();
        assertEquals("[failed]", heard.events.toString());
    }
}
