package com.zalnorio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.browser.BrowserDB;
import com.zalnorio.browser.History;
import com.zalnorio.homepage.Homepage;
import com.zalnorio.tabs.TabsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {

    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    private Home home;
    private FragmentBrowser browser;

    private void startHome() {
        // An ACTION_MAIN intent, as when the app is started from the launcher.
        home = Host.startHome(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), Home.class));
        browser = home.getFragBrowser();
    }

    private void menu(int item) {
        Host.menu(home, item);
        // A new tab comes with animations of 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(item == R.id.menu_addtab ? 900 : 0));
    }

    private String loaded() {
        // This is the URL last passed to loadUrl. Moves back and forward in history are checked
        // with getUrl instead.
        return shadowOf(browser.getWebView()).getLastLoadedUrl();
    }

    private <T extends android.app.Activity> T open(int item, Class<T> screen) {
        menu(item);
        return Host.startNext(home, screen);
    }

    /** The page a screen hands to Home, delivered as Android delivers it to the running Home. */
    private void handBack(android.app.Activity screen) {
        Intent toHome = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.class.getName(), toHome.getComponent().getClassName());
        // Robolectric does not route the intent to the running Home, so it is delivered directly,
        // as Android does for a single running instance.
        home.onNewIntent(toHome);
    }

    private static List<String> urls(ExpandableListAdapter groups, int group) {
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < groups.getChildrenCount(group); i++)
            urls.add(((History.HistoryItem) groups.getChild(group, i)).getUrl());
        return urls;
    }

    @Test
    public void visitedPagesAreRecordedAndTheHistoryScreenOpensOneAndClearsThem() {
        startHome();
        Host.visit(home, "http://alpha.example.com/", "Alpha");
        Host.visit(home, "http://beta.example.com/", "Beta");
        Host.visit(home, "http://alpha.example.com/", "Alpha");
        // Visits made while private mode is on must not show in the history. commit is
        // synchronous, so the mode is in force before the visit.
        home.getSharedPreferences("dm_preferences", 0).edit().putBoolean("privateMode", true).commit();
        Host.visit(home, "http://private.example.com/", "Private");
        home.getSharedPreferences("dm_preferences", 0).edit().putBoolean("privateMode", false).commit();

        HistoryActivity screen = open(R.id.menu_history, HistoryActivity.class);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.history_list);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // A second visit moves the page to the front and counts it once more, in the same row.
        assertEquals(Arrays.asList("http://alpha.example.com/", "http://beta.example.com/"), urls(groups, 0));
        // The last group is "Most visited", and alpha heads it with its two visits.
        assertEquals(2, ((History.HistoryItem) groups.getChild(groups.getGroupCount() - 1, 0)).getVisits());
        // Flat position 2 with group 0 expanded: its header is 0, alpha is 1 and beta is 2.
        list.performItemClick(null, 2, groups.getChildId(0, 1));
        handBack(screen);
        assertEquals("http://beta.example.com/", loaded());

        screen.findViewById(R.id.history_clear_btn).performClick();
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
        // Clearing finishes the screen. When reopened, it lists nothing and hides the clear
        // button.
        assertTrue(screen.isFinishing());
        screen = open(R.id.menu_history, HistoryActivity.class);
        assertEquals(0, urls(((ExpandableListView) screen.findViewById(R.id.history_list)).getExpandableListAdapter(), 0).size());
        assertEquals(View.GONE, screen.findViewById(R.id.history_clear_btn).getVisibility());
    }

    @Test
    public void theHistoryScreenGroupsPagesByAgeAndListsTheMostVisited() {
        // A history from earlier runs of the app, in its own database.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("history.db"), null);
        db.execSQL(BrowserDB.getHistoryCreateDatabaseSql());
        // A version of 0 would make SQLiteOpenHelper treat the file as new and run its onCreate.
        db.setVersion(2);
        // The ages put one page in each group: 2 hours today, 3 days within 7, 10 days within 30,
        // 60 days older. The visit counts 1, 2, 5 and 3 order "Most visited" as weeks, months,
        // days, hours.
        Object[][] rows = {{"http://hours.example/", 2 * HOUR, 1}, {"http://days.example/", 3 * DAY, 2},
                {"http://weeks.example/", 10 * DAY, 5}, {"http://months.example/", 60 * DAY, 3}};
        for (Object[] row : rows) {
            ContentValues v = new ContentValues();
            v.put(BrowserDB.URL.toString(), (String) row[0]);
            v.put(BrowserDB.TITLE.toString(), "t");
            v.put(BrowserDB.VISITED.toString(), System.currentTimeMillis() - (Long) row[1]);
            v.put(BrowserDB.VISITS.toString(), (Integer) row[2]);
            v.put(BrowserDB.PRIVATE.toString(), 0);
            db.insert(BrowserDB.H_TABLE.toString(), null, v);
        }
        db.close();
        startHome();

        // The screen, turned, is made anew with its one history.
        menu(R.id.menu_history);
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().recreate().get();
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.main)).getChildCount());
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.history_list);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        String[] names = {"Today (1)", "Last 7 days (1)", "Last 30 days (1)", "Older (1)", "Most visited (4)"};
        assertEquals(names.length, groups.getGroupCount());
        for (int g = 0; g < names.length; g++)
            assertEquals(names[g], ((TextView) groups.getGroupView(g, false, null, list).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(Arrays.asList("http://hours.example/"), urls(groups, 0));
        assertEquals(Arrays.asList("http://days.example/"), urls(groups, 1));
        assertEquals(Arrays.asList("http://weeks.example/"), urls(groups, 2));
        assertEquals(Arrays.asList("http://months.example/"), urls(groups, 3));
        assertEquals(Arrays.asList("http://weeks.example/", "http://months.example/", "http://days.example/",
                "http://hours.example/"), urls(groups, 4));
    }

    @Test
    public void theCurrentPageIsBookmarkedAndTheBookmarksScreenListsAndOpensIt() {
        startHome();
        Host.visit(home, "http://recipes.example.com/", "Recipes");
        browser.getView().findViewById(R.id.addBookmark).performClick();
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        // A second tap on the same page leaves a single bookmark, as the count of 1 below shows.
        browser.getView().findViewById(R.id.addBookmark).performClick();
        // Another page is visited, so the URL loaded after the tap can only come from the
        // bookmark.
        Host.visit(home, "http://other.example.com/", "Other");

        BookmarksActivity screen = open(R.id.menu_bookmarks, BookmarksActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.bookmarks_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        handBack(screen);
        assertEquals("http://recipes.example.com/", loaded());
    }

    @Test
    public void aNewTabShowsTheHomepageWhoseSearchBoxSearches() {
        startHome();
        menu(R.id.menu_addtab);
        WebView tab = browser.getWebView();
        Homepage homepage = Host.find(browser.getView(), Homepage.class);
        EditText search = (EditText) homepage.findViewById(R.id.editTextSearch);
        search.setText("funny cats");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The query is sent with its space encoded as '+'.
        assertEquals("http://search.mirmay.example/search?q=funny+cats", shadowOf(tab).getLastLoadedUrl());
        // Searching removes the homepage from the browser view.
        assertNull(Host.find(browser.getView(), Homepage.class));
    }

    @Test
    public void theMenuItemsDoWhatTheySay() {
        startHome();
        Host.visit(home, "http://first.example.com/", "First");
        Host.visit(home, "http://second.example.com/", "Second");
        WebView page = browser.getWebView();
        menu(R.id.refresh);
        assertEquals("http://second.example.com/", loaded());
        menu(R.id.previous);
        assertEquals("http://first.example.com/", page.getUrl());
        menu(R.id.next);
        assertEquals("http://second.example.com/", page.getUrl());

        Object[][] screens = {{R.id.menu_history, HistoryActivity.class}, {R.id.menu_bookmarks, BookmarksActivity.class},
                {R.id.menu_files, FilesActivity.class}, {R.id.menu_settings, SettingsActivity.class}};
        for (Object[] screen : screens) {
            menu((Integer) screen[0]);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // screen its own item started.
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        menu(R.id.menu_review);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.zalnorio", rate.getDataString());

        menu(R.id.menu_addtab);
        // The tab Home starts with plus the one added.
        assertEquals(2, TabsManager.getTabs().size());
    }
}
