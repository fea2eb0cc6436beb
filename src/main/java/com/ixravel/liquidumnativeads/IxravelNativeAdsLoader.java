package com.ixravel.liquidumnativeads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixravel.liquidumnativeads.exception.NoFillException;
import com.ixravel.liquidumnativeads.util.AppsUtils;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class IxravelNativeAdsLoader {

    private static final String TAG = "IxravelNativeAdsLoader";

    public static final String FIELD_TYPE = "type";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_TEXT = "text";
    public static final String FIELD_CALL_TO_ACTION = "call_to_action";
    public static final String FIELD_URI = "uri";
    public static final String FIELD_ICON = "icon";
    public static final String FIELD_IMAGES = "images";
    public static final String FIELD_STARS = "stars";
    public static final String FIELD_REFRESH_RATE = "refresh_rate";

    public static final String FIELD_CLICK_TRACKING = "click_tracking";
    public static final String FIELD_NATIVE_AD = "native_ad";
    private static int logLevel = Log.DEBUG;

    private int zoneId;
    private Context context;
    private IxravelNativeAdListener listener;

    private IxravelNativeAdsLoader() {
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public IxravelNativeAdListener getListener() {
        return listener;
    }

    public void setListener(IxravelNativeAdListener listener) {
        this.listener = listener;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public IxravelNativeAdsLoader logLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /**
     * Create a loader bound to the given context
     *
     * @param context
     * @return instance of builder
     */
    public static IxravelNativeAdsLoader with(Context context) {
        IxravelNativeAdsLoader ixravelNativeAdsLoader = new IxravelNativeAdsLoader();
        ixravelNativeAdsLoader.setContext(context);
        return ixravelNativeAdsLoader;
    }

    /**
     * Specify zone id and callback listener
     *
     * @param zoneId
     * @param listener
     * @return instance of builder
     */
    public IxravelNativeAdsLoader from(int zoneId, IxravelNativeAdListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
        return this;
    }

    /**
     * Load native ad
     */
    public void load() {
        new AsyncTask<Void, Void, IxravelNativeAd>() {

            Exception e;

            @Override
            protected IxravelNativeAd doInBackground(Void... voids) {
                IxravelNativeAd ixravelNativeAd = null;
                try {
                    int rand = (int) (Math.random() * 1000000);
                    String url = "http://ads.example/adserver/www/delivery/afr.php?zoneid=" + zoneId + "&cb=" + rand;

                    //Add installed apps
                    url += "&installed=" + AppsUtils.getInstalledAppsParam(context);

                    Document doc = Jsoup.connect(url).get();
                    if (logLevel == Log.VERBOSE)
                        Log.d(TAG, "document = " + doc.toString());
                    Element nativeAdContainer = doc.getElementById(FIELD_NATIVE_AD);
                    if (nativeAdContainer == null)
                        throw new NoFillException();
                    Element clickTracking = doc.getElementById(FIELD_CLICK_TRACKING);
                    Element impressionTracking = doc.getElementsByTag("img").last();

                    JSONObject nativeAdJson = new JSONObject(nativeAdContainer.text());
                    ixravelNativeAd = new IxravelNativeAd();
                    if (nativeAdJson.has(FIELD_TYPE))
                        ixravelNativeAd.setType(nativeAdJson.getString(FIELD_TYPE));
                    if (nativeAdJson.has(FIELD_TITLE))
                        ixravelNativeAd.setTitle(nativeAdJson.getString(FIELD_TITLE));
                    if (nativeAdJson.has(FIELD_NAME))
                        ixravelNativeAd.setName(nativeAdJson.getString(FIELD_NAME));
                    if (nativeAdJson.has(FIELD_TEXT))
                        ixravelNativeAd.setText(nativeAdJson.getString(FIELD_TEXT));
                    if (nativeAdJson.has(FIELD_IMAGES))
                        ixravelNativeAd.setImages(nativeAdJson.getString(FIELD_IMAGES));
                    if (nativeAdJson.has(FIELD_ICON))
                        ixravelNativeAd.setIcon(nativeAdJson.getString(FIELD_ICON));
                    if (nativeAdJson.has(FIELD_URI))
                        ixravelNativeAd.setUri(nativeAdJson.getString(FIELD_URI));
                    if (nativeAdJson.has(FIELD_CALL_TO_ACTION))
                        ixravelNativeAd.setCallToAction(nativeAdJson.getString(FIELD_CALL_TO_ACTION));
                    if (nativeAdJson.has(FIELD_STARS))
                        ixravelNativeAd.setStars((float) nativeAdJson.getDouble(FIELD_STARS));
                    if (nativeAdJson.has(FIELD_REFRESH_RATE))
                        ixravelNativeAd.setRefreshRate(nativeAdJson.getInt(FIELD_REFRESH_RATE));

                    ixravelNativeAd.setClickTracking(clickTracking.attr("href"));
                    ixravelNativeAd.setImpressionTracking(impressionTracking.attr("src"));

                } catch (Exception e) {
                    e.printStackTrace();
                    this.e = e;
                }

                return ixravelNativeAd;
            }

            @Override
            protected void onPostExecute(IxravelNativeAd ixravelNativeAd) {
                if (ixravelNativeAd != null)
                    listener.onAdLoaded(ixravelNativeAd);
                else
                    listener.onAdFailedToLoad(e);
            }
        }.execute();
    }
}
