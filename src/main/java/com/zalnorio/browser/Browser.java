/*
 * Wraps one WebView-based browser tab and connects it to the Home screen, the tab manager,
 * history, bookmarks and the download listener. The constructor and initWebViewClient install the
 * long-press, touch, JavaScript-bridge, WebViewClient and WebChromeClient handlers. Page events
 * then flow through those clients. They update the address bar, progress bar and tab previews,
 * record history, and inject a script whose DPB bridge calls feed downloads back into the
 * DownloadListener. Listener, Home, history, bookmarks, current url, title and favicon are static,
 * so every Browser instance shares them and the latest instance to set them wins. Setters for the
 * address bar, favicon drawables and refresh/stop views must run before start() and before page
 * events for those widgets to be updated.
 */
package com.zalnorio.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.browser.Bookmarks.BookmarkItem;
import com.zalnorio.browser.History.HistoryItem;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.tabs.Tab;
import com.zalnorio.tabs.TabsManager;
import com.zalnorio.utils.DrawableBitmapUtils;
import com.zalnorio.utils.EditTextBackEvent;
import com.zalnorio.utils.InvertedIndex;
import com.zalnorio.utils.ToastUtils;
import com.zalnorio.views.Home;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;

@SuppressLint("SetJavaScriptEnabled")
public class Browser {
    public static final String TAG = Browser.class.getSimpleName();
    public static final String ACTION_FAVICON = "favicon";
    /**
     * Sent through the local broadcast manager once each Browser is constructed.
     */
    public static final String ACTION_LOADED = "loaded";
    /**
     * Static, so one listener serves every Browser instance; most page, download and bookmark
     * events are forwarded here without a null check, so it must be set before the WebView loads
     * anything.
     */
    private static IBrowserEvents browserEventsListener;
    private static boolean privateMode;
    /**
     * Title and url of the page last started or finished, shared by all instances; onPageStarted
     * clears the title and onReceivedTitle or onPageFinished fill it again.
     */
    private static String currentTitle;
    private static String currentUrl;
    /**
     * Starts from the persisted "youtube_remaind" preference; createYoutubeDialog clears it in
     * memory, so the dialog appears at most once per instance even when the user picks the remind
     * button.
     */
    private boolean youtube_remaind = true;
    /**
     * Applied by resume() when the "request_desktop_site" preference is on; it takes priority over
     * the phone agent.
     */
    private String desktopUserAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/536.11 (KHTML, like Gecko) Chrome/20.0.1132.47 Safari/536.11";
    private EditTextBackEvent eUrl;
    private ProgressBar bProgress;
    /**
     * Static Home activity used for UI-thread posting, dialogs, toasts and the analytics tracker;
     * each new Browser replaces it.
     */
    private static Home home;
    private NoZoomControllWebView webview;
    private ImageView faviconImageView;
    private String historyNoPrevMsg;
    private String historyNoNextMsg;
    /**
     * Static stores created in the constructor with this Browser; the static getters return
     * whichever instance was built last.
     */
    private static Bookmarks bookmarks;
    private static History history;
    /**
     * When false, onReceivedTitle records no history entry; pressing Enter in the address bar sets
     * it back to true.
     */
    private boolean updateHistory;
    /**
     * Favicon drawable used for history and bookmark icons; onPageStarted and start() reset it to
     * the default favicon.
     */
    private static Drawable dFavicon;
    private Drawable dStop;
    private Drawable dRefresh;

    private Drawable dDefaultFavicon;
    private TextView iBookmark;
    private ImageView iRefreshStop;
    private static String bookmarkAddedMsg;
    private static String bookmarkDuplicateMsg;
    private String bookmarkRemovedMsg;
    private int faviconSize;
    private Typeface font;
    private LocalBroadcastManager lbm;
    private SharedPreferences prefs;
    /**
     * Reused list of audio urls found on the page; downloadAllAudio clears and refills it, and the
     * same list object is handed to the listener.
     */
    private ArrayList<String> audioFiles;
    /**
     * The WebView's own agent string plus "/TansoDL", captured in initWebViewClient; resume()
     * restores it when neither forced mode is set.
     */
    private String currentUserAgent;
    private String mobileUserAgentString = "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1/TansoDL";
    private OnAudioFilesFindedListener audioFilesFinded;

    /**
     * Searched by search(); reinit() swaps in a fresh empty index.
     */
    InvertedIndex webIndex;
    String[] indexAttributes;

    /**
     * Callback that receives the audio urls collected by the injected checkAudioLinks script.
     */
    public interface OnAudioFilesFindedListener{
    	public void onAudioFilesFinded(ArrayList<String> audioFiles);
    }
    
