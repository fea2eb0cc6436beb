package com.zalnorio.views.adapters;

import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.views.AbstractFilesFragment;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * List adapter for categories, folders and files other than songs: icon, name, the number of files
 * below a folder or the size of a file, and a selection checkbox.
 */
public class FileManagerListAdapter extends FileManagerAdapter {

	public FileManagerListAdapter(AbstractFilesFragment fragment, ArrayList<FFile> files, HashSet<FFile> selection) {
		super(fragment, files, selection);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FFile f = files.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.file_manager_list_item, parent, false);
			vh.icon = (ImageView) convertView.findViewById(R.id.file_item_icon);
			// Sized once, when the row is created; recycled rows keep their size.
			vh.icon.getLayoutParams().height = vh.icon.getLayoutParams().width = thumbSize;
			vh.name = (TextView) convertView.findViewById(R.id.file_item_name);
			vh.info = (TextView) convertView.findViewById(R.id.file_item_info);
			vh.check = (CheckBox) convertView.findViewById(R.id.file_item_select);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// ThumbnailsManager knows depths 1 to 3: categories, folders, files. Folders deeper down
		// take the folder look.
		Drawable icon = tManager.getFileThumb(f, f.isDirectory() ? Math.min(depth, 2) : 3);
		vh.icon.setImageDrawable(icon != null ? icon : tManager.getDefaultThumb(f.getType()));
		vh.name.setText(f.getName());
		if (f.isDirectory()) {
			// At category level the files are counted with rootCount; a folder uses count.
			int count = depth == 1 ? f.rootCount(false, true) : f.count(false);
			vh.info.setText(context.getResources().getQuantityString(R.plurals.file_manager_files_count, count, count));
		} else {
			vh.info.setText(Formatter.formatShortFileSize(context, f.length()));
		}

		// Locked files never show a checkbox, in line with the fragment refusing to select them.
		vh.check.setVisibility(fragment.isSelectionMode() && !f.isLocked() ? View.VISIBLE : View.GONE);
		// Set again on every bind, because a recycled row now shows a different file f.
		vh.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (onCheckedChangeDontTriggerAction) return;
				fragment.updateMultipleItemsSelection(f);
			}
		});
		// setChecked fires the listener. Without the flag, binding a recycled row would toggle the
		// file's selection.
		onCheckedChangeDontTriggerAction = true;
		vh.check.setChecked(selection.contains(f));
		onCheckedChangeDontTriggerAction = false;

		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView info;
		CheckBox check;
	}
}
