// Stand-in for MoPub's MoPubNativeAdPositioning: client-side ad positions; with no ad to place, they go unused.
package com.mopub.nativeads;

public final class MoPubNativeAdPositioning {

    private MoPubNativeAdPositioning() {
    }

    public static MoPubClientPositioning clientPositioning() {
        return new MoPubClientPositioning();
    }

    public static final class MoPubClientPositioning {

        MoPubClientPositioning() {
        }

        public MoPubClientPositioning addFixedPosition(int position) {
            return this;
        }

        public MoPubClientPositioning enableRepeatingPositions(int interval) {
            return this;
        }
    }
}