    /**
     * Sets the shared static state, creates history and bookmarks bound to this instance, reads
     * preferences, announces ACTION_LOADED and installs all WebView handlers.
     */
    public Browser(final Home context, final NoZoomControllWebView webview, final boolean mode, final ImageView faviconImageView) {
        Log.i(TAG, "Browser Create");
        audioFiles = new ArrayList<String>();
        privateMode = mode;
        this.faviconImageView = faviconImageView;
        home = context;
        this.webview = webview;

        webIndex = new InvertedIndex();
        indexAttributes = new String[] { "title", "url" };

        history = new History(this);
        bookmarks = new Bookmarks(this);
        updateHistory = true;

        lbm = LocalBroadcastManager.getInstance(context);

        prefs = context.getSharedPreferences("dm_preferences", Activity.MODE_PRIVATE);
        youtube_remaind = prefs.getBoolean("youtube_remaind", true);

        // Favicon edge in pixels is 16 density units, e.g. a density ratio of 2.0 gives 32.
        faviconSize = (int) (16 * DMApplication.getScreenDensityRatio());

        lbm.sendBroadcast(new Intent(ACTION_LOADED));

        webview.requestFocus(View.FOCUS_DOWN);

        initWebViewClient();
    }

    /**
     * Points this Browser at another WebView, e.g. when tabs switch. Handlers are installed only
     * when firstTime is true, so a WebView reused later keeps the clients set on it earlier.
     */
    public void updateBrowserWebView(final NoZoomControllWebView webview, boolean firstTime) {
        this.webview = webview;
        currentUrl = webview.getUrl();
        setRefreshButton(webview.getUrl());
        webview.requestFocus(View.FOCUS_DOWN);
        if (firstTime) {
            initWebViewClient();
        }
    }

