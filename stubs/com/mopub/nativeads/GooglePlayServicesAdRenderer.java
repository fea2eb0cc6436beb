// Stand-in for MoPub's Google Play services adapter renderer: no ad ever arrives, so it draws nothing.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {

    public GooglePlayServicesAdRenderer(ViewBinder binder) {
    }
}
