// Stand-in for Google Play services' AdvertisingIdClient: no advertising id is available here.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdvertisingIdClient {

    private static final int SERVICE_MISSING = 1;

    private AdvertisingIdClient() {
    }

    /** Answers as a device without Google Play services does. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Thrown on any thread; the real call rejects the main thread.
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    /** What a device with Play services answers; none is made here. */
    public static final class Info {

        public String getId() {
            return null;
        }
    }
}
