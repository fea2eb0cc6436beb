// Stand-in for Amazon Mobile Ads' Ad: what an ad listener's callbacks name.
package com.amazon.device.ads;

public interface Ad {
}
