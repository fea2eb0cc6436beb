package com.zalnorio.browser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Bookmarked pages, newest first, mirrored in an SQLite table and added to the browser's search
 * index. Like History, the stored list loads on a background thread; bookmarks created meanwhile
 * are kept and the loaded ones are appended after them.
 */
public class Bookmarks {

    private Browser browser;
    private DBHelper dbHelper;
    private LinkedList<BookmarkItem> bookmarks = new LinkedList<BookmarkItem>();
    /**
     * Volatile because isInTempMode reads it without the lock while the loader thread writes it.
     */
    private volatile boolean tempMode;

    Bookmarks(Browser browser) {
        this.browser = browser;
        dbHelper = new DBHelper();
        // Stays true until the background load has merged the stored rows.
        tempMode = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                LinkedList<BookmarkItem> loaded = getBookmarksFromDb();
                // Same monitor as the synchronized methods, so the merge never interleaves with
                // create or getItems.
                synchronized (Bookmarks.this) {
                    for (BookmarkItem i : loaded) {
                        // contains uses WebPageItem.equals, a URL match ignoring case. Bookmarks
                        // created during the load are therefore not doubled, and stay ahead of the
                        // loaded ones.
                        if (!bookmarks.contains(i)) {
                            bookmarks.add(i);
                        }
                    }
                    tempMode = false;
                }
            }
        }).start();
    }

    boolean isInTempMode() {
        return tempMode;
    }

    synchronized void refresh() {
        // Replaces the whole list. Every loaded item is also added to the search index again.
        bookmarks = getBookmarksFromDb();
    }

    public synchronized List<BookmarkItem> getItems() {
        // A copy, so callers can iterate while the list changes.
        return new ArrayList<BookmarkItem>(bookmarks);
    }

    public synchronized BookmarkItem findByUrl(String url) {
        for (BookmarkItem i : bookmarks) {
            // The list is newest first, so the newest matching bookmark wins.
            if (i.url.equalsIgnoreCase(url)) {
                return i;
            }
        }
        return null;
    }

    /**
     * @return the new bookmark, or null when the insert failed
     */
    public synchronized BookmarkItem create(String title, String url, Bitmap favicon, boolean isPrivate) {
        ContentValues v = new ContentValues();
        v.put(BrowserDB.TITLE.toString(), title);
        v.put(BrowserDB.URL.toString(), url);
        v.put(BrowserDB.PRIVATE.toString(), isPrivate ? 1 : 0);
        if (favicon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG ignores the quality value; the stored bytes are lossless, as the FAVICON column
            // expects.
            favicon.compress(Bitmap.CompressFormat.PNG, 100, out);
            v.put(BrowserDB.FAVICON.toString(), out.toByteArray());
        }
        // insert returns -1 on failure; the list and the index are then left unchanged.
        if (dbHelper.getWritableDatabase().insert(BrowserDB.B_TABLE.toString(), null, v) == -1) {
            return null;
        }
        BookmarkItem i = new BookmarkItem(title, url, favicon);
        // Added at the front, matching the ID DESC order of stored rows.
        bookmarks.add(0, i);
        addToIndex(i);
        return i;
    }

    private LinkedList<BookmarkItem> getBookmarksFromDb() {
        LinkedList<BookmarkItem> list = new LinkedList<BookmarkItem>();
        String where = null;
        String[] args = null;
        // Outside private mode, private bookmarks are filtered out; a private browser sees all
        // rows.
        if (!browser.isPrivate()) {
            where = BrowserDB.PRIVATE + " = ?";
            args = new String[]{"0"};
        }
        Cursor c = dbHelper.getReadableDatabase().query(BrowserDB.B_TABLE.toString(), null, where,
                args, null, null, BrowserDB.ID + " DESC");
        while (c.moveToNext()) {
            byte[] icon = c.getBlob(c.getColumnIndex(BrowserDB.FAVICON.toString()));
            BookmarkItem i = new BookmarkItem(
                    c.getString(c.getColumnIndex(BrowserDB.TITLE.toString())),
                    c.getString(c.getColumnIndex(BrowserDB.URL.toString())),
                    icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length));
            list.add(i);
            addToIndex(i);
        }
        c.close();
        return list;
    }

    private void addToIndex(BookmarkItem i) {
        try {
            browser.webIndex.add(i, browser.indexAttributes);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public static class BookmarkItem extends WebPageItem {

        private Bitmap favicon;

        private BookmarkItem(String title, String url, Bitmap favicon) {
            this.title = title;
            this.url = url;
            this.favicon = favicon;
        }

        public Bitmap getFavicon() {
            return favicon;
        }
    }

    private class DBHelper extends SQLiteOpenHelper {

        DBHelper() {
            // Version 1 with an empty onUpgrade: raising the version alone leaves the old table as
            // it is.
            super(browser.getContext(), "bookmarks.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(BrowserDB.getBookmarksCreateDatabaseSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