    /**
     * Installs the download listener, long-press and touch handlers, both clients and the DPB
     * JavaScript bridge, and configures WebSettings. It runs against whatever WebView the field
     * holds at call time.
     */
    private void initWebViewClient() {
        webview.setDownloadListener(dl);
        webview.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit-test type chooses the action: images go to the save-as flow, links with
                // a src go straight to the listener, and an unknown type asks the WebView for the
                // focused link.
                HitTestResult result = webview.getHitTestResult();
                if (result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // Offer to save the image
                    launchImageSaveAs(result.getExtra());
                } else if (result.getType() == HitTestResult.SRC_ANCHOR_TYPE) {
                	browserEventsListener.onLongClickOverLink(result.getExtra());
                } else if (result.getType() == HitTestResult.UNKNOWN_TYPE) {
                    // Ask the WebView for the focused link's href.
                	class MyHandler extends Handler {
                		@Override
                		public void handleMessage(Message msg) {
                			Bundle data = msg.getData();
                			String url = data.getString("url");
                			browserEventsListener.onLongClickOverLink(url);
                		}
                	}
                	// requestFocusNodeHref fills the message bundle with the focused node's "url",
                	// which MyHandler then forwards as a long-pressed link.
                	Message msg = new Message();
                	msg.setTarget(new MyHandler());
                    ((WebView) v).requestFocusNodeHref(msg);
                }
                System.out.println("onLongClick");
                // Returning false leaves the long press unconsumed, so the WebView's default
                // handling still runs.
                return false;
    		}
        });
        webview.setWebViewClient(new DPBWebViewClient());
        webview.setWebChromeClient(new DPBWebChromeClient());

        // Exposed to page scripts as "DPB"; the injected script in onPageFinished calls download,
        // downloadAllAudio and audioTagClicked on it.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void download(final String url) {
                // Bridge methods run off the UI thread, so the download is handed to the UI thread
                // with a fixed video/mp4 type and zero length.
                home.runOnUiThread(new Runnable() {
                    public void run() {
                    	Log.i(TAG, "download javascript" + url);
                        dl.onDownloadStart(url, "", "", "video/mp4", 0);
                    }
                });
            }
            @JavascriptInterface
            public void downloadAllAudio(String[] urls){
            	// Keeps only urls whose extension maps to the AUDIO file type, skipping repeats,
            	// e.g. a.mp3, a.mp3, b.html gives [a.mp3].
            	audioFiles.clear();
            	for(int i=0; i<urls.length;i++){
            		String exe = MimeTypeMap.getFileExtensionFromUrl(urls[i]);
            		if(FFileType.getFileTypeFromExtension(exe) == FFileType.AUDIO){
            			if(!audioFiles.contains(urls[i]))
            				audioFiles.add(urls[i]);
            		}
            	}
            	home.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// The listener set by checkAudioFiles must be non-null by the time the
						// script calls back.
						audioFilesFinded.onAudioFilesFinded(audioFiles);
					}
            	});
            }
            @JavascriptInterface
            public void audioTagClicked(final String url){
            	 home.runOnUiThread(new Runnable() {
                     public void run() {
                         // A clicked audio element's source is downloaded with a fixed audio/mp3
                         // type and zero length.
                         dl.onDownloadStart(url, "", "", "audio/mp3", 0);
                     }
                 });
            }
            
            @JavascriptInterface
            public void showAppsBanner(final String packagename,final String buttontext,final String buttoncolor){
            	home.runOnUiThread(new Runnable() {
            		public void run() {
                        // Passes the banner's package name, button text and colour from the page
                        // script to the listener on the UI thread.
                        browserEventsListener.showAppsBanner(packagename,buttontext,buttoncolor);
                    }
                });
            }
            
        }, "DPB");

        // Wide viewport with overview mode opens pages zoomed out to their full width;
        // multiple-window support makes window.open reach onCreateWindow.
        final WebSettings s = webview.getSettings();
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSavePassword(true);
        s.setSaveFormData(true);
        s.setSupportMultipleWindows(true);
        s.setJavaScriptEnabled(true);

        s.setPluginState(PluginState.ON);

        // Must run before resume(), which otherwise has no stored default agent to restore.
        currentUserAgent = webview.getSettings().getUserAgentString() + "/TansoDL";
        s.setUserAgentString(currentUserAgent);

        // Enable HTML5 Local Storage
        s.setDomStorageEnabled(true);

        // Decides whether the WebView or its parent may take touch gestures, based on how far the
        // touch is from the screen edges.
        webview.setOnTouchListener(new OnTouchListener() {
            @SuppressWarnings("deprecation")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // ACTION_DOWN has no break, so a press also runs the ACTION_UP focus check.
                    case MotionEvent.ACTION_DOWN:

                        webview.requestFocus(View.FOCUS_DOWN);
                    case MotionEvent.ACTION_UP:

                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }

                // In landscape the height is used as the width, which assumes getScreenWidth and
                // getScreenHeight report portrait dimensions.
                int screenWidth = 0;
                if (home.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    screenWidth = DMApplication.getScreenWidth();
                } else {
                    screenWidth = DMApplication.getScreenHeight();
                }
                float x = event.getX();

                // Edge strips are 7% of the width, e.g. 1080 px gives x below 75.6 or above
                // 1004.4.
                double leftSwipableArea = screenWidth * 0.07;
                double rightSwipableArea = screenWidth - screenWidth * 0.07;

                boolean disallowed = false;
                // An edge touch in portrait returns true, so the listener consumes it and the
                // WebView never sees it while the parent may still intercept. Every other touch
                // forbids the parent from intercepting and lets the WebView handle it.
                if (x < leftSwipableArea || x > rightSwipableArea) {
                    if (home.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        disallowed = true;
                    } else {
                        webview.requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    webview.requestDisallowInterceptTouchEvent(true);
                }
                return disallowed;
            }
        });
    }

    /**
     * Depends on onPageFinished having defined checkAudioLinks on the current page; for urls
     * containing "youtube" it is never injected.
     */
    public void checkAudioFiles(OnAudioFilesFindedListener audioFilesFinded){
    	this.audioFilesFinded = audioFilesFinded;
    	loadUrl("javascript:checkAudioLinks();");
    }
    
    /**
     * Returns null while history or bookmarks are in temp mode, otherwise the index's matches for
     * the stripped query.
     */
    public List<Object> search(String text) {
        List<Object> result = null;

        if (!history.isInTempMode() && !bookmarks.isInTempMode()) {
            webIndex.reset();
            text = text.replace("\\", "").replace("http://", "").replace("www.", "").replace(".com", "");
            result = webIndex.search(text);
        }
        return result;
    }

    /**
     * Looks up the image's MIME type on a background thread, then asks the listener to save it.
     * Any lookup failure leaves mime null, and the listener is still called.
     */
    @SuppressLint("NewApi")
    final void launchImageSaveAs(final String src) {
        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String src = params[0];
                String mime = null;
                try {
                    mime = FFileType.getMimeType(src);
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                }
                return mime;
            }

            @Override
            protected void onPostExecute(String mime) {
                browserEventsListener.onSaveImageAs(src, mime, 0);
            }
        };
        // From Honeycomb on, the thread pool runs the task in parallel instead of queuing it
        // behind other AsyncTasks.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, src);
        else
            asyncTask.execute(src);
    }

    /**
     * Wires the address bar: Enter loads the typed url or search, and text changes feed the
     * listener's suggestions.
     */
    private void initEditUrl() {
        if (font != null) {
            eUrl.setTypeface(font);
        }
        eUrl.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // UrlChecker turns the input into a loadable url or a search url; a search also
                // sends an analytics event with the query text.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Home.isSearchUsed = true;
                    updateHistory = true;
                    UrlChecker uq = new UrlChecker(home, eUrl.getText().toString());
                    Browser.this.eUrl.setText(uq.getValidOrSearchUrl());

                    if (uq.isSearch()) {
                        Tracker t = ((DMApplication) home.getApplication()).getTracker();
                        t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("search").setLabel(Browser.this.eUrl.getText().toString()).build());
                    }
                    try {
                        // The tab preview is dropped because the tab is about to show a different
                        // page; a missing tab lands in the catch.
                        Tab tempTab = TabsManager.getTabById(webview.getId());
                        TabsManager.deleteImageFromInternalStorage(home, tempTab.getPreviewImagePath());
                        tempTab.setPreviewImagePath(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    browserEventsListener.removeHomePage();
                    loadUrl(uq.getValidOrSearchUrl());
                }
                // Returning false lets the key event continue to other handlers.
                return false;
            }

        });
        eUrl.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires for single-character insertions and for edits that leave nothing new at
                // position 0, e.g. clearing the field. Pasting "abc" has count 3 and deleting the
                // last character of "abc" starts at 2, so neither fires.
                if (count == 1) {
                    browserEventsListener.onTextChanged(eUrl.getText().toString());
                } else if (start == 0 && count == 0) {
                    browserEventsListener.onTextChanged(eUrl.getText().toString());
                }
            }

            public void afterTextChanged(Editable editable) {
            }

        });
    }

    /**
     * dFavicon is set first because urlEditTExtDefined requires it; setEditUrl and
     * setdDefaultFavicon must already have run or the address bar gets no listeners.
     */
    public void start() {
        dFavicon = dDefaultFavicon;

        if (urlEditTExtDefined()) {
            initEditUrl();
        }
    }

    /**
     * Picks the user agent from preferences: desktop wins over phone, otherwise the default
     * captured at setup.
     */
    public void resume() {
        boolean forceDesktop = prefs.getBoolean("request_desktop_site", false);
        boolean forcePhone = prefs.getBoolean("request_phone_site", false);
        if (forceDesktop) {
        	webview.getSettings().setUserAgentString(desktopUserAgentString);
        }else if (forcePhone) {
        	webview.getSettings().setUserAgentString(mobileUserAgentString);
        }else{
        	webview.getSettings().setUserAgentString(currentUserAgent);
        }
	}

    private boolean bookmarksButtonsDefined() {
        return iBookmark != null;
    }

    /**
     * Requires both the address bar and a favicon; most address-bar updates silently do nothing
     * until both exist.
     */
    private boolean urlEditTExtDefined() {
        return eUrl != null && dFavicon != null;
    }

    private boolean refreshStopDefined() {
        return dRefresh != null && dStop != null;
    }

    /*
     * Loads the url in the WebView on the UI thread; http urls also become
     * the current url.
     */
    public void loadUrl(final String url) {
    	if(url != null){
    		// currentUrl changes only once it already holds a value and the url is http or https,
    		// so "javascript:" calls leave it alone.
    		if(currentUrl!=null && url.startsWith("http")){
    			currentUrl = url;
    		}
    		home.runOnUiThread(new Runnable(){
    			@Override
    			public void run(){
            	webview.loadUrl(url);
    			}
    			});
    	}
        
    }
