package com.quatalor.browsersdk.model;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import com.quatalor.browsersdk.Fillr;

import org.json.JSONObject;

/**
 * A wrapper class for android.webkit.WebView so that the SDK provides an interface
 * with which to interact with web views.
 */
public class FillrWebView {

    private View mWebView;
    private Fillr.BROWSER_TYPE browserType;

    public FillrWebView(View webView, Fillr.BROWSER_TYPE browserType){
        this.mWebView = webView;
        this.browserType = browserType;
        initializeWebViewSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebViewSettings(){
        if(mWebView instanceof WebView) {
            ((WebView)mWebView).getSettings().setJavaScriptEnabled(true);
        }
    }

    public void setJSInterface(Fillr.JSNativeInterface widgetInterface) {
        if(mWebView instanceof WebView) {
            ((WebView)mWebView).addJavascriptInterface(widgetInterface, "androidInterface");
        }
    }

    public boolean hasFocus(){
        return mWebView.hasFocus();
    }

    public void loadJavascript(String js) {
        if(mWebView instanceof WebView) {
            ((WebView)mWebView).loadUrl("javascript: " + js);
        }
    }

    public int getVisibility(){
        return mWebView.getVisibility();
    }

    /**
     * Wrapper that populates fields using the interface callback
     */

    public void populateWithMappings(String mappings, String payload) {
        if (payload == null || mappings == null) {
            return;
        }
        loadJavascript("PopWidgetInterface.populateWithMappings(JSON.parse(" + JSONObject.quote(mappings) + "), JSON.parse(" + JSONObject.quote(payload) + "));");
    }

    public int getScrollX(){
        return mWebView.getScrollX();
    }

    public int getScrollY(){
        return mWebView.getScrollY();
    }

    public void scrollTo(int x, int y){
        mWebView.scrollTo(x, y);
    }


}
