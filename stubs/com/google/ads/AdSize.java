// Stand-in for the legacy AdMob SDK's AdSize, the banner size handed to a custom event.
package com.google.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
