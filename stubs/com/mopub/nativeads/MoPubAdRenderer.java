// Stand-in for MoPub's MoPubAdRenderer: what a stream placer or recycler adapter registers to draw its ads.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
