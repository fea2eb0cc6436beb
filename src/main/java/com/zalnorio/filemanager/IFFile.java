package com.zalnorio.filemanager;

import android.database.sqlite.SQLiteDatabase;

/**
 * Called once when the file database is first created, after the root row exists, so the caller
 * can add its own folders with create(db).
 */
public interface IFFile {
    /**
     * Tables or rows added here exist only in newly created databases.
     */
    void onCreate(SQLiteDatabase db);
}
