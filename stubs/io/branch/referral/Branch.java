// Stand-in for Branch's deep-link SDK (old API): a session opens with the opening link's query parameters as its link data.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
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

    /**
     * Answers with a post through the activity's window: on the main thread once the window is laid
     * out (the SDK answers when its server replies); a plain launch has no link data.
     */
    public boolean initSession(final BranchReferralInitListener callback, Uri data,
            Activity activity) {
        final JSONObject params = new JSONObject();
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                try {
                    params.put(name, data.getQueryParameter(name));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The error is always null; the real SDK passes one when its request fails.
                    callback.onInitFinished(params, null);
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
