// Stand-in for Amazon Mobile Ads' AdRegistration: takes the app key; nothing is registered anywhere.
package com.amazon.device.ads;

public final class AdRegistration {

    private AdRegistration() {
    }

    public static void setAppKey(String appKey) {
    }
}
