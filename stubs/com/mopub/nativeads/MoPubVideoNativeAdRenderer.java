// Stand-in for MoPub's video native-ad renderer: no ad ever arrives, so it draws nothing.
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {

    public MoPubVideoNativeAdRenderer(MediaViewBinder binder) {
    }
}
