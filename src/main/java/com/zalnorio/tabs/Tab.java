package com.zalnorio.tabs;

import java.io.Serializable;

/**
 * One browser tab: its WebView id, title, URL and preview image file. Stored as JSON in the
 * preferences and passed between screens as an intent extra. An empty Tab (no title, id 0) is
 * the placeholder the tab switcher puts in ad slots.
 */
public class Tab implements Serializable {

    /**
     * The class is passed as a Serializable intent extra; a fixed serialVersionUID keeps a stored
     * Tab readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String previewImagePath;
    private String url;
    private boolean isCurrent;
    /**
     * There is no setter, so in this class the id is set only by the full constructor.
     */
    private int webViewId;

    /**
     * Leaves every field null, 0 or false, which is the empty placeholder form.
     */
    public Tab() {
    }

    public Tab(String title, String previewImagePath, String url, boolean isCurrent, int webViewId) {
        this.title = title;
        this.previewImagePath = previewImagePath;
        this.url = url;
        this.isCurrent = isCurrent;
        this.webViewId = webViewId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreviewImagePath() {
        return previewImagePath;
    }

    public void setPreviewImagePath(String previewImagePath) {
        this.previewImagePath = previewImagePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public int getWebViewId() {
        return webViewId;
    }
}
