// Stand-in for MoPub's Facebook Audience Network adapter renderer: no ad ever arrives, so it draws nothing.
package com.mopub.nativeads;

public class FacebookAdRenderer implements MoPubAdRenderer {

    public FacebookAdRenderer(ViewBinder binder) {
    }
}
