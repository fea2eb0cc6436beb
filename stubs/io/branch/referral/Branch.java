// Stand-in for Branch's deep-link SDK (old API): every session opens with no link data and no error.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class Branch {

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /** Answers on the main thread, as the SDK does, with empty referring parameters. */
    public boolean initSession(final BranchReferralInitListener callback, Uri data,
            Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInitFinished(new JSONObject(), null);
                }
            }
        });
        return true;
    }

    public void setDebug() {
    }

    public void closeSession() {
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
