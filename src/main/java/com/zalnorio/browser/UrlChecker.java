package com.zalnorio.browser;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnorio.R;
import com.zalnorio.utils.GTMUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.validator.UrlValidator;

public class UrlChecker {

	private String finalUrl;
	private String searchUrl  = "http://www.google.com/search?q=%s";
	public static final boolean ENABLED = true;
	private String requestedUrl;
	boolean search;

	public UrlChecker(String requestedUrl) {
		this.requestedUrl = requestedUrl;
		search = false;
		computeFinalUrl();
	}

	public UrlChecker(Context context, String requestedUrl) {

		// Index 0 is the default engine. The saved index is a position in the whole engine array;
		// an index past its end is reset to 0 and saved.
		int currentSearchEngineIndex = context.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE).getInt("search_engine_name", 0);
			if (!GTMUtils.getBooleanValueFromKey("Mirmay_SearchEngine_isActive") && currentSearchEngineIndex > 5) {
				currentSearchEngineIndex = 0;
				SharedPreferences sharedPref = context.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("search_engine_name", currentSearchEngineIndex);
				editor.commit();
			}
		CharSequence[] items = context.getResources().getTextArray(R.array.search_engines_url);
		ArrayList<String> arrayItems = new ArrayList<String>();

		for (int i =0 ;i < items.length;i++)
			arrayItems.add((String) items[i]);

        try {
            if (GTMUtils.existValueForKey("Mirmay_SearchEngine_isActive")) {
                // When the flag is false or missing, the first entry of the engine array is left
                // out, and the saved index is moved back by one to name the same engine (the
                // left-out engine falls back to the first one listed).
                if (!GTMUtils.getBooleanValueFromKey("Mirmay_SearchEngine_isActive"))  {
                    arrayItems.clear();
                    for (int i = 1; i < items.length; i++) {
                        arrayItems.add((String) items[i]);
                    }
                }
            } else {
                arrayItems.clear();
                for (int i = 1; i < items.length; i++) {
                    arrayItems.add((String) items[i]);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

		final CharSequence[] finalItems =  arrayItems.toArray(new CharSequence[arrayItems.size()]);
		searchUrl = (String) finalItems[Math.max(0, currentSearchEngineIndex - (items.length - finalItems.length))];
		this.requestedUrl = requestedUrl;
		search = false;
		computeFinalUrl();
	}

    public String getWebSiteAdress(){
        String address = finalUrl.substring(finalUrl.indexOf("://") + "://".length());
        if(address.indexOf("/") >0)
            address = address.substring(0, address.indexOf("/"));
        return address;
    }
	public boolean isSearch() {
		return search;
	}

	private void computeFinalUrl() {
		finalUrl = requestedUrl;
		if (!requestedUrl.startsWith("http://")
				&& !requestedUrl.startsWith("https://")
				&& !requestedUrl.startsWith("ftp://")) {
			finalUrl = "http://" + requestedUrl;
		}
		final UrlValidator urlValidator = new UrlValidator();
		if (!urlValidator.isValid(finalUrl)) {
			// searchUrl must contain exactly one %s. The input is inserted URL-encoded.
			try {
				finalUrl = String.format(searchUrl, URLEncoder.encode(requestedUrl, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			search = true;
		}
	}

	public String getValidOrSearchUrl() {
		return finalUrl;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}
}
