package com.zalnorio.filemanager;

/**
 * Each constant's name becomes a column name in the SQL below. Renaming a constant renames its
 * column, and the name no longer matches tables already created.
 */
public enum FFileDB {
	
	F_TABLE, /* table */
	/**
	 * Renders as "_id", the key column name Android cursor adapters expect.
	 */
	_ID /* DO NOT DELETE OR CHANGE! */
	{
		public String toString() {
			return "_id";
		}
	},
	NAME /* name */,
	PARENT_ID /* Parent id */,
	PROTECTED, /* 1 == PROTECTED */
	WEIGHT, /* for collection order */
	MIME, /* MIME type - if file*/
	LOCKED, /* is locked? */
	THUMBNAIL, /* "path" to a thumbnail */
	DIRECTORY, /*directory where files are stored*/
	TYPE, /* type - if file*/ 
	CREATED, /* creation date*/
	STATUS,
	TITLE,
	ARTIST,
	ALBUM,
	LENGTH,
	RATING;
	
	/**
	 * The table statement comes first because both index statements need the table to exist.
	 */
	static String[] getCreateDatabaseSql() {
		String[] sql = { 
		"CREATE TABLE \"" + F_TABLE.toString() + "\" (\"" + _ID
				+ "\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE ,\"" + NAME
				+ "\" TEXT NOT NULL ,\"" + PARENT_ID
				+ "\" INTEGER ,\"" + DIRECTORY
				+ "\" TEXT ,\"" + LOCKED
				+ "\" INTEGER ,\"" + PROTECTED 
				+ "\" INTEGER ,\"" + WEIGHT
				+ "\" INTEGER, \"" + TYPE
				+ "\" INTEGER, \"" + STATUS
				+ "\" INTEGER, \"" + CREATED
				+ "\" NUMERIC, \"" + TITLE
				+ "\" TEXT, \"" + ARTIST
				+ "\" TEXT, \"" + ALBUM
				+ "\" TEXT, \"" + LENGTH
				+ "\" INTEGER, \"" + RATING
				+ "\" INTEGER, \"" + MIME
				+ "\" TEXT );",
				"CREATE INDEX parent ON \"" + F_TABLE.toString() + "\" (" + PARENT_ID + ");",
				"CREATE INDEX filetype ON \"" + F_TABLE.toString() + "\" (" + TYPE + ");" };
			return sql;
	}
};
