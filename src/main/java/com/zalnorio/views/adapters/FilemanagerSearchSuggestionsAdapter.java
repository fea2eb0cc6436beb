package com.zalnorio.views.adapters;

import android.content.Context;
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
		// A blank pattern gives [""], which highlight skips.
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
		// The file's id, not the position.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		FFile f = items.get(position);
		String details;
		if (f.getArtist() != null || f.getAlbum() != null) {
			// Artist alone gives "Artist", album alone "Album", both "Artist - Album".
			details = f.getArtist() == null ? f.getAlbum() : f.getAlbum() == null ? f.getArtist() : f.getArtist() + " - " + f.getAlbum();
		} else {
			// Files with neither artist nor album show their folder, or nothing when there is
			// none.
			FFile folder = f.getParent();
			details = folder == null ? "" : folder.toString();
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(BrowserSearchSuggestionsAdapter.highlight(f.getTitle() != null ? f.getTitle() : f.getName(), words));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(BrowserSearchSuggestionsAdapter.highlight(details, words));
		return convertView;
	}
}
