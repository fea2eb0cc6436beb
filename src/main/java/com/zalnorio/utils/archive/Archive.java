/*
 * Presents a zip archive as a flat list of Entry objects and answers folder queries over it by
 * comparing '/'-separated entry names as strings. The constructor opens a Zip and builds the entry
 * list once, and every query reads that list. getDir(String) finds the direct children of a path,
 * and getParent, getAllFilesInDir and countFiles are built on it. extract hands one entry to
 * Zip.uncompress.
 */
package com.zalnorio.utils.archive;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;

public class  Archive {
	public static final String TAG = Archive.class.getSimpleName();
	public static final int ZIP = 0;
	public static final int RAR = 1;
	private int type;
	private Zip zip;
	private List<Entry> entries;

	public Archive(String path, int type) throws IOException{
		this.type = type;
		zip = new Zip(path);
		entries = init();
    }

	public Archive(String path, String mime) throws IOException, UnsupportedArchiveException {
		this(path, getTypeFromMime( mime, path));
	}

	private static int getTypeFromMime(String mime, String path) throws UnsupportedArchiveException {
		// Only these three MIME strings are accepted, and any other throws; a null mime fails with
		// a NullPointerException from equals.
		if (!(mime.equals("application/x-rar-compressed") || mime.equals("application/zip") || mime.equals("application/octet-stream"))) {
			throw new UnsupportedArchiveException(mime + " unsupported");
		}
		// Both the zip type and application/octet-stream map to ZIP.
		return mime.equals("application/x-rar-compressed") ? RAR : ZIP;
	}

	private static String getExtension(String path) {
		return path.substring(path.lastIndexOf(".")+1);
	}

	private List<Entry> init() throws IOException{
		List<Entry> entries = new LinkedList<Entry>();
		for(ZipEntry z : zip.entries())
			entries.add(new Entry(z));
		return entries;
    }

    public int getType()
	{
		return type;
	}

	public Entry getParent(Entry entry){
		// Drops the last character and then keeps the text up to and including the last '/'. For
		// example, "a/b/" becomes "a/b" and then "a/", and "a/c.txt" becomes "a/". A top-level
		// entry gives "", which matches only an entry with an empty name, so the method usually
		// returns null.
		String parentPath = entry.getFullName().substring(0, entry.getFullName().length() - 1);
		parentPath = parentPath.substring(0, parentPath.lastIndexOf(getFileSeparator()) + 1);
		for(Entry e : entries){
			if(e.getFullName().equals(parentPath))
				return e;
		}
		return null;
	}
	

	/**
	 * A null entry gives null rather than the root listing.
	 */
	public List<Entry> getDir(Entry e){
		if(e != null)
			return getDir(e.getFullName());
		else
			return null;
	}
	public List<Entry> getAllFiles(){
        LinkedList<Entry> files = new LinkedList<Entry>();
        for(Entry e : entries){
            if(!e.isDirectory()){
                files.add(e);
            }
        }
        return files;
    }

    /**
     * Walks into each subfolder recursively, so the result holds files at every depth below dir.
     */
    public List<Entry> getAllFilesInDir(Entry dir) {
        List<Entry> entries = new LinkedList<Entry>();
        for (Entry e : getDir(dir)){
            if (e.isDirectory()) {
                entries.addAll(getAllFilesInDir(e));
            } else {
                entries.add(e);
                Log.d(TAG, e.getFullName());
            }
        }
        return entries;
    }

    public int countFiles(List<Entry> entries){
        int i = 0;
        for (Entry e: entries) {
            i += countFiles(e);
        }
        return i;
    }

    /**
     * A folder counts every file nested below it, and a file counts as one.
     */
    public int countFiles(Entry e){
        int i = 0;
        if (e.isDirectory()) {
            i += getAllFilesInDir(e).size();
        } else {
            i++;
        }
        return i;
    }

	public List<Entry> getRootDir(){
		return getDir("");
	}
	/**
	 * Keeps only the direct children of path. For path "a/", "a/b/" matches as "a/" + "b" + "/",
	 * but "a/b/c.txt" does not, because "a/" + "c.txt" differs from it. Folders come before files,
	 * and addFirst reverses the order within each group.
	 */
	private List<Entry> getDir(String path){
		LinkedList<Entry> folder = new LinkedList<Entry>();
		LinkedList<Entry> tempFiles = new LinkedList<Entry>();
		for(Entry e : entries){
			if((e.getFullName().startsWith(path) && e.getFullName().length() > path.length())){
				if(e.isDirectory()){
					if(e.getFullName().equals(path + e.getDisplayName() + getFileSeparator()))
						folder.addFirst(e);
				}
				else{
					if(e.getFullName().equals(path + e.getDisplayName()))
						tempFiles.addFirst(e);
				}
			}
		}
		folder.addAll(tempFiles);
		return folder;
	}


	/**
	 * Returns the list the archive queries, so changes made to it change later results.
	 */
	public List<Entry> entries(){
		return entries;
	}
	
	public char getFileSeparator(){
		return '/';
	}




	public void extract(Entry e, String destination) throws IOException {

		zip.uncompress(e.zEntry, destination);

	}

}
