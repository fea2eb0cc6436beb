/*
 * Models files and folders as rows of one SQLite table: a folder is a row whose DIRECTORY column
 * is NULL, and a file's data lives on disk at path/uid with an optional JPEG thumbnail at path/uid
 * plus "t". The nested Manager singleton opens the database through DBHelper, loads the root row
 * and tracks the current folder. Most FFile methods read Manager.dbHelper or Manager.instance, so
 * a Manager must exist before they run; create() makes one itself. Two static arrays cache, per
 * type slot, counts of files below an item; create, deleteFromDisk and setProtected keep them in
 * step once rootCount has loaded them.
 */
package com.zalnorio.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

	// Main Structure Defintition:
	public class FFile implements Serializable {
	    	/**
	    	 * Broadcast action that create() sends after each new row has been written.
	    	 */
	    	public static final String ACTION_NEW_FILE = "new_file";
	    	public static final String ACTION_FILE_UPDATED = "file_updated";
	    	
	    	
	    	/**
	    	 * Tag for the Log.d call that prints each schema statement in DBHelper.onCreate.
	    	 */
	    	private  static final String TAG = FFile.class.getSimpleName();
	    	/**
	    	 * Appended to the uid in getThumbPath, so a file with uid 42 under path P has its data
	    	 * at P/42 and its thumbnail at P/42t.
	    	 */
	    	private static final String THUMB_SUFFIX = "t";
	    	/**
	    	 * Id that Manager loads as the root and that isRoot and depth compare against; the
	    	 * root row inserted in DBHelper.onCreate is expected to receive it.
	    	 */
	    	private  static int rootId = 1;
	    	
	    	/**
	    	 * One or more letters, digits, underscores or whitespace characters; "My_file 2"
	    	 * matches, "a-b" does not. isValidName adds further checks.
	    	 */
	    	public static final String FILE_NAME_REGEX = "^[A-Za-z0-9_\\s]+$";
	    	/**
	    	 * The constant's name is appended directly after the sort column in the ORDER BY that
	    	 * ls builds.
	    	 */
	    	public enum Sort {
	    	    ASC, DESC
	    	}
	    	private int uid; //id
	    	/**
	    	 * Id of the containing folder; getParent treats 0 as the root.
	    	 */
	    	private Integer parent; //parentID
	    	private String name; //name
	    	/**
	    	 * Set on load from whether DIRECTORY is NULL; create writes the disk path into that
	    	 * column only for non-folders, so the one column both holds the path and marks the
	    	 * kind.
	    	 */
	    	private boolean directory; //('directory' column NULL) -> then this is a folder
	    	/**
	    	 * Folder on disk that holds the data file and thumbnail; both file names come from
	    	 * uid, not from name.
	    	 */
	    	private String path; //the location of the file on disk
	    	private String mime; //mime-type
	    	/**
	    	 * Its value() picks the slot in the two count arrays; create and deleteFromDisk read
	    	 * it for every non-folder.
	    	 */
	    	private FFileType type; //file type
	    	/**
	    	 * A locked item refuses rename, move, delete, setProtected and the metadata setters;
	    	 * only setLocked ignores it.
	    	 */
	    	private boolean lockedFile;
	    	/**
	    	 * Protected rows are hidden from listings unless private files are requested, and left
	    	 * out of the public counts.
	    	 */
	    	private boolean protectedFile;
	    	/**
	    	 * Loaded as 0 when the column is NULL; changed only through setWeight.
	    	 */
	    	private Integer weight;
	    	/**
	    	 * Held only in memory: create writes it to disk, and the cursor constructors never
	    	 * load it.
	    	 */
	    	private Bitmap thumbnail;
	    	/**
	    	 * Stored in the LENGTH column and written through setLength.
	    	 */
	    	private int duration;
	    	private String artist;
	    	private String album;
	    	private String title;

	    	/**
	    	 * Shared by all instances; create uses it for the broadcast and falls back to the
	    	 * Manager's context when it is null.
	    	 */
	    	private static Context context;
	    	/**
	    	 * Shared root, assigned by DBHelper.onCreate and again by the Manager constructor;
	    	 * used as the default parent in the constructor and returned by getParent for parent
	    	 * 0.
	    	 */
	    	private static FFile root;
	    	/**
	    	 * Five slots indexed by FFileType.value(); -1 means rootCount has not filled the slot
	    	 * yet. The private count includes protected files, the public one excludes them.
	    	 */
	    	private static int[] privateModeCounts = {-1, -1, -1, -1, -1};
	    	private static int[] publicModeCounts = {-1, -1, -1, -1, -1};

	    	public FFile() {}

	    	//this is for when we make a new file from scratch (downloads, creates, etc)
	    	//if this is NULL, we assign the id of root to it
	    	public FFile(Integer parent, String name, String path, boolean directory, Bitmap thumbnail, String mime, FFileType type) {
	    		// A null parent becomes the root's uid once the root is loaded; while
	    		// DBHelper.onCreate builds the root itself, FFile.root may still be null, so the
	    		// parent stays null and the row gets a NULL parent. uid stays 0 until create
	    		// assigns it.
	    		if(parent==null){
	    			if(root==null)
	    				parent = null;
	    			else
	    	    		parent = root.uid;
	    		}
	    		this.parent = parent;
	    		this.name = name;
	    		this.directory = directory;
	    		this.path = path;
	    		this.mime = mime;
	    		this.lockedFile = false;
	    		this.protectedFile = false;
	    		this.thumbnail = thumbnail;
	    		this.type = type;
	    		// I assume path won't be changed anymore
	    	}
	    	
	    	/**
	    	 * The thumbnail Bitmap reference is shared between the two objects, not copied.
	    	 */
	    	public FFile(FFile f) {
	    		this.uid = f.uid; //id
		    	this.parent = f.parent;
		    	this.name = f.name;
		    	this.directory = f.directory;
		    	this.mime = f.mime;
		    	this.duration = f.duration;
		    	this.lockedFile = f.lockedFile;
		    	this.protectedFile = f.protectedFile;
		    	this.thumbnail = f.thumbnail;
		    	this.path = f.path;
		    	this.type = f.type;
		    	this.title = f.title;
		    	this.album = f.album;
		    	this.artist = f.artist;
	    	}
	    	
	    	/**
	    	 * Needed before the first create() when no Manager exists yet, because create passes
	    	 * this context to Manager.getInstance.
	    	 */
	    	static public void setContext (Context context) {
	    		FFile.context = context;
	    	}
	    	
	    	//----------------------------CREATE----------------------------------------
	    	public FFile create () {
	    		System.out.println(Manager.dbHelper);
	    		// Makes sure the Manager and its dbHelper exist; on the very first call this opens
	    		// the database and loads the root.
	    		Manager.getInstance(context);
	    		SQLiteDatabase db = Manager.dbHelper.getWritableDatabase();
	    		// The row is inserted first because the thumbnail path is built from the uid that
	    		// the insert assigns.
	    		this.create(db);
	    		//Store thumbnail
    			if(this.thumbnail!=null)
					this.saveThumb();
    			// Falls back to the context the Manager was built with, so the broadcast can still
    			// be sent.
    			if (FFile.context == null)
    				FFile.context = Manager.instance.getContext();
    			
    			if (FFile.context != null)
    				FFile.context.sendBroadcast(new Intent(ACTION_NEW_FILE));
    			
    			// Folders are not counted. A count is only bumped once it has been loaded, since
    			// -1 marks a count that rootCount has not computed yet.
    			if(!this.isDirectory()) {
    				// A non-folder needs a non-null type here, because type.value() selects the
    				// count slot.
    				if(publicModeCounts[this.type.value()] != -1)
    					publicModeCounts[this.type.value()]++;
    				if(privateModeCounts[this.type.value()] != -1)
    					privateModeCounts[this.type.value()]++;
    			}
	    		return this;
	    	}
	    	
	    	/**
	    	 * Inserts this item using the given database and stores the new row id in uid;
	    	 * SQLiteDatabase.insert returns -1 on failure, which then becomes the uid.
	    	 */
	    	public FFile create (SQLiteDatabase db) {
		    	ContentValues v = new ContentValues();
		    	v.put(FFileDB.NAME.toString(), this.name);
		    	if(this.type!=null)
		    		v.put(FFileDB.TYPE.toString(), this.type.value());
		    	
		    	// Folders get no DIRECTORY value; the NULL left there is what later reads back as
		    	// directory.
		    	if(!this.directory)
		            v.put(FFileDB.DIRECTORY.toString(), this.path); 
		    	
			    // A null parent is stored as SQL NULL.
			    v.put(FFileDB.PARENT_ID.toString(), this.parent); 
			    
			    // ContentValues stores these booleans as 1 or 0, which the cursor constructors
			    // read back with a greater-than-zero test.
			    v.put(FFileDB.PROTECTED.toString(), this.protectedFile); 
			    v.put(FFileDB.LOCKED.toString(), this.lockedFile); 
			    
			    if(this.type!=null)
			    	v.put(FFileDB.TYPE.toString(), this.type.value());  
			    
			    if(this.mime!=null)
			    	v.put(FFileDB.MIME.toString(), this.mime);

	    		//Store DB entry
	    		this.uid = (int)db.insert(FFileDB.F_TABLE.toString(), null, v);
	
	    		return this;
	    	}

	    	

	/*PRIVATE*/
	    	private FFile(Cursor c){
	    		// direct creation from SQL cursor
	    		this.uid = c.getInt(c.getColumnIndex(FFileDB._ID.toString()));
	         	// Reads the row at the cursor's current position without moving the cursor;
	         	// callers position it first.
	         	this.parent = c.getInt(c.getColumnIndex(FFileDB.PARENT_ID.toString()));
	         	this.name = c.getString(c.getColumnIndex(FFileDB.NAME.toString()));
	         	this.path = c.getString(c.getColumnIndex(FFileDB.DIRECTORY.toString()));
	         	// NULL weight and NULL length both load as 0.
	         	this.weight = c.isNull(c.getColumnIndex(FFileDB.WEIGHT.toString())) ? 0 : c.getInt(c.getColumnIndex(FFileDB.WEIGHT.toString()));
	         	this.artist = c.getString(c.getColumnIndex(FFileDB.ARTIST.toString()));
	         	this.album = c.getString(c.getColumnIndex(FFileDB.ALBUM.toString()));
	         	this.title = c.getString(c.getColumnIndex(FFileDB.TITLE.toString()));
	         	this.duration = c.isNull(c.getColumnIndex(FFileDB.LENGTH.toString())) ? 0 : c.getInt(c.getColumnIndex(FFileDB.LENGTH.toString()));
	         	// True when the row has no DIRECTORY value; for such rows path is null as well.
	         	this.directory = c.isNull(c.getColumnIndex(FFileDB.DIRECTORY.toString()));
	         	
	         	this.type = FFileType.get(c.getInt(c.getColumnIndex(FFileDB.TYPE.toString())));
	         	this.mime = c.getString(c.getColumnIndex(FFileDB.MIME.toString()));

	         	// Any positive stored value counts as set.
	         	this.lockedFile = (c.getInt(c.getColumnIndex(FFileDB.LOCKED.toString()))>0) ? true : false;
	         	this.protectedFile = (c.getInt(c.getColumnIndex(FFileDB.PROTECTED.toString()))>0) ? true : false;
	    	}
	    	/*
	    	 * Gets the file provided the ID of the file
	    	 */
	    	private FFile(int uid){
	    		// Loads a row by id; moveToFirst assumes the row exists. Only the Manager
	    		// constructor uses this, to load the root.
	    		SQLiteDatabase db = Manager.dbHelper.getReadableDatabase();
	    			    					
	    			String where = FFileDB._ID.toString() + "=" + uid;
	    			String orderBy = null;
	          		Cursor c = db.query(FFileDB.F_TABLE.toString(), null, where, null, null, null, orderBy);
	          		c.moveToFirst();
	          		
		    		this.uid = c.getInt(c.getColumnIndex(FFileDB._ID.toString()));
		         	this.parent = c.getInt(c.getColumnIndex(FFileDB.PARENT_ID.toString()));
		         	this.name = c.getString(c.getColumnIndex(FFileDB.NAME.toString()));
		         	this.path = c.getString(c.getColumnIndex(FFileDB.DIRECTORY.toString()));
		         	this.weight = c.isNull(c.getColumnIndex(FFileDB.WEIGHT.toString())) ? 0 : c.getInt(c.getColumnIndex(FFileDB.WEIGHT.toString()));
		         	this.artist = c.getString(c.getColumnIndex(FFileDB.ARTIST.toString()));
		         	this.title = c.getString(c.getColumnIndex(FFileDB.TITLE.toString()));
		         	this.album = c.getString(c.getColumnIndex(FFileDB.ALBUM.toString()));
		         	this.duration = c.isNull(c.getColumnIndex(FFileDB.LENGTH.toString())) ? 0 : c.getInt(c.getColumnIndex(FFileDB.LENGTH.toString()));
		         	this.directory = c.isNull(c.getColumnIndex(FFileDB.DIRECTORY.toString()));
		         	
		         	this.type = FFileType.get(c.getInt(c.getColumnIndex(FFileDB.TYPE.toString())));
		         	this.mime = c.getString(c.getColumnIndex(FFileDB.MIME.toString()));

		         	this.lockedFile = (c.getInt(c.getColumnIndex(FFileDB.LOCKED.toString()))>0) ? true : false;
		         	this.protectedFile = (c.getInt(c.getColumnIndex(FFileDB.PROTECTED.toString()))>0) ? true : false;
		         	c.close();
		         	// Closes the shared database; a later getReadableDatabase or
		         	// getWritableDatabase call on the helper opens it again.
		         	db.close();
	    	}

	    	// Get the children of the current Folder        	   
	   	   	   public ArrayList<FFile> ls(boolean includePrivateFiles){
	   	   		 // These overloads default to name order, ascending, and to making this folder the
	   	   		 // Manager's current one.
	   	   		 return this.ls(includePrivateFiles, FFileDB.NAME, Sort.ASC, true);
	   	   	   }
	   	   	   
	   	   	   public ArrayList<FFile> ls(boolean includePrivateFiles, boolean updateCursor){
	  	   		 return this.ls(includePrivateFiles, FFileDB.NAME, Sort.ASC, updateCursor);

	   	   	   }
	
	   	   	   public ArrayList<FFile> ls(boolean includePrivateFiles, FFileDB sortKey, Sort sortOrder){
	   	   		 return this.ls(includePrivateFiles, sortKey, sortOrder, true);
	   	   	   }

	   	   	   public ArrayList<FFile> ls(boolean includePrivateFiles, FFileDB sortKey, Sort sortOrder, boolean updateCursor){
	   	   		   // Only with updateCursor does listing also move the Manager's current folder to
	   	   		   // this item.
	   	   		   if(updateCursor)
	   	   			   Manager.instance.current = this;
	   	   		   Integer parent = this.uid;   	   		  
	   	   		   	   
		    		String where = FFileDB.PARENT_ID.toString() + "=" + parent;
		    		// The sort column's name followed by ASC or DESC.
		    		String orderBy = sortKey.toString() + " " + sortOrder.toString();
		    		SQLiteDatabase db = Manager.dbHelper.getReadableDatabase();
		    		
	         		Cursor c = db.query(FFileDB.F_TABLE.toString(), null, where, null, null, null, orderBy);
	         		// A folder with no child rows gives null, not an empty list; a folder whose
	         		// children are all protected gives an empty list when private files are
	         		// excluded.
	         		ArrayList<FFile> list = (c.getCount()==0) ? null: getFilesInList(c, includePrivateFiles);
	         		c.close();
	         		return list;
	   	   	   }
	   	   	   
	   	   	/**
	   	   	 * Returns the first child in ascending name order that may be shown, or null when none
	   	   	 * qualifies.
	   	   	 */
	   	   	public FFile getFirstFile(boolean includePrivateFiles, boolean updateCursor){
	   	   		if(updateCursor)
		   	   		Manager.instance.current = this;
	   	   		Integer parent = this.uid;   	   		  
	   	   		   	   
	    		String where = FFileDB.PARENT_ID.toString() + "=" + parent;
	    		String orderBy = FFileDB.NAME.toString() + " " + Sort.ASC.toString();
	    		SQLiteDatabase db = Manager.dbHelper.getReadableDatabase();
	    		
         		Cursor c = db.query(FFileDB.F_TABLE.toString(), null, where, null, null, null, orderBy);
         		FFile first = null;
         		if(c.getCount() > 0) {
         			c.moveToFirst();
         			// Protected rows are passed over unless private files are included, so the
         			// first visible child by name is taken.
         			while(!c.isAfterLast()) {
         				FFile ftemp = new FFile(c);
         				if (!ftemp.isProtected() || includePrivateFiles) {
         					first = ftemp;
         					break;
         				}
         				c.moveToNext();
         			}
         		}
         		c.close();
         		return first;
	   	   	 }


	   	   	 /**
	   	   	  * With init set, both counts for this item's type are loaded once from the database;
	   	   	  * the private-mode count, which includes protected files, or the public one is returned.
	   	   	  */
	   	   	 public int rootCount(boolean privateMode, boolean init) {
	   	   		 // count() counts every non-folder below this item whatever its type, but stores
	   	   		 // the result in this item's type slot. A slot fills only once, so a later call
	   	   		 // for another item of the same type returns the cached number.
	   	   		 if (init) {
	   	   			if(privateModeCounts[this.getType().value()] == -1)
	   	   				privateModeCounts[this.getType().value()] = count(true);
	   	   			if(publicModeCounts[this.getType().value()] == -1)
	   	   				publicModeCounts[this.getType().value()] = count(false);
	   	   		 }
	   	   		 
	   	   		 // Without init, and before any init call for this type, this returns -1.
	   	   		 return privateMode ? privateModeCounts[this.getType().value()] : publicModeCounts[this.getType().value()];
	   	   	 }
	   	   	 
	   	     /**
	   	      * With root 1 holding folder 5 and protected folder 6, and files (2 public and 1
	   	      * protected) in 5 plus 3 in 6: private mode walks {1,5,6} and counts 6; public mode
	   	      * walks {1,5} and counts the 2 unprotected files.
	   	      */
	   	     public int count(boolean privateMode) {
	   	    	return getCount(getDirectories(this.uid, privateMode), privateMode);
	   	    }
	   	     
	   	  /**
	   	   * Returns the ids of the direct subfolders of id; in public mode protected folders are
	   	   * left out, so getDirectories never enters their subtrees.
	   	   */
	   	  public Set<Integer> getChildDirectories(int id, boolean privateMode) {
   	    	Set<Integer> dirs = new HashSet<Integer>();
	    	String where = FFileDB.PARENT_ID.toString() + "=" + id + " AND " + FFileDB.DIRECTORY.toString() + " IS NULL";
	    	if(!privateMode)
	    		where = FFileDB.PARENT_ID.toString() + "=" + id + " AND " + FFileDB.DIRECTORY.toString() + " IS NULL AND "+FFileDB.PROTECTED + " = 0";
			
	    	SQLiteDatabase db = Manager.dbHelper.getReadableDatabase();
	    		
	    	Cursor c = db.query(FFileDB.F_TABLE.toString(), new String[] {FFileDB._ID.toString()}, where, null, null, null, null);
	    	// On an empty result isAfterLast is already true, so the loop is skipped and an empty
	    	// set is returned.
	    	c.moveToFirst();
	    	while(!c.isAfterLast()) {
	    		dirs.add(c.getInt(c.getColumnIndex(FFileDB._ID.toString())));
	    		c.moveToNext();
	    	}
	    	c.close();
	    	return dirs;           	   		 
   	    }
	   	  
	   	 /**
	   	  * Same as above but includes protected folders; delete and setProtected use it through
	   	  * getDirectories(int).
	   	  */
	   	 public Set<Integer> getChildDirectories(int id) {
	    	Set<Integer> dirs = new HashSet<Integer>();
	    	String where = FFileDB.PARENT_ID.toString() + "=" + id + " AND " + FFileDB.DIRECTORY.toString() + " IS NULL";
			
	    	SQLiteDatabase db = Manager.dbHelper.getReadableDatabase();
	    		
	    	Cursor c = db.query(FFileDB.F_TABLE.toString(), new String[] {FFileDB._ID.toString()}, where, null, null, null, null);
	    	c.moveToFirst();
	    	while(!c.isAfterLast()) {
	    		dirs.add(c.getInt(c.getColumnIndex(FFileDB._ID.toString())));
	    		c.moveToNext();
	    	}
	    	c.close();
	    	return dirs;           	   		 
    	 }
	      	     
	   	// collects id and every directory below it
	   	public Set<Integer> getDirectories(int id, boolean privateMode) {
	   		// returnSet always starts with id itself, so the result is never empty.
	   		Set<Integer> currentSet = new HashSet<Integer>();
	   		Set<Integer> returnSet = new HashSet<Integer>();
	   		currentSet.add(id);
	   		returnSet.add(id);
	   		while (!currentSet.isEmpty()) {
	   			Iterator<Integer> iterator = currentSet.iterator();
	   			// Takes any pending folder, removes it and queries its children; order does not
	   			// matter because only the final set is returned.
	   			Integer next = iterator.next();
	   			iterator.remove();
	   			Set<Integer> temp = new HashSet<Integer>();
	   			temp.addAll(getChildDirectories(next, privateMode));
	   			// Dropping ids already collected means each folder is queried once, so rows whose
	   			// parent links loop back do not make this spin forever. Example: 1 has {5,6} and 5
	   			// has {7}, giving {1,5,6,7} after four queries.
	   			temp.removeAll(returnSet);
	   			if(temp.size() != 0) {
	   				currentSet.addAll(temp);
	   				returnSet.addAll(temp);
	   			}
	   		}
	   		return returnSet;
	   	}
	   	
	   	/**
	   	 * Same walk as above but through every subfolder, protected or not.
	   	 */
	   	public Set<Integer> getDirectories(int id) {
	   		Set<Integer> currentSet = new HashSet<Integer>();
	   		Set<Integer> returnSet = new HashSet<Integer>();
	   		currentSet.add(id);
	   		returnSet.add(id);
	   		while (!currentSet.isEmpty()) {
	   			Iterator<Integer> iterator = currentSet.iterator();
	   			Integer next = iterator.next();
	   			iterator.remove();
	   			Set<Integer> temp = new HashSet<Integer>();
	   			temp.addAll(getChildDirectories(next));
	   			temp.removeAll(returnSet);
	   			if(temp.size() != 0) {
	   				currentSet.addAll(temp);
	   				returnSet.addAll(temp);
	   			}
	   		}
	   		return returnSet;
	   	}
	   	
	   	private int getCount(Set<Integer> dir, boolean privateMode) {
	   		
	   		// Set.toString gives "[1, 5, 6]", which becomes "(1, 5, 6)" for the IN clause; the set
	   		// from getDirectories always holds at least one id.
	   		String parentDirs = dir.toString();
	   		parentDirs = parentDirs.replace("[", "(");
	   		parentDirs = parentDirs.replace("]", ")");
	   		// Counts rows that are files (DIRECTORY not NULL) directly inside any collected
	   		// folder; public mode also drops protected files.
	   		String where = FFileDB.PARENT_ID.toString() + " IN " + 
	   				parentDirs + " AND " 
	   				+ FFileDB.DIRECTORY.toString() + " IS NOT NULL AND "
	   				+ FFileDB.PROTECTED.toString() + "= 0";
	   		if(privateMode)
	   			where = FFileDB.PARENT_ID.toString() + " IN " + 
	   				parentDirs + " AND " 
	   				+ FFileDB.DIRECTORY.toString() + " IS NOT NULL";
	   		
			SQLiteDatabase db = Manager.dbHelper.getReadableDatabase();
			Cursor c = db.query(FFileDB.F_TABLE.toString(), new String[] {FFileDB._ID.toString()}, where, null, null, null, null);
			int count = c.getCount();
	    	c.close();
			return count;
	   	}
	   	

    	 /**
    	  * First reads every row whose id is in dir or whose parent is in dir, protected ones
    	  * included, then deletes only the rows whose id is in dir, that is the folders. File rows
    	  * stay for the caller to remove with deleteFromDb.
    	  */
    	 public ArrayList<FFile> deleteAllItems(Set<Integer> dir) {
    		 boolean ok = true;
    		 
    		 String parentDirs = dir.toString();
    		 parentDirs = parentDirs.replace("[", "(");
    		 parentDirs = parentDirs.replace("]", ")");
			 String where = FFileDB.PARENT_ID.toString()
							+ " IN " + parentDirs + " OR "
							+ FFileDB._ID.toString()
							+ " IN " + parentDirs;
			 
			 SQLiteDatabase db = Manager.dbHelper.getReadableDatabase();
			    	
	 		 Cursor c = db.query(FFileDB.F_TABLE.toString(), null, where, null, null, null, null);
	 		ArrayList<FFile> removed;
	 		if(c.getCount() == 0)
	 				removed = null;
	 		else
	 			removed = getFilesInList(c, true);
			String whereClause = FFileDB._ID.toString()
					 			+ " IN " + parentDirs;
			if (db.delete(FFileDB.F_TABLE.toString(),
					whereClause,
					null) <= 0)
			 ok = false; 
			// Null both when nothing matched and when no folder row was removed.
			if(!ok)
				removed = null;
			return removed;
  	   }
	   
	   	   /**
	   	    * Folders report 0; for files java.io.File.length gives the size at path/uid, or 0 when
	   	    * nothing is there.
	   	    */
	   	   public long length() {
   			long length = 0;
   			  if(this.isDirectory()) 
   				  length = 0; //"FOLDER";
   			  else{
   				File file = new File(this.getFullPath());
   				length = file.length();
   			  }   			  
   			return length;
   	   }
	   	 /**
	   	  * Always starts from the first row whatever the cursor's position; the list is sized for
	   	  * every row but holds only those that pass the protected filter.
	   	  */
	   	 private ArrayList<FFile> getFilesInList(Cursor c, boolean includePrivateFiles) {
	      		ArrayList<FFile> files = new ArrayList<FFile>(c.getCount());
	      		 	c.moveToFirst();
				     while (!c.isAfterLast()) {
				     	FFile f = new FFile(c);
				     	if(!f.isProtected() || includePrivateFiles)
				     		files.add(f);
				     	c.moveToNext();
				     }
				     return files;
	   	 }
	   	   
//--------------------------------------------------------------------------------------------------------      
	   	     
	    	public boolean renameTo(String newName) {
	    		// check valid name
	    		if(!isValidName(newName) || this.isLocked())
	    			return false;
	    		// Only the NAME column changes; the data file is named by uid, so nothing on disk
	    		// is renamed. True only when exactly one row was updated.
	    		SQLiteDatabase db = Manager.dbHelper.getWritableDatabase();
	    		String where = FFileDB._ID.toString() + "=" + this.uid;
	    		ContentValues v = new ContentValues();
	    		v.put(FFileDB.NAME.toString(), newName);
	    		if (db.update(FFileDB.F_TABLE.toString(), v, where, null) != 1)
	    			return false;
	    		else return true;
	    	}
	    	
	    	/**
	    	 * "ab" is valid; " ab", "a" and "a-b" are not.
	    	 */
	    	public static boolean isValidName(String filename){
	    		// a filename is valid if
	    		// 1. it matches a-z, A-Z, 0-9, _ and space 
	    		// 2. it doesn't start or end with a space
	    		// 3. it's two characters or more
	    		return ((filename.matches(FILE_NAME_REGEX)) && !(filename.toLowerCase().startsWith(" ") || filename.toLowerCase().endsWith(" ")) && filename.length() >= 2);
	    	}
	    	
	    	/**
	    	 * Only a folder can hold a new folder, and no child of any kind may already have that
	    	 * name. The new folder inherits this folder's type, has a null path and goes through
	    	 * create(), so the broadcast is sent but no count changes.
	    	 */
	    	public FFile mkdir(String name) {
	    		if(!this.isDirectory() || this.contains(name))
	    			return null;
	        	return new FFile(this.uid, name, null, true, null, null, this.type).create();
	    	}
	    	
	    	public boolean contains(String name) {
	    		boolean found = false;
	    		if(this.isDirectory())
	    		{
					SQLiteDatabase db = Manager.dbHelper.getReadableDatabase();
    					// The name is passed as a bound argument, while the uid is formatted in
    					// with %d; protected children are matched too.
    					String where = String.format("%s = ? AND %s = %d", FFileDB.NAME, FFileDB.PARENT_ID, this.uid);
    					Cursor c = db.query(FFileDB.F_TABLE.toString(), null, where, new String[] {name}, null, null, null);
    					if(c.getCount() != 0)
    						found = true;
    					c.close();
	    		}
    			return found;
	    	}
	    	
	    	/**
	    	 * Moves this item into the given folder by changing only its parent id; nothing on
	    	 * disk moves because the path is kept.
	    	 */
	    	public boolean move(FFile file){
	    		boolean moved = false;
	    		if(!file.isDirectory() || this.isLocked())
	    			return false;
	    		// An item moved into a protected folder becomes protected itself, through
	    		// setProtected, which also adjusts the counts; moving out of a protected folder
	    		// leaves the flag as it is.
	    		if(file.isProtected() && !this.isProtected()) {
	    			this.setProtected(true);
	    		}
	    			SQLiteDatabase db = Manager.dbHelper.getWritableDatabase();
	    			String where = FFileDB._ID.toString() + "=" + this.uid;
	    			ContentValues v = new ContentValues();
		    		v.put(FFileDB.PARENT_ID.toString(), file.uid);
		    		if (db.update(FFileDB.F_TABLE.toString(), v, where, null) != 1)
		    			moved = false;
		    		else moved = true;
	    		
	    		return moved;
	    	}
	    	
	    	/**
	    	 * Locked items are never deleted. A folder's subtree is read and its folders' rows
	    	 * removed first, then each file in it is deleted from the table and from disk together
	    	 * with its thumbnail. If any file fails,
	    	 * the method returns false at once and the current folder is left inside the deleted
	    	 * folder. A single file is deleted only from disk after its row has gone.
	    	 */
	    	public boolean delete() {
	    		boolean result = false;
	    		if(this.isLocked()) {
	    			return result;
	    		}
	    		// The folder to make current again once the subtree is gone.
	    		FFile currentAfterDelete = this.getParent();
	    		if(this.isDirectory()) {
	    			// Makes the folder being deleted the current one while its contents are
	    			// removed.
	    			Manager.instance.cd(this);
					// getDirectories(int) includes protected subfolders, so the whole subtree is
					// removed whatever its privacy.
					ArrayList<FFile> files = deleteAllItems(getDirectories(this.uid));
					if(files != null) {
						for (FFile f : files) {
							// Folder rows were already removed by deleteAllItems and have nothing
							// on disk.
							if(f.isDirectory())
								continue;
							// The file's row (which deleteAllItems leaves), the data file and the
							// thumbnail must all be removed for this step to count as success;
							// because of short-circuit evaluation a step is not attempted when
							// the one before it fails.
							if(!(f.deleteFromDb() && f.deleteFromDisk() && f.deleteThumb())) {
								return result;
							}
						}
						result = true;
					}
					else {
						result = true;
					}
					// The current folder moves to the parent only on this path; the early return
					// leaves it on the deleted folder.
					Manager.instance.cd(currentAfterDelete);
	    		}
				else{
					result = false;
					if(this.deleteFromDb())
						if(this.deleteFromDisk() && this.deleteThumb())
							result = true;
						else
							result = false;
				}	
	    		
	    		return result;
	    	}

			/**
			 * Removes this row only; true when at least one row was deleted.
			 */
			private boolean deleteFromDb() {
				// Locale.US keeps %d in ASCII digits whatever the device's default locale is.
				SQLiteDatabase db = Manager.dbHelper.getWritableDatabase();
				// Delete item records from db
				String whereClause = String.format(Locale.US,
				        "%s = %d",
				        FFileDB._ID.toString(),
				        this.uid);
				return (db.delete(FFileDB.F_TABLE.toString(),
						whereClause,
						null) > 0);
				
			}

			/**
			 * Folders have no data file, so they report success at once.
			 */
			private boolean deleteFromDisk() {
				if(this.isDirectory())
					return true;
				// This runs before the disk delete, so the counts drop even if File.delete then
				// fails. A public file is removed from both counts, because the private count
				// includes public files, while a protected file is only in the private count.
				// As in create, a count that rootCount has not loaded yet (-1) stays as it is.
				if(this.isProtected()) {
					if(privateModeCounts[this.type.value()] != -1)
						privateModeCounts[this.type.value()]--;
				}
				else if(!this.isProtected()) {
					if(publicModeCounts[this.type.value()] != -1)
						publicModeCounts[this.type.value()]--;
					if(privateModeCounts[this.type.value()] != -1)
						privateModeCounts[this.type.value()]--;
				}
					// java.io.File.delete returns false when the file is missing or cannot be
					// removed.
					return new File(this.getFullPath()).delete();
			}

			/**
			 * A missing thumbnail counts as success; an existing one must actually be deleted.
			 */
			private boolean deleteThumb() {
				// A file without a thumbnail (documents, archives) has none to delete.
				return !new File(this.getThumbPath()).exists() || new File(this.getThumbPath()).delete();
			}

		    	/**
		    	 * Save thumbnail
		    	 * @return true if the thumbnail was written
		    	 */

		    	private boolean saveThumb() {
		    		// Save image file to file system
		    		try {
		    		    // Needs the uid from the insert and an existing path folder; writes JPEG
		    		    // at quality 60.
		    		    File f = new File(this.getThumbPath());
		    		    FileOutputStream out = new FileOutputStream(f.getPath());
		    		    this.thumbnail.compress(Bitmap.CompressFormat.JPEG, 60, out);
		    		    out.close();
		    		    return true;
		    		} catch (Exception e) {
		    			// Any failure, including a missing folder, is printed and reported as
		    			// false.
		    			e.printStackTrace();
		    			return false;
		    		}
		    	}

		    	/**
		    	 * With path "/data/x" and uid 42 this gives "/data/x/42t".
		    	 */
		    	public String getThumbPath(){
		    		return this.path + File.separator + this.uid + THUMB_SUFFIX;
		    	}
		    	
	    	public boolean isDirectory(){
	    		return this.directory;
	    	}
	    	
	    	public boolean isLocked(){
	    		return this.lockedFile;
	    	}
	    	
	    	public boolean isProtected(){
	    		return this.protectedFile;
	    	}

	    	
	    	/**
	    	 * Counts getParent steps until the root, so the root has depth 0 and its direct
	    	 * children 1; each step except one to the root reads a row from the database.
	    	 */
	    	public int depth() {
	    		//calculate the depth of the item
	    		//(based on db parentID)
	    		
	    		int x = 0;
	    		FFile f = this;
	    		while (!f.isRoot()) { //predecesor
	    			x++;
	    			f = f.getParent();
	    		}
	    		return x;
	    	}
//------------------------------------------------------------------

		    /**
			 * Returns the other entries of the parent folder, or null if there are none
			 */
			public ArrayList<FFile> getSiblings(boolean isPrivate) {
			    	ArrayList<FFile> folders = null;
			    	if(this.isRoot())
			    		folders = null;
			    	else {
				    		// Lists the parent without changing the Manager's current folder; with
				    		// isPrivate false, protected siblings are left out.
				    		folders = this.getParent().ls(isPrivate, false);
				    	// A list with one entry is taken to be this item alone.
				    	if(folders.size()<=1)
				    		folders = null;
				    	else {
					    	// Drops the entry with this item's uid, leaving only the other
					    	// children.
					    	for (int i=0;i<folders.size();i++)
					    		if(folders.get(i).uid == this.uid)
					    			folders.remove(i);
				    	}
			    	}
			    	return folders;
			    	}
	    	
	    	/**
	    	 * The data file is named by uid, e.g. "/data/x/42", so renaming never changes it.
	    	 */
	    	public String getFullPath(){
	    		return this.path + File.separator + this.uid;
	    	}
	    	
	    	public String getPath(){
	    		return this.path;
	    	}

	    	public int getId() {
	    		return uid;
	    	}

	    	public String getName() {
	    		return name;
	    	}
	    	
	    	public FFileType getType() {
	    		return type;
	    	}

	    	public String getMime() {
	    		return mime;
	    	}
	    	
	    	public void setMime(String mimeToSet) {
	    		this.mime = mimeToSet;
	    	}

	    	public FFile getParent() {
	    		// 0 stands for the root; any other id is read fresh from the database, so each
	    		// call returns a new object, or null if the row is gone.
	    		return (parent == 0) ? root : Manager.instance.findFileById(parent);
	    	}

	    	public Integer getWeight() {
	    		return weight;
	    	}

	    	/**
	    	 * On a locked item nothing is written; otherwise the field changes only after the
	    	 * update hits exactly one row.
	    	 */
	    	public boolean setWeight(Integer weight) {
	    		if(this.isLocked()) {
	    			return false;
	    		}
	    		SQLiteDatabase db = Manager.dbHelper.getWritableDatabase();
	    		boolean result = this.setWeight(weight, db);
	    		if(result)
	    			this.weight = weight;
				return result;
	    	}
	    	
	    	/**
	    	 * Lets a caller supply an already open database; it applies the same lock check and
	    	 * update as the overload above.
	    	 */
	    	public boolean setWeight(Integer weight, SQLiteDatabase db) {
	    		boolean result = false;
	    		if(this.isLocked())
	    			return result;
	    		String where = FFileDB._ID.toString() + "=" + this.uid;
	    		ContentValues v = new ContentValues();
	    		v.put(FFileDB.WEIGHT.toString(), weight);
	    		if (db.update(FFileDB.F_TABLE.toString(), v, where, null) != 1)
	    			result = false;
	    		else result = true;
	    		if(result)
	    			this.weight = weight;
				return result;
	    	}
	    	
	    	public int getDuration() {
	    		return duration;
	    	}
	    	
	    	/**
	    	 * Written to the LENGTH column and mirrored into duration, which getDuration returns.
	    	 */
	    	public boolean setLength(Integer length) {
	    		boolean result = false;
	    		if(this.isLocked()) {
	    			return result;
	    		}
	    		SQLiteDatabase db = Manager.dbHelper.getWritableDatabase();
	    		String where = FFileDB._ID.toString() + "=" + this.uid;
	    		ContentValues v = new ContentValues();
	    		v.put(FFileDB.LENGTH.toString(), length);
	    			if (db.update(FFileDB.F_TABLE.toString(), v, where, null) != 1)
	    				result = false;
	    			else result = true;
	    			if(result)
	    				this.duration = length;
	    		return result;
	    	}

	    	public String getArtist() {
	    		// An empty artist is reported as null, so callers only need a null test; album and
	    		// title work the same way.
	    		return (artist != null && artist.equals("")) ? null : artist;
	    	}

	    	public boolean setArtist(String artist) {
	    		boolean result = false;
	    		if(this.isLocked()) {
	    			return result;
	    		}
	    		SQLiteDatabase db = Manager.dbHelper.getWritableDatabase();
	    		String where = FFileDB._ID.toString() + "=" + this.uid;
	    		ContentValues v = new ContentValues();
	    		v.put(FFileDB.ARTIST.toString(), artist);
	    			if (db.update(FFileDB.F_TABLE.toString(), v, where, null) != 1)
	    				result = false;
	    			else result = true;
	    			if(result)
	    				this.artist = artist;
	    		return result;
	    	}

	    	public String getAlbum() {
	    		return (album != null && album.equals("")) ? null : album;
	    	}

	    	public boolean setAlbum(String album) {
	    		boolean result = false;
	    		if(this.isLocked()) {
	    			return result;
	    		}
	    		SQLiteDatabase db = Manager.dbHelper.getWritableDatabase();
	    		String where = FFileDB._ID.toString() + "=" + this.uid;
	    		ContentValues v = new ContentValues();
	    		v.put(FFileDB.ALBUM.toString(), album);
	    			if (db.update(FFileDB.F_TABLE.toString(), v, where, null) != 1)
	    				result = false;
	    			else result = true;
	    			if(result)
	    				this.album = album;
	    		return result;
	    	}
	    	
	    	public boolean setTitle(String title) {
	    		boolean result = false;
	    		if(this.isLocked()) {
	    			return result;
	    		}
	    		SQLiteDatabase db = Manager.dbHelper.getWritableDatabase();
	    		String where = FFileDB._ID.toString() + "=" + this.uid;
	    		ContentValues v = new ContentValues();
	    		v.put(FFileDB.TITLE.toString(), title);
	    			if (db.update(FFileDB.F_TABLE.toString(), v, where, null) != 1)
	    				result = false;
	    			else result = true;
	    			if(result)
	    				this.title = title;
	    		return result;
	    	}
	    	
	    	public String getTitle() {
	    		return (title != null && title.equals("")) ? null : title;
	    	}

	    	/**
	    	 * No lock check here, so this is the one setter that still works on a locked item,
	    	 * which is how it gets unlocked.
	    	 */
	    	public boolean setLocked(boolean locked) {
	    		SQLiteDatabase db = Manager.dbHelper.getWritableDatabase();
	    		boolean result = this.setLocked(locked, db);
	    		if (result)
	    			this.lockedFile = locked;
	    		return result;
	    	}
	    	
	    	public boolean setLocked(boolean locked, SQLiteDatabase db) {
	    		boolean result;
	    		String where = FFileDB._ID.toString() + "=" + this.uid;
	    		ContentValues v = new ContentValues();
        		// Stored as 1 or 0, matching the greater-than-zero read in the cursor
        		// constructors.
        		v.put(FFileDB.LOCKED.toString(), (locked) ? 1 : 0);
        		
	    		if (db.update(FFileDB.F_TABLE.toString(), v, where, null) != 1)
	    			result = false;
	    		else result = true;
	    		if (result)
	    			this.lockedFile = locked;
	    		return result;
	    	}

	    	public boolean setProtected(boolean prtect) {
	    		// if locked return false else protect or unprotect else do nothing
	    		boolean result = false;
	    		if(this.isLocked()) {
	    			return result;
	    		}
	    		// For a folder, the public count moves by the number of files below it as counted
	    		// without private mode. The adjustment is applied before the database update and
	    		// is not undone if that update fails. As in create, a count that rootCount has not
	    		// loaded yet (-1) stays as it is.
	    		if (publicModeCounts[this.type.value()] == -1) {
	    		}
	    		else if (!this.isDirectory()) {
					// Only this row's PROTECTED column is written below; rows under a folder keep
					// their own value. The private count is never touched, because it already
					// includes protected files.
					if(!this.isProtected() && prtect)
						publicModeCounts[this.type.value()]--;
					else if (this.isProtected() && !prtect)
						publicModeCounts[this.type.value()]++;
	    		}
	    		else {
	    			// Counts unprotected files under the folder through all its subfolders; with a
	    			// public count of 10 and 3 such files, protecting the folder leaves 7, and
	    			// unprotecting it gives 10 again.
	    			int count = getCount(getDirectories(this.uid), false);
	    			if(!this.isProtected() && prtect)
						publicModeCounts[this.type.value()]-=count;
					else if (this.isProtected() && !prtect)
						publicModeCounts[this.type.value()]+=count;
	    		}
	    		SQLiteDatabase db = Manager.dbHelper.getWritableDatabase();
	    		String where = FFileDB._ID.toString() + "=" + this.uid;
	    		ContentValues v = new ContentValues();
        		v.put(FFileDB.PROTECTED.toString(), (prtect) ? 1 : 0);
        		
	    		if (db.update(FFileDB.F_TABLE.toString(), v, where, null) != 1)
	    			result = false;
	    		else result = true;
	    		if (result)
	    			this.protectedFile = prtect;
	    		return result;
	    	}

	    	/**
	    	 * Single shared holder of the database helper, the root and the current folder; FFile
	    	 * methods reach it through its static fields.
	    	 */
	    	public static class Manager {
		    	private static Manager instance;
		    	/**
		    	 * Static so that FFile methods can query without holding a Manager reference.
		    	 */
		    	private static DBHelper dbHelper;
		    	private FFile current;
		    	private FFile root;
		    	private Context context;

		    	/**
		    	 * dbHelper must be assigned before the root is read, because FFile(int) uses it.
		    	 * Opening the database for that read makes SQLiteOpenHelper run DBHelper.onCreate
		    	 * on first use, so the root row exists before it is loaded.
		    	 */
		    	private Manager(Context cntxt,IFFile onCreate) {
		    		dbHelper = new DBHelper(cntxt, FFileDB.F_TABLE.toString() + ".db", onCreate);
		    		this.root = new FFile(rootId); //this is the root of ALL files
		    		// New items without a parent go under it on every start, not only the first.
		    		FFile.root = this.root;
		    		this.context = cntxt;
		    		current = this.root;
		    	}
		    	/**
		    	 * @return the context
		    	 */
		    	public Context getContext() {
		    		return context;
		    	}

		    	/**
		    	 * The first call builds the Manager; later calls return it and ignore both
		    	 * arguments, so onCreate only matters on that first call.
		    	 */
		    	public static Manager getInstance(Context cntxt,IFFile onCreate){
		    		if (instance == null)
		    			instance = new Manager(cntxt, onCreate);
		    		return instance;
		    	}

				public static Manager getInstance(Context cntxt){
					return Manager.getInstance(cntxt, null);
				}

				/**
				 * Returns null until one of the other overloads has created the Manager.
				 */
				public static Manager getInstance(){
					return instance;
				}

		    	public FFile current() {
		    		return this.current;
		    	}

		    	public FFile getRoot() {
		    		return this.root;
		    	}

		    	/**
		    	 * Rejects non-folders; the folder is not checked against the database.
		    	 */
		    	public boolean cd(FFile f) {
		    		// change directory
		    		if(!f.isDirectory())
		    			return false;
		    		else
	    				this.current = f; //change current
	    				return true;
		    	}
		    	
		    	/**
		    	 * Returns null for a null id or when no row has that id.
		    	 */
		    	public FFile findFileById(Integer fileId){
		    		// find a file by id
		    		FFile file = null;
		    		if(fileId!=null){
		    			Cursor c = null;
		    			try {
			    			SQLiteDatabase db = dbHelper.getReadableDatabase();	    	    		
			    	    	String where = FFileDB._ID.toString() + "=" + fileId;
			    	    	String orderBy = null;
			    			c = db.query(FFileDB.F_TABLE.toString(), null, where, null, null, null, orderBy);
			    			if(c.getCount()>0){
				    			c.moveToFirst(); //does not matter here
				    			file = new FFile(c);
			    			}
		    			} finally {
		    				// The cursor is closed even if building the FFile throws.
		    				c.close();
		    			}
		    		}
		    		return file;
		    	}

		    	/**
		    	 * Returns every row, including the root, folders and protected items, or null when
		    	 * the table is empty.
		    	 */
		    	public ArrayList<FFile> getAll(){
		    		// returns all files on device
		    		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		   		 	String where = null;
		    		String orderBy = null;
					Cursor c = db.query(FFileDB.F_TABLE.toString(), null, where, null, null, null, orderBy);
					ArrayList<FFile> files = null;
		     		if(c.getCount()>0){
				     	files = new ArrayList<FFile>(c.getCount());
					     	c.moveToFirst();
					     	c.moveToFirst();
					     	while (!c.isAfterLast()) {
					     		FFile f = new FFile(c);
					     		files.add(f);
						     	c.moveToNext();
					     	}
		     		}
		    		c.close();
		    		return files;
		    	}

		    	public ArrayList<FFile> getAllVideos(){
		    		// returns all video files on device
		    		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		   		 	// Rows whose TYPE column is 0 and that are not folders, protected ones
		   		 	// included; null when none match.
		   		 	String where = FFileDB.TYPE.toString() + "=0 AND " + FFileDB.DIRECTORY.toString() + " IS NOT NULL";
		    		String orderBy = null;
					Cursor c = db.query(FFileDB.F_TABLE.toString(), null, where, null, null, null, orderBy);
					ArrayList<FFile> files = null;
		     		if(c.getCount()>0){
				     	files = new ArrayList<FFile>(c.getCount());
					     	c.moveToFirst();
					     	c.moveToFirst();
					     	while (!c.isAfterLast()) {
					     		FFile f = new FFile(c);
					     		files.add(f);
						     	c.moveToNext();
					     	}
		     		}
		    		c.close();
		    		return files;
		    	}

	    	}
	    	
	    	 // db CLASS
	    	private static class DBHelper extends SQLiteOpenHelper {
	    		/**
	    		 * SQLiteOpenHelper calls onUpgrade when the stored database has a lower version
	    		 * than this.
	    		 */
	    		private static final int DB_VERSION = 2;
	    		private IFFile iFile;
	
	    		DBHelper(Context cntxt, String dbname, IFFile iFile) {
	    			// The file name is built from the table name plus ".db".
	    			super(cntxt, FFileDB.F_TABLE.toString() + ".db", null, DB_VERSION);
	    			this.iFile = iFile;
	    		}

	    		/**
	    		 * Runs once, when the database file is first created, inside the helper's own open
	    		 * call.
	    		 */
	    		@Override
	    		public void onCreate(SQLiteDatabase db) {

					// Deletes the entries directly inside a "downloadmanager" folder on external
					// storage; File.delete cannot remove a subfolder that still has contents.
					File sdRoot = Environment.getExternalStorageDirectory();
					if (sdRoot != null) {
						File dmDir = new File(sdRoot.getAbsolutePath() + File.separator + "downloadmanager");
						if (dmDir.exists()) {
						    String[] files = dmDir.list();
						    for (int i = 0; i < files.length; ++i) {
						        (new File(dmDir, files[i])).delete();
						    }
						}
					}

	
	    			// Runs the schema statements one at a time, logging each; empty ones and ones
	    			// starting with "--" are skipped.
	    			String[] query = FFileDB.getCreateDatabaseSql();
	    			for (String s:query) {
	    				Log.d(TAG, s);
	    				if (s.equals("") || s == null || s.startsWith("--") || s.startsWith("\n--")) {
	    					continue;
	    				}
	    				db.execSQL(s);
	    			}
	    			
	    			// directory is false but the path is null, so the DIRECTORY column stays NULL
	    			// and the root reads back as a folder; the type is null, so no TYPE is
	    			// written.
	    			root = new FFile(null, "root", null, false, null, null, null);
	    			
	    			// Uses the database handed to onCreate, since asking the helper for a database
	    			// again while it is still opening is not allowed.
	    			root.create(db);
	    			// Runs after the root row exists, so the callback's rows can be placed under
	    			// it.
	    			if (this.iFile != null)
	    				this.iFile.onCreate(db);
	    			// lock the root node
	    			String where = FFileDB._ID.toString() + "=" + root.uid;
	        		// The lock goes straight into the row; the Manager then loads the root from
	        		// that row, so the loaded root is locked.
	        		ContentValues v = new ContentValues();
	        		v.put(FFileDB.LOCKED.toString(), true);
	        		db.update(FFileDB.F_TABLE.toString(), v, where, null);
	    		}

	    		@Override
	    		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					// Moving from version 1 only resets PROTECTED to 0 on every row; other old
					// versions change nothing.
					if (oldVersion == 1) {
						db.execSQL("UPDATE " + FFileDB.F_TABLE.toString() + " SET " + FFileDB.PROTECTED.toString() + "=0;");
					}
	    		}
	    	}

			public boolean isRoot() {
				// The root is recognized purely by its id, not by its name or parent.
				return this.uid == rootId;
			}

			@Override
			public int hashCode() {
				// Identity rests on uid alone, so two objects loaded separately for the same row
				// are equal and share a hash; items not yet inserted all have uid 0.
				final int prime = 31;
				int result = 1;
				result = prime * result + uid;
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				FFile other = (FFile) obj;
				if (uid != other.uid)
					return false;
				return true;
			}

			/**
			 * 
			 * Return a string of the full path
			 */
			@Override
			public String toString() {
				// Walks up to the root and joins the names with " > ", leaving the root's own name
				// out; a file Rock inside Music under the root gives "Music > Rock", and the root
				// itself gives an empty string.
				FFile iteratorFile = this;
				String breadcrumb = "";
				while (!iteratorFile.isRoot()) {
					if (breadcrumb.equals(""))
						breadcrumb = iteratorFile.name;
					else
						breadcrumb = iteratorFile.name + " > " + breadcrumb;
					iteratorFile = iteratorFile.getParent();
				}
				return breadcrumb;
			}
    }
