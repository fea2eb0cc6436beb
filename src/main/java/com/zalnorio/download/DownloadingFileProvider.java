/*
 * Persists DownloadingFile records in one SQLite table, reached through a private SQLiteOpenHelper
 * that creates the table. Its synchronized methods list all rows, fetch or delete one by id,
 * insert, update, clear finished rows, and drop the table. Each method opens the writable
 * database, runs its statement and closes it again, so no connection is held between calls, and
 * synchronized keeps calls on one instance from overlapping. Reads map columns by name through
 * getColumnIndex, not by the index constants.
 */
package com.zalnorio.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFileProvider {

    // The index (key) column
    public static final int ID_COLUMN = 0;
    public static final int NAME_COLUMN = 1;
    public static final int TYPE_COLUMN = 2;
    public static final int URL_COLUMN = 3;
    public static final int LENGTH_COLUMN = 4;
    public static final int PROGRESS_COLUMN = 5;
    public static final int PARENT_PATH_COLUMN = 6;
    public static final int STATUS_COLUMN = 7;
    public static final int FILENAME_COLUMN = 8;
    public static final int SECURITY_MODE_COLUMN = 8;

    // The database name
    public static final String DATABASE_NAME = "downloading_file_db";

    // The downloading file table
    public static final String DOWNLOADING_FILE_TABLE_NAME = "downloading_file";
    /**
     * A database file created at a lower version triggers onUpgrade when it is opened.
     */
    private static int DATABASE_VERSION = 2;

    private static class DownloadingFileHelper extends SQLiteOpenHelper {
        private Context context;

        private DownloadingFileHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        /**
         * AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so a new download never
         * takes an old record's id.
         */
        private void createTable(SQLiteDatabase db) {
            String qs = "CREATE TABLE "
                    + DOWNLOADING_FILE_TABLE_NAME
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,url TEXT,type TEXT,length INTEGER,progress INTEGER,parent_path TEXT,file_name TEXT,status INTEGER,security_mode INTEGER);";
            db.execSQL(qs);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The upgrade changes no table layout; it only sets security_mode to 0 on every row,
            // so that column must already exist in the older file.
            db.execSQL("UPDATE downloading_file SET security_mode=0;");
        }
    }

    public static final String ID_NAME = "id";
    public static final String NAME_NAME = "name";
    public static final String URL_NAME = "url";
    public static final String TYPE_NAME = "type";
    public static final String LENGTH_NAME = "length";
    public static final String PROGRESS_NAME = "progress";
    public static final String PARENT_PATH_NAME = "parent_path";
    public static final String FILENAME_NAME = "file_name";
    public static final String STATUS_NAME = "status";
    public static final String SECURITY_MODE_NAME = "security_mode";

    public static final String DOWNLOADING_FILE = "downloading_file";

    private DownloadingFileHelper helper;
    private SQLiteDatabase db;

    public DownloadingFileProvider(Context context) {
        helper = new DownloadingFileHelper(context, DATABASE_NAME);
    }

    /**
     * Rows come back newest first because of the descending sort on id.
     */
    public synchronized List<DownloadingFile> getAllDownloadingFiles() {
        db = helper.getWritableDatabase();
        Cursor c = db.query(DOWNLOADING_FILE, null, null, null, null, null, ID_NAME + " DESC");
        List<DownloadingFile> downloadingFiles = new ArrayList<DownloadingFile>();
        // A failure partway through stops the loop and returns the rows read so far instead of
        // throwing.
        try {
            while (c.moveToNext()) {
                downloadingFiles.add(new DownloadingFile(
                        c.getInt(c.getColumnIndex(ID_NAME)),
                        c.getString(c.getColumnIndex(NAME_NAME)),
                        c.getString(c.getColumnIndex(URL_NAME)),
                        c.getString(c.getColumnIndex(TYPE_NAME)),
                        c.getInt(c.getColumnIndex(LENGTH_NAME)),
                        c.getInt(c.getColumnIndex(PROGRESS_NAME)),
                        c.getString(c.getColumnIndex(PARENT_PATH_NAME)),
                        c.getInt(c.getColumnIndex(STATUS_NAME)),
                        c.getString(c.getColumnIndex(FILENAME_NAME)),
                        c.getInt(c.getColumnIndex(SECURITY_MODE_NAME))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        // The shared db field is closed here, so the next call must open the database again.
        db.close();
        return downloadingFiles;
    }

    public synchronized DownloadingFile getDownloadingFileById(int id) {
        db = helper.getWritableDatabase();
        // The id is an int joined straight into the SQL, so it needs no quoting.
        String selectSQL = "SELECT * FROM " + DOWNLOADING_FILE + " WHERE " + ID_NAME + " = " + id;
        Cursor c = db.rawQuery(selectSQL, null);
        // Stays null when no row has this id.
        DownloadingFile downloadingFile = null;
        if (c != null && c.moveToFirst()) {
            // Built through setters, so fileName comes from the row and the default status is
            // overwritten.
            downloadingFile = new DownloadingFile();
            downloadingFile.setId(id);
            downloadingFile.setName(c.getString(c.getColumnIndex(NAME_NAME)));
            downloadingFile.setType(c.getString(c.getColumnIndex(TYPE_NAME)));
            downloadingFile.setLength(c.getInt(c.getColumnIndex(LENGTH_NAME)));
            downloadingFile.setUrl(c.getString(c.getColumnIndex(URL_NAME)));
            downloadingFile.setProgress(c.getInt(c.getColumnIndex(PROGRESS_NAME)));
            downloadingFile.setParentPath(c.getString(c.getColumnIndex(PARENT_PATH_NAME)));
            downloadingFile.setStatus(c.getInt(c.getColumnIndex(STATUS_NAME)));
            downloadingFile.setFileName(c.getString(c.getColumnIndex(FILENAME_NAME)));
        }
        c.close();
        db.close();

        return downloadingFile;
    }

    public synchronized boolean update(DownloadingFile downloadingFile) {
        boolean updated = false;
        if (downloadingFile != null) {
            try {
                // This local variable shadows the db field, so update leaves the field untouched.
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(NAME_NAME, downloadingFile.getName());
                contentValues.put(URL_NAME, downloadingFile.getUrl());
                contentValues.put(TYPE_NAME, downloadingFile.getType());
                contentValues.put(LENGTH_NAME, downloadingFile.getLength());
                contentValues.put(PROGRESS_NAME, downloadingFile.getProgress());
                contentValues.put(PARENT_PATH_NAME, downloadingFile.getParentPath());
                contentValues.put(STATUS_NAME, downloadingFile.getStatus());
                contentValues.put(FILENAME_NAME, downloadingFile.getFileName());

                String where = String.format("%s = %d", ID_NAME, downloadingFile.getId());

                // Returns true only when exactly one row changed; a missing id or any caught
                // exception returns false.
                updated = (db.update(DOWNLOADING_FILE, contentValues, where, null) == 1);

                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return updated;
    }

    /**
     * The object's own id is not stored; SQLite assigns a new one, and insert returns -1 on
     * failure.
     */
    public synchronized long putDownloadingFile(DownloadingFile downloadingFile) {
        long downloadingFileId = -1;

        db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NAME_NAME, downloadingFile.getName());
        contentValues.put(URL_NAME, downloadingFile.getUrl());
        contentValues.put(TYPE_NAME, downloadingFile.getType());
        contentValues.put(LENGTH_NAME, downloadingFile.getLength());
        contentValues.put(PROGRESS_NAME, downloadingFile.getProgress());
        contentValues.put(PARENT_PATH_NAME, downloadingFile.getParentPath());
        contentValues.put(STATUS_NAME, downloadingFile.getStatus());
        contentValues.put(FILENAME_NAME, downloadingFile.getFileName());

        downloadingFileId = db.insert(DOWNLOADING_FILE, null, contentValues);
        db.close();

        return downloadingFileId;
    }

    public synchronized void clear() {
        // Removes completed, failed and canceled rows, which are statuses 2, 4 and 6, and keeps
        // pending, paused, downloading and wifi-only rows.
        String where = "";
        where = STATUS_NAME + " = " + DownloadingFile.COMPLETED + " OR " + STATUS_NAME + " = "
                + DownloadingFile.FAILED + " OR " + STATUS_NAME + " = " + DownloadingFile.CANCELED;
        deleteDownloadingFiles(where);
    }

    /**
     * The clause is passed through unchanged; a null clause makes SQLiteDatabase.delete remove
     * every row.
     */
    public synchronized void deleteDownloadingFiles(String where) {

        db = helper.getWritableDatabase();
        db.delete(DOWNLOADING_FILE, where, null);
        db.close();
    }

    public synchronized void deleteDownloadingFileById(int id) {
        deleteDownloadingFiles(ID_NAME + " = " + id);
    }

    public synchronized void resetDatabase() {
        // The table is dropped but not recreated here; the helper's onCreate runs only when the
        // database file is first created.
        String qs = "DROP TABLE IF EXISTS " + DOWNLOADING_FILE + ";";

        db = helper.getWritableDatabase();
        db.execSQL(qs);
        db.close();
    }
}
