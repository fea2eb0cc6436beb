package com.zalnorio.browser;

import android.os.Message;

/**
 * Events the Browser and the Homepage report to the screen that hosts the WebViews.
 */
public interface IBrowserEvents {

    void onLongClickOverLink(String url);

    void showAppsBanner(String packageName, String buttonText, String buttonColor);

    void onSaveImageAs(String url, String mimeType, long contentLength);

    void onTextChanged(String addressBarText);

    void removeHomePage();

    void addHomePage();

    void onDownload(String url, String userAgent, String contentDisposition, String mimeType,
                    long contentLength);

    /**
     * i is null when nothing was recorded.
     */
    void onHistoryItemCreated(History.HistoryItem i);

    void onBookmarkItemCreated(Bookmarks.BookmarkItem i);

    /**
     * resultMsg carries the WebViewTransport that the new tab's WebView must be handed to.
     */
    void openNewTabFromBrowser(Message resultMsg);

    void onPageStarted(String url);

    void onPageFinished(String url, Browser browser);
}
