/*
 * Keeps the browser's visited pages in memory, newest first, backed by an SQLite table that
 * DBHelper opens, with currentPosition as a back/forward cursor into the list. The constructor
 * starts a thread that loads up to limit rows. Until that thread finishes, addOrUpdate queues
 * visits in temp, and transferTempList then replays them through addOrUpdate. A visit either skips
 * a repeat of the newest URL, moves an already known URL to the front through HistoryItem.update,
 * or goes through HistoryItem.create, which writes a row and places the item in the list.
 * createGroups and getMostVisited build views of the list, and getBackItem and getForwardItem move
 * the shared cursor.
 */
package com.zalnorio.browser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class History {

    public static final String TAG = History.class.getSimpleName();
    private Browser browser;
    private DBHelper dbHelper;


    /**
     * Time of browser start
     */
    private static long initTime = System.currentTimeMillis();

    /**
     * Maximum age of a history item returned by getBackUrlTimeDiff()
     */
    private static long exitTime = 60 * 60 * 1000;

    /**
     * History limit of browser
     */
    private static int limit = 150;

    /**
     * List of history items
     */
    private LinkedList<HistoryItem> history;

    /**
     * Current position in history navigation
     */
    private int currentPosition;

    /**
     * True from construction until the loader thread has assigned history; while set, addOrUpdate
     * only appends to temp and never touches history or the database.
     */
    private boolean tempMode;

    /**
     * Visits made before loading finished, in arrival order, with lowercased URLs;
     * transferTempList replays them and then empties the list.
     */
    private LinkedList<HistoryItem> temp;

    /**
     * Sets only the cursor; browser, dbHelper, history and temp stay null and tempMode stays
     * false, so size() reports 0 here.
     */
    History() {
        currentPosition = 0;
    }

    boolean isInTempMode() {
        return tempMode;
    }

    /**
     * Construction returns before history is loaded. A background thread fills the list and then
     * replays anything queued in temp, so history may still be null right after this call; until
     * then addOrUpdate queues in temp.
     */
    History(Browser browser) {
        this.browser = browser;
        // Must follow the browser assignment, because DBHelper takes its context from browser.
        dbHelper = new DBHelper();
        // Opens the database on the constructing thread, so creation or onUpgrade runs before the
        // loader thread reads from it.
        dbHelper.getWritableDatabase();
        currentPosition = 0;
        temp = new LinkedList<HistoryItem>();
        tempMode = true;
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // history is assigned before tempMode is cleared, so a caller leaving temp mode
                // always finds a list.
                history = getHistoryFromDb(limit);
                tempMode = false;
                // Synchronized on the same lock as addOrUpdate, so queued visits are replayed
                // without a new visit slipping in between.
                transferTempList();

            }
        });
        t.start();
    }

    void refresh() {
        // Reloads the list from the database and points the cursor back at the newest item.
        history = getHistoryFromDb(limit);
        currentPosition = 0;
    }

    /**
     * Returns the item that was queued, moved or created, or null when nothing was stored. For
     * example, with history [b.com, a.com] and a visit to A.COM, findByUrl matches a.com
     * case-insensitively and moves it to the front with its visit count raised by one.
     */
    synchronized HistoryItem addOrUpdate(String title, String url, Bitmap favicon, boolean isPrivate) {
        final HistoryItem i;
        if (tempMode) {
            // In temp mode the title is not checked here; null titles and about:blank are filtered
            // only when the visit is replayed.
            i = new HistoryItem(title, url.toLowerCase(), favicon, isPrivate);
            temp.add(i);
        } else {
            if ((url != null && title != null) && !url.equalsIgnoreCase("about:blank")) {
                // The same URL as the newest item is not stored again; a URL seen earlier moves
                // to the front with one more visit.
                final HistoryItem seen = findByUrl(url);
                // Compares only with the list head, not with the item at currentPosition.
                if (history.size() > 0 && history.peek().getUrl().equalsIgnoreCase(url)) {
                    i = null;
                } else if (seen != null) {
                    i = seen;
                    history.remove(i);
                    history.add(0, i);
                    i.update(title, favicon, isPrivate);
                } else {
                    // create() assigns the database id and inserts the item into the list itself.
                    i = new HistoryItem(title, url.toLowerCase(), favicon, isPrivate).create();
                }
            } else {
                i = null;
            }
        }
        return i;
    }

    private synchronized void transferTempList() {
        if (temp.size() > 0) {
            for (HistoryItem i : temp) {
                // Each replay builds a new item, so the stored visit time is the replay time, not
                // the time of the queued visit.
                addOrUpdate(i.title, i.url, i.favicon, i.isPrivate);
            }
        }
        temp.clear();
    }

    /**
     * Returns days.length age groups, one group for older items, and a most-visited list at the
     * end. With days {1, 7}: an item from 3 days ago fails the 1-day boundary, passes the 7-day
     * one and lands in group 1; one from 10 days ago lands in group 2. This gives 4 lists in
     * total. The days must be ascending for each item to land in the nearest bucket.
     */
    public LinkedList<LinkedList<HistoryItem>> createGroups(int[] days) {

        Date[] dates = new Date[days.length];
        for (int i = 0; i < days.length; i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Counts whole days back from the current time of day, not from midnight.
            cal.add(Calendar.DATE, -days[i]);
            dates[i] = cal.getTime();
        }

        LinkedList<LinkedList<HistoryItem>> groups = new LinkedList<LinkedList<HistoryItem>>();
        for (int i = 0; i < (days.length + 1); i++) {
            groups.add(new LinkedList<History.HistoryItem>());
        }
        if (history != null) {
            for (HistoryItem i : history) {
                boolean older = true;
                for (int j = 0; j < days.length; j++) {
                    Date d = dates[j];
                    if (i.dateVisited.compareTo(d) > 0) {
                        groups.get(j).add(i);
                        older = false;
                        break;
                    }
                }
                if (older) {
                    // The most-visited list is appended only after this loop, so getLast() is
                    // still the group for older items here.
                    groups.getLast().add(i);
                }
            }
        }
        groups.add(getMostVisited());
        return groups;
    }

    private LinkedList<HistoryItem> getMostVisited() {
        Comparator<HistoryItem> c = new Comparator<History.HistoryItem>() {

            @Override
            public int compare(HistoryItem lhs, HistoryItem rhs) {
                return rhs.visits.compareTo(lhs.visits);
            }
        };

        LinkedList<HistoryItem> sortedlist = new LinkedList<HistoryItem>();
        if (history != null) {
            // A shallow copy, so sorting does not change the order of history; Collections.sort is
            // stable, so ties keep their list order.
            sortedlist = (LinkedList<HistoryItem>) history.clone();
            Collections.sort(sortedlist, c);
        }
        return sortedlist;
    }

    /**
     * Creates a list with history items from DB
     */
    LinkedList<HistoryItem> getHistoryFromDb(int max) {

        LinkedList<HistoryItem> history = new LinkedList<HistoryItem>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The row limit is appended to the ORDER BY clause, giving "... DESC LIMIT max", so the
        // newest max rows are returned.
        String orderBy = BrowserDB.VISITED.toString() + " DESC " + "LIMIT " + max;
        // PRIVATE values are 0 or 1, so in private browsing this matches every row; otherwise only
        // non-private rows match.
        String where = BrowserDB.PRIVATE.toString() + " > -1";
        if(!browser.isPrivate()) {
            where = BrowserDB.PRIVATE.toString() + " = 0";
        }
        Cursor c = db.query(BrowserDB.H_TABLE.toString(), null, where,
                null, null, null, orderBy);
        if (c.getCount() == 0) {
            c.close();
            return history;
        } else {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                boolean isPrivate;
                if (c.getInt(c.getColumnIndex(BrowserDB.PRIVATE.toString())) == 1) {
                    isPrivate = true;
                } else {
                    isPrivate = false;
                }
                // Holds for every row the where clause lets through; it repeats the same private
                // filter.
                if ((!browser.isPrivate() && !isPrivate) || (browser.isPrivate())) {
                    HistoryItem i = new HistoryItem(c.getInt(c
                            .getColumnIndex(BrowserDB.ID.toString())), c
                            .getString(c.getColumnIndex(BrowserDB.TITLE
                                    .toString())), c.getString(c
                            .getColumnIndex(BrowserDB.URL.toString())), new Date(
                            c.getLong(c.getColumnIndex(BrowserDB.VISITED.toString()))),
                            c.getInt(c.getColumnIndex(BrowserDB.VISITS.toString())), null,
                            isPrivate);
                    history.add(i);
                    //Index to webz
                    try {
                        // Indexing errors are ignored so that one row cannot stop the load.
                        browser.webIndex.add(i, browser.indexAttributes);
                    } catch (SecurityException e) {
                    } catch (IllegalArgumentException e) {
                    } catch (NoSuchFieldException e) {
                    } catch (IllegalAccessException e) {
                    }
                }
                c.moveToNext();
            }

            c.close();
            return history;
        }

    }

    /**
     * Search history item by its id
     *
     * @return HistoryItem instance or null
     */
    public HistoryItem findById(Integer id) {
        // Requires history to be loaded; returns the first match in list order.
        for (HistoryItem i : history) {
            if (i.getId() == id) {
                return i;
            }
        }
        return null;
    }

    /**
     * Search history item by its url
     *
     * @return HistoryItem instance or null
     */
    public HistoryItem findByUrl(String url) {
        // Case-insensitive; returns the match nearest the front, which is the most recent entry
        // for that URL.
        for (HistoryItem i : history) {
            if (i.getUrl().equalsIgnoreCase(url)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Search history item by its position in linked list
     *
     * @return HistoryItem instance
     */
    public HistoryItem findByPosition(int index) {
        return history.get(index);
    }

    /**
     * Vrátí výčet prvků z historie
     */
    public Enumeration<HistoryItem> enumeration() {
        // Enumerates the live list, so changes made during iteration affect it.
        return Collections.enumeration(history);
    }

    /**
     * @return True - succesful, false - history is already clear
     */
    public boolean clear() {
        // The in-memory list is cleared only if the delete removed rows; an empty table leaves the
        // list as it is and returns false.
        if (clearFromDb()) {
            history.clear();
            currentPosition = 0;
            return true;
        } else {
            return false;
        }
    }

    public int size() {
        return history != null ? history.size() : 0;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * History item class, correspond to one visited page
     *
     */
    public class HistoryItem extends WebPageItem {
        /**
         * Date and time when this item was visited
         */
        private Date dateVisited;

        /**
         * How much times this item was visited
         */
        private Integer visits;

        /**
         * Id of HistoryItem in db. Null if history item wasnt stored in db yet
         */
        private Integer id;

        /**
         * Favicon of web page
         */
        private Bitmap favicon;

        private boolean isPrivate;

        /**
         * Used for new visits: id stays null until create() inserts the row, and the visit count
         * starts at 1.
         */
        private HistoryItem(String title, String url, Bitmap favicon, boolean isPrivate) {
            this.url = url;
            this.title = title;
            this.dateVisited = new Date();
            this.favicon = favicon;
            this.isPrivate = isPrivate;
            visits = 1;
        }

        private HistoryItem create() {
            // -1 when the URL or title is null or the insert fails; the item then stays out of the
            // list but is still indexed below.
            this.id = insertInDb();

            if (id != -1) {
                // A cursor above 0 means the user went back. Example: [c, b, a] with the cursor at
                // 1 on b, then a visit to d gives [c, d, b, a]. The sublist [c] is then deleted,
                // leaving [d, b, a] with the cursor at 0.
                if (currentPosition == 0) {
                    // jednoduse pridam
                    history.add(0, this);
                } else {

                    // pridam ho na pozici pred zacinkovanou indexem
                    // a odberu z historie jeho podslednim
                    history.add(currentPosition, this);

                    // remove elemnts in sublist from DB
                    List<HistoryItem> subHistory = history.subList(0, currentPosition);
                    if (subHistory.size() > 0) {
                        for (HistoryItem x : subHistory) {
                            // In private browsing only private rows are deleted from the database,
                            // but every dropped item leaves the list.
                            if ((x.isPrivate && browser.isPrivate()) || !browser.isPrivate()) {
                                removeFromDb(x.getId());
                            }
                        }
                        // subList is a view, so clearing it removes those items from history
                        // itself.
                        subHistory.clear();
                    }
                    currentPosition = 0;
                }
            }
            try {
                browser.webIndex.add(this, browser.indexAttributes);
            } catch (SecurityException e) {
            } catch (IllegalArgumentException e) {
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
            return this;

        }

        /**
         * Constructor is used by getHistoryFromDb()
         */
        private HistoryItem(int id, String title, String url, Date dateTime, int visits,
                            Bitmap favicon, boolean isPrivate) {
            this.id = id;
            this.url = url;
            this.title = title;
            this.visits = visits;
            this.dateVisited = dateTime;
            this.favicon = favicon;
            this.isPrivate = isPrivate;
        }

        /**
         * Update this history item. Correspond to visiting the page you have
         * allready visited before
         */
        private boolean update(String title, Bitmap icon, boolean isPrivate) {
            this.dateVisited = new Date();
            this.favicon = icon;
            visits++;
            // The flag can only go from private to public, so one public visit makes the entry
            // public for good.
            if (this.isPrivate && !isPrivate) {
                this.isPrivate = isPrivate;
            }

            // The cursor returns to the newest item only when the row was updated.
            if (updateInDb()) {
                currentPosition = 0;
                return true;
            }
            return false;
        }

        public Date getDateVisited() {
            return dateVisited;
        }

        public int getId() {
            return id;
        }

        public int getVisits() {
            return visits;
        }

        public Bitmap getFavicon() {
            return favicon;
        }

        /**
         * Inserts page into our db
         */
        private Integer insertInDb() {
            if (url == null || title == null) {
                return -1;
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put(BrowserDB.URL.toString(), url);
            v.put(BrowserDB.TITLE.toString(), title);
            v.put(BrowserDB.VISITS.toString(), visits);
            v.put(BrowserDB.VISITED.toString(), dateVisited.getTime());
            v.put(BrowserDB.PRIVATE.toString(), isPrivate ? 1 : 0);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, as a long that is
            // narrowed to int.
            return (int) db.insert(BrowserDB.H_TABLE.toString(), null, v);
        }

        private boolean removeFromDb(int id) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int count = db.delete(BrowserDB.H_TABLE.toString(), BrowserDB.ID.toString() + "=?",
                    new String[]{Integer.toString(id)});
            return count > 0;
        }

        public boolean isPrivate() {
            return isPrivate;
        }

        private boolean updateInDb() {
            if (url == null || title == null) {
                return false;
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put(BrowserDB.PRIVATE.toString(), isPrivate ? 1 : 0);
            v.put(BrowserDB.VISITS.toString(), visits);
            v.put(BrowserDB.VISITED.toString(), dateVisited.getTime());
            final String where = String.format("%s = %d", BrowserDB.ID.toString(),
                    this.id);
            final Integer count = db.update(BrowserDB.H_TABLE.toString(), v, where, null);
            if (count > 0) {
                return true;
            }
            return false;
        }


    }

    /**
     * @return True if clear succesful. False if history is already clear
     */
    private boolean clearFromDb() {
        // A null where clause deletes every row; the count is 0 when the table was already empty.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(BrowserDB.H_TABLE.toString(), null, null);
        if (count > 0) {
            return true;
        }
        return false;
    }


    public int getLimit() {
        return limit;
    }

    public void setLimit(int max) {
        limit = max;
    }

    /**
     * Each call moves the cursor one step toward older items. With 3 items and the cursor at 0, it
     * returns item 1; once the cursor is at 2, it returns null.
     */
    public String getBackUrl() {
        HistoryItem item = getBackItem();
        return item == null ? null : item.getUrl();
    }

    public String getBackUrlTimeDiff() {
        HistoryItem item = getBackItem();
        // Only items visited no more than exitTime before initTime, or after it, qualify. With the
        // default of one hour, a visit 30 minutes before class load passes. The cursor has already
        // moved even when null is returned.
        if (item != null && ((initTime - item.getDateVisited().getTime()) <= exitTime)) {
            return item.getUrl();
        } else {
            return null;
        }
    }

    /**
     * Moves the cursor one step toward index 0; at 0 it returns null.
     */
    public String getForwardUrl() {
        HistoryItem item = getForwardItem();
        return item == null ? null : item.getUrl();
    }

    private HistoryItem getBackItem() {
        if (isEmpty() || currentPosition == (size() - 1)) {
            return null;
        }
        return history.get(++currentPosition);
    }

    private HistoryItem getForwardItem() {
        if (isEmpty() || currentPosition == 0) {
            return null;
        }
        return history.get(--currentPosition);
    }

    public void setExitTimeDiff(long x) {
        exitTime = x;
    }

    public long getExitTimeDiff() {
        return exitTime;
    }

    public String getLastVisitedUrl(boolean isPrivate) {
        String s = null;
        if (history != null && history.size() != 0) {
            if(!isPrivate)
            {
                for (HistoryItem i:history) {
                    // When not browsing privately, returns the newest non-private URL, or null if
                    // there is none.
                    if(!i.isPrivate){
                        s = i.getUrl();
                        break;
                    }
                }
            }else
            {
                // In private browsing the newest item is returned whatever its flag.
                s = history.get(0).getUrl();
            }


        }
        return s;
    }

    /**
     * DB helper class that servers for managing SQLite db with history
     *
     */
    private class DBHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "history.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
         */
        private static final int DB_VERSION = 2;

        public DBHelper() {
            super(browser.getContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(BrowserDB.getHistoryCreateDatabaseSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only an upgrade from version 1 changes data: every existing row is set to PRIVATE =
            // 0.
            if (oldVersion == 1) {

                // upgrade from DataBase VERSION 1 to 2 - mark existing rows as not private
                db.execSQL("UPDATE " + BrowserDB.H_TABLE.toString() + " SET " + BrowserDB.PRIVATE
                        + "=0;");
            }

        }

    }


}
