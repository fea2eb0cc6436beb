/*
 * Base list adapter that holds the file list and selection set shared with a files fragment, with
 * getView left to subclasses. The constructor derives the tree depth from the first file, a pixel
 * density scale, a 60 dp thumbnail size in pixels and a cache budget from the app's memory class.
 */
package com.zalnorio.views.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalnorio.DMApplication;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.ThumbnailsManager;
import com.zalnorio.views.AbstractFilesFragment;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Base class for FileManagerAdapters
 * 
 * This adapter just provides files container and selection container, 
 * as well as definition for getView().
 * 
 * By default, FileManagerAdapter expect that it is set with ArrayList&lt;FFile&gt; and HashSet&lt;FFile&gt;.
 * So all non-managed cases should be handled by child classes.
 *
 */
public class FileManagerAdapter extends BaseAdapter {
	
	public static final String TAG = FileManagerAdapter.class.getSimpleName();

	protected ThumbnailsManager tManager;
	protected LayoutInflater inflater;
	protected Context context;
	
	protected ArrayList<FFile> files;
	protected HashSet<FFile> selection;
	
	protected AbstractFilesFragment fragment;
	
	/**
	 * Subclasses raise this while setting a checkbox in code so their change listener ignores that
	 * change.
	 */
	protected boolean onCheckedChangeDontTriggerAction = false;
	
	/**
	 * Left at 0 when the list is null or empty.
	 */
	protected int depth;
	
	protected  int thumbSize;
	protected float density;

    // Find the maximum amount of memory that this application is assigned.
    protected int memClass;
    protected int cacheSize;
    
    protected DMApplication app;
    
    /**
     * Null until setListViewHeight is called.
     */
    protected Integer listViewHeight;
    
	public FileManagerAdapter(AbstractFilesFragment fragment, ArrayList<FFile> files, HashSet<FFile> selection) {
		this.files = files;
		this.selection = selection;
		// getActivity must be non-null here, so the fragment has to be attached when the adapter
		// is built.
		this.context = fragment.getActivity();
		if(files != null && files.size() > 0)
			depth = files.get(0).depth();
		
		tManager = new ThumbnailsManager(context);
		
		inflater = LayoutInflater.from(context);
		
		this.fragment = fragment;
		app = (DMApplication) context.getApplicationContext();
		
		// Converts dpi to a scale, so 320 dpi gives 2.0 and thumbSize becomes 120 px.
		density = DMApplication.getScreenDensity() / 160f;
		
		memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		
		// One eighth of the memory class in bytes, for example 64 MB gives 8,388,608.
		cacheSize =  1024 * 1024 * memClass / 8;
		
		thumbSize = (int)(60*density);
	}

	public Object getItem(int position) {
		return files.get(position);
	}
	
	public ArrayList<FFile> getItems() {
		return files;
	}
	
	public void setSelection (HashSet<FFile> selection) {
		this.selection = selection;
	}
	
	@Override
	public int getCount() {
		// Only this method copes with a null list; getItem and getItemId index it directly.
		return files != null ? files.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return files.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	public void setListViewHeight (int height) {
		listViewHeight = height;
	}
	
	public String getDurationString(int length) {
		// Turns seconds into minutes and seconds, so 125 gives " 2:05" and 3725 gives "62:05" with
		// no hour field.
		return String.format("%2d:%02d",  length/60, length%60);
	}

}
