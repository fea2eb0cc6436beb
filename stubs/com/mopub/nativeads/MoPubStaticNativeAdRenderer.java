// Stand-in for MoPub's static native-ad renderer: no ad ever arrives, so it draws nothing.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder binder) {
    }
}
