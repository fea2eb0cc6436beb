// Stand-in for the legacy AdMob mediation's MediationAdRequest: a request without targeting data.
package com.google.ads.mediation;

public class MediationAdRequest {
}
