// Stand-in for Google Play in-app billing: no store is reached and every purchase answers unpaid;
// only a test's own call to setPaidForTest makes it answer paid.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PlayBilling {

    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean paid);
    }

    private static boolean paid;

    private PlayBilling() {
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public static void purchase(Activity activity, final String productId, final PurchaseListener listener) {
        // This answers with the flag's value and never opens Google Play's purchase flow.
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(productId, answer);
            }
        });
    }
}
