package com.zalnorio.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnorio.browser.WebPageItem;

import java.util.ArrayList;

/**
 * Address-bar suggestions: one row per visited or bookmarked page with its title and URL, the
 * words of the typed pattern shown in bold.
 */
public class BrowserSearchSuggestionsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<WebPageItem> items;
    /**
     * Empty until setPattern, so rows show no bold.
     */
    private String[] terms = new String[0];

    public BrowserSearchSuggestionsAdapter(Context context, ArrayList<WebPageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setPattern(String pattern) {
        // " foo  bar " gives ["foo", "bar"]. A blank pattern gives [""], which highlight skips.
        terms = pattern.toLowerCase().trim().split("\\s+");
    }

    public ArrayList<WebPageItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<WebPageItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2,
                    parent, false);
        }
        WebPageItem item = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(highlight(item.getTitle(), terms));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(highlight(item.getUrl(), terms));
        return convertView;
    }

    /** The text with each of the terms in bold wherever it stands; the Files search uses it too. */
    static CharSequence highlight(String text, String[] terms) {
        if (text == null) {
            return "";
        }
        SpannableString s = new SpannableString(text);
        // Matching ignores case, since setPattern lower-cases the terms.
        String lower = text.toLowerCase();
        for (String term : terms) {
            // An empty term would be found at the same index forever and never end the loop.
            if (term.length() == 0) {
                continue;
            }
            // The search resumes after each match, so matches of one term never overlap: "aaa"
            // with "aa" bolds only the first two letters.
            for (int i = lower.indexOf(term); i != -1; i = lower.indexOf(term, i + term.length())) {
                s.setSpan(new StyleSpan(Typeface.BOLD), i, i + term.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }
}
