/*
 * Issues one blocking GET to a URL for its side effect, logging the response code and never
 * reading the body. The URL is logged only when IxravelNativeAdsLoader's static log level is
 * Log.VERBOSE. The ad model calls it from a background AsyncTask for tracking URLs.
 */
package com.ixravel.nativeads.util;

import android.util.Log;

import com.ixravel.nativeads.IxravelNativeAdsLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtils {

  private static final String TAG = "WebUtils";

  public static void doGetRequest(String targetUrl) {
    Log.d(TAG, "doGetRequest");
    if (IxravelNativeAdsLoader.getLogLevel() == Log.VERBOSE) {
      Log.d(TAG, "url = " + targetUrl);
    }
    InputStream is = null;
    URL url;
    HttpURLConnection conn;

    try {
      url = new URL(targetUrl);

      conn = (HttpURLConnection) url.openConnection();
      // Requests that stall past 20 s reading or 30 s connecting throw into the catch below.
      conn.setReadTimeout(20000 /* milliseconds */);
      conn.setConnectTimeout(30000 /* milliseconds */);
      conn.setRequestMethod("GET");
      conn.setDoInput(true);
      // Starts the query
      conn.connect();
      int response = conn.getResponseCode();
      Log.d(TAG, "The response is: " + response);
      is = conn.getInputStream();

      if (is == null) {
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Closes the stream on each path where it was obtained, including after an exception.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

}
