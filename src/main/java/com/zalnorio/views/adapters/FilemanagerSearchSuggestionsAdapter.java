package com.zalnorio.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnorio.filemanager.FFile;

import java.util.ArrayList;

/**
 * Search hits of the Files screen: the file's title or name, and below it the artist and album or
 * else the folder that holds it, with the searched words in bold.
 */
public class FilemanagerSearchSuggestionsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FFile> items;
	private String[] words = new String[0];

	public FilemanagerSearchSuggestionsAdapter(Context context, ArrayList<FFile> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(ArrayList<FFile> items) {
		this.items = items;
	}

	public void setPattern(String pattern) {
		words = pattern.trim().toLowerCase().split("\\s+");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FFile getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		FFile f = items.get(position);
		String details;
		if (f.getArtist() != null || f.getAlbum() != null) {
			details = f.getArtist() == null ? f.getAlbum() : f.getAlbum() == null ? f.getArtist() : f.getArtist() + " - " + f.getAlbum();
		} else {
			FFile folder = f.getParent();
			details = folder == null ? "" : folder.toString();
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(highlight(f.getTitle() != null ? f.getTitle() : f.getName()));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(highlight(details));
		return convertView;
	}

	private CharSequence highlight(String text) {
		SpannableString span = new SpannableString(text);
		String lower = text.toLowerCase();
		for (String word : words) {
			if (word.length() == 0) continue;
			for (int i = lower.indexOf(word); i >= 0; i = lower.indexOf(word, i + word.length()))
				span.setSpan(new StyleSpan(Typeface.BOLD), i, i + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
