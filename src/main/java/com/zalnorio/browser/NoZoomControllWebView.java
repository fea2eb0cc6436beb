package com.zalnorio.browser;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A tab's WebView: pinch zoom works but the on-screen zoom buttons are never shown. It also
 * remembers whether the tab was opened with the native homepage over it.
 */
public class NoZoomControllWebView extends WebView {

    /**
     * False until setHasHomepage is called.
     */
    private boolean hasHomepage;

    public NoZoomControllWebView(Context context) {
        super(context);
        WebSettings s = getSettings();
        // Zoom support must be on; otherwise neither pinch nor the built-in controls work.
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        // Built-in zoom is still needed for pinch; this only hides the buttons.
        s.setDisplayZoomControls(false);
    }

    public boolean getHasHomepage() {
        return hasHomepage;
    }

    public void setHasHomepage(boolean hasHomepage) {
        this.hasHomepage = hasHomepage;
    }
}
