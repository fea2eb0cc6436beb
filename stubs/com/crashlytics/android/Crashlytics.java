// Stand-in for Crashlytics' crash-reporting kit: it reports no crash anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
