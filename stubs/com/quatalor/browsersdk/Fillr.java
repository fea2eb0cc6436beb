// Stand-in for the Fillr form-autofill SDK: takes the browser's web views to track, leaves them as they are, and fills no form.
package com.quatalor.browsersdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quatalor.browsersdk.model.FillrBrowserProperties;

public final class Fillr {

    public enum BROWSER_TYPE {
        WEB_KIT
    }

    /** The bridge the widget's script calls back on; with no widget there is nothing to call. */
    public static class JSNativeInterface {
    }

    private static Fillr instance;

    private Fillr() {
    }

    public static synchronized Fillr getInstance() {
        if (instance == null) {
            instance = new Fillr();
        }
        return instance;
    }

    public void initialise(String devKey, Activity activity, BROWSER_TYPE browserType,
            FillrBrowserProperties browserProperties) {
    }

    public void setEnabled(boolean enabled) {
    }

    /** Fillr would watch the view's forms; none is filled here, so the view is left as it is. */
    public void trackWebView(WebView webView) {
    }

    public void onResume() {
    }

    /** The result of Fillr's form screen; no form is filled here. */
    public void processForm(Intent data) {
    }
}
