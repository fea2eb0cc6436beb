/*
 * Builds the browser's start page. It has a search box and a loupe button that turn the typed text
 * into a URL or search URL and load it in the supplied web view, above a horizontal RecyclerView
 * of MoPub native ads. init() inflates the layout, wires both search paths, fills a placeholder
 * adapter, wraps it in a MoPubRecyclerAdapter with three renderers, starts loading ads and reports
 * a "show" analytics event. Searches reach the hosting browser through a static IBrowserEvents
 * listener shared by all instances, which must be set before the user searches. clearAd() tears
 * the ad adapter down and is harmless to call again.
 */
package com.zalnorio.homepage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.browser.IBrowserEvents;
import com.zalnorio.browser.NoZoomControllWebView;
import com.zalnorio.browser.UrlChecker;
import com.zalnorio.utils.WrapLinearLayoutManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class Homepage extends RelativeLayout {

    private static String TAG = "Homepage";
    private RecyclerView.Adapter mAdapter;
    private MoPubRecyclerAdapter mMoPubAdapter;
    private WrapLinearLayoutManager mLayoutManager;

    private List<String> adsList;

    /**
     * Static, so one listener serves every Homepage; both search handlers dereference it without a
     * null check.
     */
    private static IBrowserEvents browserEventsListener;
    private Context mContext;

    private RecyclerView mRecyclerView;

    private EditText editTextSearch;

    private ImageView imageViewLoupe;
    private ImageView searchEngineIcon;
    /**
     * Receives the URL that UrlChecker builds from the search text.
     */
    private NoZoomControllWebView mWebview;

    /**
     * Filled in init() in the order Google, Bing, Yahoo, Baidu, Yandex.
     */
    private Drawable[] searchEngineIconsArray;

    public Homepage(Context context, NoZoomControllWebView webview) {
        super(context);
        mContext = context;
        mWebview = webview;
        init();
    }

    private void init() {
        // Inflates homepage into this RelativeLayout itself, so every child lookup below goes
        // through the returned view.
        View view = inflate(getContext(), R.layout.homepage, this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.history_recycler_view);
        editTextSearch = (EditText) view.findViewById(R.id.editTextSearch);
        imageViewLoupe = (ImageView) view.findViewById(R.id.imageViewLoupe);

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only on the IME Go action. Unlike the loupe, it does not check for empty
                // text, so an empty query still goes to UrlChecker.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    UrlChecker uq = new UrlChecker(mContext, editTextSearch.getText().toString());
                    // Removes the home page through the listener before loading; a listener that
                    // was never set makes this throw NullPointerException.
                    browserEventsListener.removeHomePage();
                    mWebview.loadUrl(uq.getValidOrSearchUrl());
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard attached to the search field's window.
                    imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                    Tracker t = ((DMApplication)mContext.getApplicationContext()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("homepage")
                            .setAction("search_textbox")
                            .setLabel("click")
                            .build());
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        imageViewLoupe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click with an empty box does nothing, not even the analytics hit.
                if (editTextSearch.getText().length() > 0) {
                    UrlChecker uq = new UrlChecker(mContext, editTextSearch.getText().toString());
                    browserEventsListener.removeHomePage();
                    mWebview.loadUrl(uq.getValidOrSearchUrl());
                    Tracker t = ((DMApplication)mContext.getApplicationContext()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("homepage")
                            .setAction("search_loupe")
                            .setLabel("click")
                            .build());
                }
            }
        });
        
        searchEngineIcon = (ImageView) view.findViewById(R.id.searchEngineIcon);
        
        searchEngineIconsArray = new Drawable[5];
        searchEngineIconsArray[0] = getResources().getDrawable(R.drawable.homepage_google);
        searchEngineIconsArray[1] = getResources().getDrawable(R.drawable.homepage_bing);
        searchEngineIconsArray[2] = getResources().getDrawable(R.drawable.homepage_yahoo);
        searchEngineIconsArray[3] = getResources().getDrawable(R.drawable.homepage_baidu);
        searchEngineIconsArray[4] = getResources().getDrawable(R.drawable.homepage_yandex);
        
        mContext.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        
        // Horizontal and not reversed, so ads are laid out left to right.
        mLayoutManager = new WrapLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        
        adsList= new ArrayList<String>();

        // Adds exactly one empty placeholder row; its string is never read, because
        // onBindViewHolder binds nothing.
        for( int i= 0; i< 1; i++) {
            adsList.add("");
        }

        mAdapter = new AdsItemsAdapter(adsList);

        ViewBinder mBinder= new ViewBinder.Builder(R.layout.homepage_native_ad_item)
                .iconImageId(R.id.native_ad_icon_image)
                .mainImageId(R.id.native_ad_main_image)
                .titleId(R.id.native_ad_title)
                .callToActionId(R.id.native_ad_cta)
                .build();
        
        // The constructor's context must be an Activity because of this cast; the MoPub adapter
        // wraps mAdapter and places native ads among its rows.
        mMoPubAdapter= new MoPubRecyclerAdapter((Activity)mContext, mAdapter);
        MoPubStaticNativeAdRenderer mRenderer= new MoPubStaticNativeAdRenderer(mBinder);
        
        // All three renderers share one ViewBinder, so every ad network fills the same
        // homepage_native_ad_item views.
        mMoPubAdapter.registerAdRenderer(mRenderer);

        mMoPubAdapter.registerAdRenderer(new FacebookAdRenderer(mBinder));
        mMoPubAdapter.registerAdRenderer(new GooglePlayServicesAdRenderer(mBinder));

        mRecyclerView.setAdapter(mMoPubAdapter);

        // Ads are requested only after the MoPub adapter is set on the RecyclerView.
        mMoPubAdapter.loadAds(getResources().getString(R.string.mopub_homepage_native_ad_unit));

        // Sends one "show" event each time a Homepage is built.
        Tracker t = ((DMApplication)mContext.getApplicationContext()).getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("homepage")
                .setAction("show")
                .setLabel("")
                .build());

    }

    /**
     * Supplies the placeholder rows for the ad strip: each row inflates homepage_ad_item and binds
     * no data.
     */
    public class AdsItemsAdapter extends RecyclerView.Adapter<AdsItemsAdapter.AdsItemsViewHolder> {

        List<String> itemsList;

        AdsItemsAdapter(List<String> items) {
            itemsList = items;
        }

        @Override
        public int getItemCount() {
            return itemsList.size();
        }

        @Override
        public AdsItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.homepage_ad_item, viewGroup, false);
            return new AdsItemsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AdsItemsViewHolder holder, int i) {
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
           }

        public class AdsItemsViewHolder extends RecyclerView.ViewHolder {
            AdsItemsViewHolder(View itemView) {

                super(itemView);

            }
        }
    }
    
    public ImageView getSearchEngineIcon() {
        return searchEngineIcon;
    }

    public void setSearchEngineIcon(ImageView searchEngineIcon) {
        this.searchEngineIcon = searchEngineIcon;
    }

    public static IBrowserEvents getBrowserEventsListener() {
        return browserEventsListener;
    }

    public static void setBrowserEventsListener(IBrowserEvents browserEventsListener) {
        Homepage.browserEventsListener = browserEventsListener;
    }

    /**
     * Clears and destroys the MoPub adapter, then nulls the field so later calls skip the block.
     */
    public void clearAd() {
        if(mMoPubAdapter != null) {
            mMoPubAdapter.clearAds();
            mMoPubAdapter.destroy();
            mMoPubAdapter = null;
        }
    }

}
