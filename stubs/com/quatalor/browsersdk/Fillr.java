// Stand-in for the Fillr form-autofill SDK: tracks the browser's web views and fills no form.
package com.quatalor.browsersdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrWebView;

public final class Fillr {

    public enum BROWSER_TYPE {
        WEB_KIT
    }

    /** The bridge the widget's script calls back on; with no widget there is nothing to call. */
    public static class JSNativeInterface {
    }

    private static Fillr instance;

    private BROWSER_TYPE browserType = BROWSER_TYPE.WEB_KIT;
    private boolean enabled;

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
        this.browserType = browserType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void trackWebView(WebView webView) {
        if (enabled) {
            new FillrWebView(webView, browserType).setJSInterface(new JSNativeInterface());
        }
    }

    public void onResume() {
    }

    /** The result of Fillr's form screen; no form is filled here. */
    public void processForm(Intent data) {
    }
}
