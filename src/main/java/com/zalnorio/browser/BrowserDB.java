package com.zalnorio.browser;

/**
 * Table and column names of the browser's SQLite databases; toString() gives the SQL name.
 */
public enum BrowserDB {
    H_TABLE("history"),
    B_TABLE("bookmarks"),
    /**
     * Android cursor adapters require a column named _id.
     */
    ID("_id"),
    TITLE("title"),
    URL("url"),
    VISITS("visits"),
    VISITED("visited"),
    PRIVATE("private"),
    FAVICON("favicon");

    private final String name;

    BrowserDB(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * VISITED holds milliseconds since the epoch; PRIVATE is 0 or 1.
     */
    public static String getHistoryCreateDatabaseSql() {
        // AUTOINCREMENT ids never reuse deleted values, so ordering by ID follows insertion order.
        return "CREATE TABLE " + H_TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TITLE + " TEXT, " + URL + " TEXT, " + VISITS + " INTEGER, "
                + VISITED + " INTEGER, " + PRIVATE + " INTEGER DEFAULT 0)";
    }

    /**
     * FAVICON holds the icon as PNG bytes.
     */
    public static String getBookmarksCreateDatabaseSql() {
        return "CREATE TABLE " + B_TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TITLE + " TEXT, " + URL + " TEXT, " + FAVICON + " BLOB, "
                + PRIVATE + " INTEGER DEFAULT 0)";
    }
}
