// Stand-in for Amazon Mobile Ads' AdProperties, the properties of a loaded ad (none ever loads here).
package com.amazon.device.ads;

public class AdProperties {

    AdProperties() {
    }
}
