/*
 * Renders one audio file per list row, reusing inflated rows through a tag-stored ViewHolder. Each
 * bind fills title, album, artist and duration, shows either the stored thumbnail or default album
 * art, and syncs the row checkbox with the shared selection set while suppressing the change
 * listener.
 */
package com.zalnorio.views.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.views.AbstractFilesFragment;
import com.elrilor.graphics.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class FileManagerAudioListAdapter extends FileManagerAdapter {
	ImageLoader imageLoader;
	
	public FileManagerAudioListAdapter(AbstractFilesFragment fragment, ArrayList<FFile> files, HashSet<FFile> selection) {
		super(fragment, files, selection);
		imageLoader = new ImageLoader(context, ImageLoader.BitmapSource.LOCAL);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FFile f = files.get(position);
		ViewHolder vh = null;
		// A recycled row reuses its stored holder; only a fresh row inflates and looks up views.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.file_manager_audio_item, null);
			
			vh.title = (TextView)convertView.findViewById(R.id.title);
			vh.length = (TextView)convertView.findViewById(R.id.duration);
			vh.album = (TextView)convertView.findViewById(R.id.album);
			vh.artist = (TextView)convertView.findViewById(R.id.artist);
			vh.dash = (TextView)convertView.findViewById(R.id.dash);
			vh.icon = (ImageView)convertView.findViewById(R.id.cleaner_icon);
			// Forces the icon to a square of the base class's thumbnail size in pixels.
			vh.icon.getLayoutParams().height = vh.icon.getLayoutParams().width = thumbSize;
			
			vh.check = (CheckBox)convertView.findViewById(R.id.file_item_select);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		//Setting data at each update views
		
		vh.title.setText(f.getTitle() == null?f.getName():f.getTitle());
		// Missing album or artist shows as blank, and the dash separator appears only when both
		// are present.
		vh.album.setText(f.getAlbum() == null ? "" : f.getAlbum());
		vh.artist.setText(f.getArtist() == null ? "" : f.getArtist());
		vh.length.setText(getDurationString(f.getDuration()));
		vh.dash.setVisibility(f.getAlbum() == null || f.getArtist() == null ? View.GONE : View.VISIBLE);
		
		// The checkbox shows only in selection mode and never for locked files.
		vh.check.setVisibility(fragment.isSelectionMode() && !f.isLocked() ? View.VISIBLE : View.GONE);
		
		File thumb = new File(f.getThumbPath());
		// Default art is used when no thumbnail file exists at the stored path.
		if (!thumb.exists()) {
			vh.icon.setImageResource(R.drawable.audioplayer_default_album_art_list_item);
		} else {
			imageLoader.loadBitmap(f.getThumbPath(), vh.icon);
		}
		
		// The listener is replaced on every bind so it targets this row's file, and it is set
		// before setChecked, so without the flag the restore below would toggle the selection.
		vh.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (onCheckedChangeDontTriggerAction) return;
				fragment.updateMultipleItemsSelection(f);
			}
		});
		// Suppress the listener while restoring the checked state
		onCheckedChangeDontTriggerAction = true;
		
		// Checked state comes from the shared selection set, so it survives row recycling.
		boolean selected = selection.contains(f);
		vh.check.setChecked(selected);
		
		onCheckedChangeDontTriggerAction = false;
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView title;
		TextView length;
		TextView album;
		TextView artist;
		TextView dash;
		CheckBox check;
		RelativeLayout rowLayout;
		ImageView icon;
	}

}
