// Stand-in for Google Play services' PendingResult: a result that a caller waits for.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public interface PendingResult<R> {

    R await(long time, TimeUnit units);
}
