// Stand-in for AdColony's legacy SDK (v2) entry point: its zones never have an ad available.
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Configuration;

public final class AdColony {

    private static boolean tablet;

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId,
            String... zoneIds) {
        tablet = (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }

    /** Availability never changes from "none", so the listener is never called. */
    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static boolean isTablet() {
        return tablet;
    }
}