/*
 * Like loadUrl(String); for the "settings" type the tab preview is cleared
 * and the tab content updated first.
 */
    public void loadUrl(final String url, final String type) {
    	if(url != null){
    		if(currentUrl!=null && url.startsWith("http")){
    			currentUrl = url;
    		}
    		home.runOnUiThread(new Runnable(){
    			@Override
    			public void run(){
                        	if(type!= null && type.equals("settings")){
                            	Tab tempTab = TabsManager.getTabById(webview.getId());
                            	TabsManager.deleteImageFromInternalStorage(home, tempTab.getPreviewImagePath());
                            	tempTab.setPreviewImagePath(null);
                            	TabsManager.updateTabContent(home, url, url, null, webview.getId());
                        }
                        	webview.loadUrl(url);
    			}
    			});
    	}
        
    }
    
    /**
     * POSTs a form body "installed=<url-encoded apps>" to the url on the UI thread; failures are
     * only printed.
     */
    public void installedApps(final String url, final String apps) {
    	if(url != null){
    		if(currentUrl!=null && url.startsWith("http")){
    			currentUrl = url;
    		}
    		home.runOnUiThread(new Runnable(){
    			@Override
    			public void run(){
                        try {  
                            // URLEncoder escapes the app list, e.g. "a b,c" becomes "a+b%2Cc".
                            String postData = "installed="+ URLEncoder.encode(apps,"UTF-8");
                        	webview.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
    			}
    			});
    	}
    }

    /**
     * Returns true whenever the WebView could go back, even if the preview cleanup or home-page
     * check throws.
     */
    public boolean goBack(){
        boolean didGoBack = false;
        if (webview.canGoBack()) {
            try {
                Tab tempTab = TabsManager.getTabById(webview.getId());
                TabsManager.deleteImageFromInternalStorage(home, tempTab.getPreviewImagePath());
                tempTab.setPreviewImagePath(null);
                webview.goBack();
                if(!DMApplication.isPremium()){
                
                // For non-premium users, landing on entry 0 when that entry is about:blank
                // restores the home page overlay, provided this WebView has one.
                WebBackForwardList mWebBackForwardList = webview.copyBackForwardList();
                int index = mWebBackForwardList.getCurrentIndex();
                if (index == 0) {
                	if (mWebBackForwardList.getItemAtIndex(0).getUrl().toString().equals("about:blank")){
                		if(webview.getHasHomepage())
                		browserEventsListener.addHomePage();
                	}
                }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            didGoBack = true;
        }
        return didGoBack;
    }

    /**
     * Removes the home page overlay and clears the tab preview before moving forward; does nothing
     * when there is no forward entry.
     */
    public void next() {
    	
        if(webview.canGoForward()){
        	browserEventsListener.removeHomePage();
        	try {
            	Tab tempTab = TabsManager.getTabById(webview.getId());
            	TabsManager.deleteImageFromInternalStorage(home, tempTab.getPreviewImagePath());
            	tempTab.setPreviewImagePath(null);
            } catch (Exception e) {
            	e.printStackTrace();
            }
            webview.goForward();
        }
        
    }

    public static History getHistory() {
        return history;
    }

    public void setUpdateHistory(boolean flag) {
        updateHistory = flag;
    }

    public static Bookmarks getBookmarks() {
        return bookmarks;
    }

    // reloads bookmarks and history
    public void reinit() {
        // Blanks the page, starts an empty search index, reloads bookmarks and history and
        // reapplies the user agent preferences.
        loadUrl("about:blank");

        setFavicon();
        webIndex = new InvertedIndex();

        bookmarks.refresh();
        history.refresh();
        resume();
    }

    /**
     * Unlike loadUrl, loads about:blank directly on the calling thread without touching
     * currentUrl.
     */
    public void clear() {
        webview.loadUrl("about:blank");
        dFavicon = dDefaultFavicon;
        setFavicon();
    }

    /**
     * Tells the user downloads are refused for these pages; only the positive button stores the
     * choice, and the dialog is skipped while Home is finishing.
     */
    private void createYoutubeDialog() {
        youtube_remaind = false;
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(home);
        builder.setTitle(home.getResources().getString(R.string.browser_download_denied));
        builder.setMessage(home.getResources().getString(R.string.browser_download_denied_youtube));
        builder.setPositiveButton(home.getResources().getString(R.string.browser_download_denied_youtube_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("youtube_remaind", false);
                editor.commit();
            }

        });
        builder.setNegativeButton(home.getResources().getString(R.string.browser_download_denied_youtube_remind), null);
        if (!home.isFinishing())
            builder.create().show();
    }
    /**
     * Ignores null urls and any url containing "youtube". Otherwise it resets the address bar to
     * the last visited history url and hands the download to the listener.
     */
    private DownloadListener dl = new DownloadListener() {
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        	if(url != null && !url.contains("youtube")){
        		Log.i(TAG, "DownloadListener onDownloadStart " + url);
        		setTextInAdressBar(history.getLastVisitedUrl(isPrivate()));
        		browserEventsListener.onDownload(url, userAgent, contentDisposition, mimetype, contentLength);
        	}
        }
    };

    
    /**
     * Posts the text change to the address bar's queue so callers on other threads can use it.
     */
    private void setTextInAdressBar(final String url) {
        if (urlEditTExtDefined()) {
            setFavicon();
            eUrl.post(new Runnable() {

                public void run() {
                    eUrl.setText(url);
                }

            });
        }
    }

    private void setFavicon() {
        eUrl.post(new Runnable() {

            public void run() {
            }

        });
    }

    private void showProgressBar() {
        if (bProgress != null) {
            bProgress.setVisibility(ProgressBar.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (bProgress != null) {
            bProgress.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * No-ops when no progress bar was supplied; the same holds for show and hide.
     */
    private void updateProgressBar(final int pProgress) {
        if (bProgress != null) {
            bProgress.setProgress(pProgress);
        }
    }

    /**
     * The click listener captures this url, so refresh reloads the page as it was when the button
     * was set, not the latest currentUrl.
     */
    private void setRefreshButton(final String url) {
        if (refreshStopDefined() && url != null) {
            iRefreshStop.setImageDrawable(dRefresh);
            iRefreshStop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadUrl(url);
                }

            });
        }
    }

    /**
     * Shown from onPageStarted until onPageFinished swaps the refresh button back.
     */
    private void setStopButton() {
        if (refreshStopDefined()) {
            iRefreshStop.setImageDrawable(dStop);
            iRefreshStop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                	webview.stopLoading();

                }

            });
        }
    }

    /**
     * Bookmarks the current page on click only when it is not already bookmarked and title, url
     * and a 32x32 icon are all available; otherwise nothing happens.
     */
    public void enableBookmarking() {
        if (bookmarksButtonsDefined()) {
            iBookmark.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Bitmap icon = DrawableBitmapUtils.convertDrawableToBitmap(dFavicon, 32, 32);
                    BookmarkItem item = bookmarks.findByUrl(currentUrl);

                    if (item == null && currentTitle != null && currentUrl != null && icon != null) {
                    	createBookmark(currentTitle, currentUrl, icon, privateMode);
                    }
                }
            });
        }
    }
    /**
     * Static form of the bookmark button; any failed check, including a missing title or icon,
     * shows the duplicate message.
     */
    public static void addCurrentToBookmarks(){
    	 Bitmap icon = DrawableBitmapUtils.convertDrawableToBitmap(dFavicon, 32, 32);
         BookmarkItem item = bookmarks.findByUrl(currentUrl);

                if (item == null && currentTitle != null && currentUrl != null && icon != null) {
                    createBookmark(currentTitle, currentUrl, icon, privateMode);
                }else{
                	if (bookmarkDuplicateMsg != null) {
	                    ToastUtils.displayShort(home, bookmarkDuplicateMsg);
	                }
                }
    }

    public static String getCurrentTitle(){
    	return currentTitle;
    }
    public void setEditUrl(EditText editUrl) {
        eUrl = (EditTextBackEvent) editUrl;
    }

    public static String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Creates the entry, shows the added toast if a message was set, logs an analytics event and
     * notifies the listener.
     */
    private static void createBookmark(String title, String url, Bitmap icon, boolean isPrivate) {
        BookmarkItem i = bookmarks.create(title, url, icon, isPrivate);
        if (bookmarkAddedMsg != null) {
            ToastUtils.displayShort(home, bookmarkAddedMsg);
        }
        Tracker t = ((DMApplication) home.getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("bookmarks").setLabel("create").build());

        browserEventsListener.onBookmarkItemCreated(i);
    }

    /**
     * Recursively deletes files older than numDays and returns how many were removed. numDays *
     * DAY_IN_MILLIS is computed as a long, e.g. 7 gives 604800000 ms.
     */
    public static int clearCacheFolder(File dir, int numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    // A directory is tested after its contents, so it is removed only when it is
                    // old and already empty; File.delete fails on non-empty directories.
                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }

    /**
     * Deletes everything under dir regardless of age, children first, and counts each successful
     * delete.
     */
    public static int clearCacheFolder(File dir) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child);
                    }
                    // A listFiles failure that returns null throws inside the loop and is only
                    // logged, leaving the count at what was deleted so far.
                    if (child.delete()) {
                        deletedFiles++;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }

    public String getAddressBarText() {
        return eUrl.getText().toString();
    }

    public void setdStop(Drawable dStop) {
        this.dStop = dStop;
    }

    public void setiBookmark(TextView iBookmark) {
        this.iBookmark = iBookmark;
    }

    public void setiRefreshStop(ImageView iRefreshStop) {
        this.iRefreshStop = iRefreshStop;
    }

    public void setdRefresh(Drawable dRefresh) {
        this.dRefresh = dRefresh;
    }

    public void setdDefaultFavicon(Drawable dDefaultFavicon) {
        this.dDefaultFavicon = dDefaultFavicon;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.bProgress = progressBar;
    }

    public String getBookmarkAddedMsg() {
        return bookmarkAddedMsg;
    }

    public void setBookmarkAddedMsg(String bookmarkAddedMsg) {
        Browser.bookmarkAddedMsg = bookmarkAddedMsg;
    }

    public void setBookmarkDuplicateMsg(String bookmarkDuplicateMsg) {
        Browser.bookmarkDuplicateMsg = bookmarkDuplicateMsg;
    }

    public String getBookmarkDuplicateMsg() {
        return bookmarkDuplicateMsg;
    }

    public String getBookmarkRemovedMsg() {
        return bookmarkRemovedMsg;
    }

    public void setBookmarkRemovedMsg(String bookmarkRemovedMsg) {
        this.bookmarkRemovedMsg = bookmarkRemovedMsg;
    }

    public String getHistoryNoPrevMsg() {
        return historyNoPrevMsg;
    }

    public void setHistoryNoPrevMsg(String historyNoPrevMsg) {
        this.historyNoPrevMsg = historyNoPrevMsg;
    }

    public String getHistoryNoNextMsg() {
        return historyNoNextMsg;
    }

    public void setHistoryNoNextMsg(String historyNoNextMsg) {
        this.historyNoNextMsg = historyNoNextMsg;
    }

    public int getFaviconSize() {
        return faviconSize;
    }

    public void setFaviconSize(int faviconSize) {
        this.faviconSize = faviconSize;
    }

    /**
     * Stored statically, so setting it on one Browser replaces the listener for all of them.
     */
    public void setBrowserEvents(IBrowserEvents l) {
        Browser.browserEventsListener = l;
    }

    public IBrowserEvents getBrowserEvents() {
        return Browser.browserEventsListener;
    }

    /**
     * Also static and shared; history entries use this flag, while onReceivedTitle separately
     * checks the "privateMode" preference.
     */
    public void setPrivate(boolean privateMode) {
        Browser.privateMode = privateMode;
    }

    public void setTypeFace(Typeface font) {
        this.font = font;
    }

    public boolean isPrivate() {
        return privateMode;
    }

    Context getContext() {
        return home;
    }

    public static void setCurrentUrl(String currentUrl) {
        Browser.currentUrl = currentUrl;
    }

    /**
     * Feeds loading progress to the bar, records titled pages in history, forwards fullscreen
     * video views to Home and turns new-window requests into tabs.
     */
    private class DPBWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar never shows below 10, e.g. progress 3 shows as 10; it hides at 100.
            updateProgressBar(Math.max(10, newProgress));
            if (newProgress == 100) {
                hideProgressBar();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // History is skipped when the "privateMode" preference is on or updates are paused.
            if (!prefs.getBoolean("privateMode", false) && updateHistory) {
                Bitmap d = DrawableBitmapUtils.convertDrawableToBitmap(dFavicon, 32, 32);
                currentTitle = title;
                // about:blank and an unknown url are never written to history.
                if (currentUrl != null && !currentUrl.equals("about:blank")) {
                    HistoryItem i = history.addOrUpdate(title, currentUrl, d, isPrivate());
                    browserEventsListener.onHistoryItemCreated(i);
                }
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            home.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            home.onHideCustomView();
        }

        /**
         * Refuses new windows once 10 tabs exist. Otherwise it clears this tab's preview and
         * returns true, leaving the listener to finish the WebView transport in resultMsg.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        	Log.i(TAG,"onCreateWindow");
        	if(TabsManager.getTabs().size() >= 10){
        		 AlertDialog alertDialog = new AlertDialog.Builder(home).create();
                 alertDialog.setMessage(home.getResources().getString(R.string.tabs_limit)+"10");
                 alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                 }
                 });
                 alertDialog.show();
                 return false;
        	}else{
        	try {
                Tab tempTab = TabsManager.getTabById(webview.getId());
                TabsManager.deleteImageFromInternalStorage(home, tempTab.getPreviewImagePath());
                tempTab.setPreviewImagePath(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        	browserEventsListener.openNewTabFromBrowser(resultMsg);
        	return true;
        	}
        }
    }

    private class DPBWebViewClient extends WebViewClient {

        /**
         * Returns true for urls it handles itself and false to let the WebView load the url
         * normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            if (url.startsWith("https://play.google.com/")) {
                String[] params = url.split("\\?");
                if (params.length >= 2) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + params[1])));
                } else {
                    result = false;
                }
            } else if (url.startsWith("dpb")) {
                // Urls starting with "dpb" trigger the upgrade flow and are not loaded.
                home.upgradeButttonClicked();
            } else if (url != null && url.startsWith("market://")) {
                // The package id is kept on Home before the store link is opened; an empty or
                // missing id leaves it unchanged.
                String appToInstall = Uri.parse(url).getQueryParameter("id");
                if(appToInstall != null && appToInstall.length() > 0)
                	Home.packageNameToInstall = appToInstall;
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                result = false;
            }
            return result;
        }

        /**
         * Keeps currentUrl in step with each history entry. When the new url differs from the
         * address bar text, ignoring case, the tab's stale preview image is deleted.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            currentUrl = url;
            if (url.equals("about:blank")) {
                eUrl.setText("");
            } else if (!currentUrl.equalsIgnoreCase(eUrl.getText().toString())) {
            	Log.i(TAG,"doUpdateVisitedHistory: " + url);
                try {
                    Tab tempTab = TabsManager.getTabById(Browser.this.webview.getId());
                    if(tempTab.getPreviewImagePath() != null){
                    TabsManager.deleteImageFromInternalStorage(home, tempTab.getPreviewImagePath());
                    tempTab.setPreviewImagePath(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Updates tab metadata and preview, the address bar, current url and title, then injects
         * the media-detection script.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG,"onPageFinished id:" + view.getId() + " url:" + view.getUrl());
            try {
                if (url.equals("about:blank")) {
                    TabsManager.updateTabContent(home, "about:blank", "about:blank", null, view.getId());
                } else {
                    // The tab title shown is the page host, e.g. "news.example.org" for any path
                    // on that site.
                    TabsManager.updateTabContent(home, Uri.parse(view.getUrl()).getHost(), view.getUrl(), null, view.getId());
                    Tab tempTap = TabsManager.getTabById(view.getId());
                    if (tempTap != null) {
                        // A preview is captured only for the visible tab that has none yet; the
                        // drawing cache is switched off again afterwards.
                        if(tempTap.getPreviewImagePath() == null && tempTap.isCurrent()){
	                        view.clearCache(true);
	                        view.setDrawingCacheEnabled(true);
	                        Bitmap previewWebView = view.getDrawingCache(true);
	                        if(previewWebView != null){
	                        	Log.i(TAG,"previewWebView != null");
	                            TabsManager.updateTabContent(home, Uri.parse(view.getUrl()).getHost(), view.getUrl(), previewWebView, view.getId());
	                            home.sendBroadcast(new Intent("imagePreviewTab"));
	                        }else{
	                        	Log.i(TAG,"PreviewWebView NULL");
	                        }
	                        view.setDrawingCacheEnabled(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the current tab's WebView may write into the shared address bar.
            if (view.getId() == TabsManager.getCurrentTab().getWebViewId()) {
                if (url.equals("about:blank")) {
                    eUrl.setText("");
                } else {
                	setTextInAdressBar(view.getUrl());
                }
            }
            currentUrl = url;
            browserEventsListener.onPageFinished(url, Browser.this);
            if(view.getTitle() != null){
            	currentTitle = view.getTitle();
            }
            setRefreshButton(view.getUrl());
            // Only these exact http prefixes trigger the dialog; https pages do not.
            if (youtube_remaind && (url.startsWith("http://m.youtube.com/") || url.startsWith("http://www.youtube.com/") || url.startsWith("http://youtube.com/"))) {
                createYoutubeDialog();
            }
            
            if(url != null && !url.contains("youtube")){
            // Defines checkAudioLinks, which collects link hrefs and then audio sources at the
            // following indexes and sends them to DPB.downloadAllAudio. It also attaches click
            // handlers on video and audio elements that send their source to DPB. Listeners are
            // removed before being added, and re-run on every DOM change, so each element keeps
            // one handler.
            loadUrl("javascript:" +
            		"function checkAudioLinks(){" +
            			"\tvar urls = new Array();" +
            			"\tvar i;" +
            			"\tfor(i=0;i<document.links.length;i++){" +
            				"\t\turls[i]=document.links[i].href;" +
            			"\t}" +
            			"\tvar audios = document.getElementsByTagName('audio');" +
            			"\tif(audios){" +
            				"\t\tfor(var j=0;j<audios.length;j++){" +
            					"\t\t\turls[i+j] = audios[j].currentSrc;" +
            				"\t\t}" +
            			"\t}" +
            			"\tDPB.downloadAllAudio(urls);" +
            		"}" +
            		"function onHTML5VideoTagClicked(event){" +
            			"\tDPB.download(event.target.currentSrc);" +
            		"}" +
            		"function onHTML5AudioTagClicked(eventA){" +
            			"\tDPB.audioTagClicked(eventA.target.currentSrc);" +
            		"}" +
            		"function onDOMSubtreeModifiedListener() {" +
            			"\tvar videos = document.getElementsByTagName('video');" +
            			"\tif(videos){" +
            				"\t\tfor(var i=0;i<videos.length;i++){" +
            					"\t\t\tvar video = videos[i];" +
            					"\t\t\tvideo.removeEventListener ('click', onHTML5VideoTagClicked, false);" +
            					"\t\t\tvideo.addEventListener('click', onHTML5VideoTagClicked, false);" +
            				"\t\t}" +
            			"\t}" +
            			"\tvar audios = document.getElementsByTagName('audio');" +
            			"\tif(audios){" +
            				"\t\tfor(var i=0;i<audios.length;i++){" +
            					"\t\t\tvar audio = audios[i];" +
            					"\t\t\taudio.removeEventListener('click', onHTML5AudioTagClicked, false);" +
            					"\t\t\taudio.addEventListener('click', onHTML5AudioTagClicked, false);" +
            				"\t\t}" +
            			"\t}" +
            		"}" +
            		"document.addEventListener('DOMSubtreeModified', onDOMSubtreeModifiedListener, false);" +
            		"onDOMSubtreeModifiedListener();");
            }
            	
        }

        /**
         * Resets title and favicon for the new page, shows the progress bar at 5 and switches the
         * button to stop.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (view.getId() == TabsManager.getCurrentTab().getWebViewId()) {
                if (url.equals("about:blank")) {
                    eUrl.setText("");
                } else {
                	setTextInAdressBar(view.getUrl());
                }
            }
            currentTitle = null;
            currentUrl = url;
            dFavicon = dDefaultFavicon;
            browserEventsListener.onPageStarted(url);
            showProgressBar();
            updateProgressBar(5);
            setStopButton();
        }
        
        /**
         * From KitKat on, a resource whose extension maps to a video or audio MIME type is offered
         * as a download. Its size is fetched in the background first.
         */
        @Override
        public void onLoadResource(final WebView view, final String url) {
        	super.onLoadResource(view, url);
        	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        		 final String type = MimeTypeMap.getFileExtensionFromUrl(url);
        		 final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        		 boolean mimeOK = mime!=null;
        		 if(mimeOK && (mime.contains("video") || mime.contains("audio"))){
        			 if(webview!=null){
        				 boolean cangoforward = webview.canGoForward(); 
        				 boolean isyoutube = currentUrl!=null && currentUrl.contains("youtube");
        				 // Skipped when a forward history entry exists, the page url is unknown or
        				 // it contains "youtube".
        				 if(cangoforward || currentUrl == null || isyoutube){
        					 return;
        				 }
        			 }else{
        				 return;
        			 }
        			 AsyncTask<String, Integer, Long> asyncTask = new AsyncTask<String, Integer, Long>() {
        				 @Override
                         protected Long doInBackground(String... params) {
        					 String src = params[0];
        					 URL urlTemp = null;  
        					 int file_size = 0;
        					 try {  
        						 urlTemp = new URL(src);
        					 } catch (MalformedURLException e) {  
        						 e.printStackTrace();  
        					 }
        					 try {
        						 URLConnection urlConnection = urlTemp.openConnection();
        						 urlConnection.connect();
        						 file_size = urlConnection.getContentLength();
        					 } catch (Exception e) {
        						 e.printStackTrace();
        					 }
        					 // Any failure leaves size 0, and an unknown length of -1 is also
        					 // reported as 0.
        					 return file_size!=-1?Long.valueOf(file_size):Long.valueOf(0);
        				 }
        				 @Override
        				 protected void onPostExecute(Long size) {
        					 // The download is offered only if the WebView is still visible when
        					 // the size arrives.
        					 if(view.getVisibility() == View.VISIBLE){
        						 dl.onDownloadStart(url, "", "", mime, size);						 
        					 }
        				 }
        				 
        			};
        			asyncTask.execute(url);				 
        		 }
        	 }
        }
    }
}
