package com.zalnorio.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalnorio.Host;
import com.zalnorio.R;
import com.zalnorio.tabs.TabsManager;
import com.zalnorio.views.Home;
import com.zalnorio.views.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private Home home;
    private EditText addressBar;
    private ListView suggestionList;

    @Before
    public void startHome() {
        // A launcher's ACTION_MAIN intent; Host clears static state and serves the download
        // service first.
        home = Host.startHome(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), Home.class));
        addressBar = (EditText) home.getFragBrowser().getView().findViewById(R.id.edit_url);
        suggestionList = (ListView) home.getFragBrowser().getView().findViewById(R.id.autocomplete_listview);
    }

    private void enter(String text) {
        addressBar.setText(text);
        addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Only what the app last asked the WebView to load; no page is fetched.
     */
    private String loaded() {
        return shadowOf(home.getFragBrowser().getWebView()).getLastLoadedUrl();
    }

    /** Keys typed one by one into the emptied address bar; returns the suggested pages. */
    private List<String> type(String text) {
        // Emptied, then appended one character at a time so each change reaches the bar's
        // listeners as typing does.
        addressBar.setText("");
        for (char c : text.toCharArray())
            addressBar.append(String.valueOf(c));
        List<String> urls = new ArrayList<String>();
        // A hidden list counts as no suggestions, even if its adapter still holds items.
        if (suggestionList.getVisibility() == View.VISIBLE)
            for (int i = 0; i < suggestionList.getAdapter().getCount(); i++)
                urls.add(((WebPageItem) suggestionList.getAdapter().getItem(i)).getUrl());
        return urls;
    }

    @Test
    public void addressBarLoadsAnAddressAndSearchesWordsWithTheEngineChosenInSettings() {
        enter("example.com/news");
        assertEquals("http://example.com/news", loaded());

        Robolectric.buildActivity(SettingsActivity.class).setup().get().chooseSearchEngines(null);
        AlertDialog engines = ShadowAlertDialog.getLatestAlertDialog();
        // Bing is picked by its label's position, so a reordered list does not break the test.
        shadowOf(engines).clickOnItem(Arrays.asList(shadowOf(engines).getItems()).indexOf("Bing"));

        enter("cheap flights");
        // Spaces in the query become +.
        assertEquals("http://www.bing.com/search?q=cheap+flights", loaded());
    }

    @Test
    public void addressOrSearchAndTheEngineItRunsOn() {
        // Each row is input and expected URL; only rows on search.mirmay.example must count as
        // searches. Encoding example: "c# & chips" gives c%23+%26+chips.
        String[][] cases = {
                {"example.com", "http://example.com"},
                {"https://secure.example.org/a?b=c", "https://secure.example.org/a?b=c"},
                {"ftp://files.example.net/x.zip", "ftp://files.example.net/x.zip"},
                {"recipes", "http://search.mirmay.example/search?q=recipes"},
                {"two words", "http://search.mirmay.example/search?q=two+words"},
                {"c# & chips", "http://search.mirmay.example/search?q=c%23+%26+chips"},
        };
        for (String[] c : cases) {
            UrlChecker checker = new UrlChecker(home, c[0]);
            // The input is the message, naming the row that failed.
            assertEquals(c[0], c[1], checker.getValidOrSearchUrl());
            assertEquals(c[0], c[1].contains("mirmay"), checker.isSearch());
        }
    }

    @Test
    public void aPageTitledWhileTheHistoryStartsLoadingIsRecordedOnceItHasLoaded() {
        // A new History still loading its store receives an entry while in temp mode.
        final History history = new History(home.getFragBrowser().getBrowser());
        history.addOrUpdate("Early", "http://early.example.com/", null, false);
        // Loaded means entries present and temp mode left; the early entry must survive the
        // switch.
        assertTrue(Host.await(() -> history.size() > 0 && !history.isInTempMode()));
        assertEquals("Early", history.findByUrl("http://early.example.com/").getTitle());
    }

    @Test
    public void typingSuggestsVisitedPagesAndPickingOneLoadsIt() {
        Host.visit(home, "http://recipes.example.com/soup.html", "Tomato soup");
        // Matching ignores case: "Soup" finds the page titled "Tomato soup".
        assertEquals(Arrays.asList("http://recipes.example.com/soup.html"), type("Soup"));

        // Picking a suggestion loads its URL and hides the list.
        suggestionList.performItemClick(null, 0, 0);
        assertEquals("http://recipes.example.com/soup.html", loaded());
        assertEquals(View.GONE, suggestionList.getVisibility());
    }

    @Test
    public void suggestionsShowEachPageOnceRankedByHowOftenTheWordsOccur() {
        // news.example.com is visited twice here, yet suggestions must list it once.
        Host.visit(home, "http://news.example.com/", "Garden news");
        Host.visit(home, "http://garden.example.com/garden-tools.html", "Garden tools for your garden");
        Host.visit(home, "http://shop.example.com/", "Tools");
        Host.visit(home, "http://news.example.com/", "Garden news");
        // "garden" occurs twice in the second page's title and twice in its address, against once
        // in the news title; the Tools page has none and is left out.
        assertEquals(Arrays.asList("http://garden.example.com/garden-tools.html", "http://news.example.com/"),
                type("garden"));
        // Each word counts, in the title and in the address, by its length and its occurrences.
        assertEquals(Arrays.asList("http://garden.example.com/garden-tools.html", "http://news.example.com/",
                "http://shop.example.com/"), type("news tools"));
        // With no match the list stays hidden, so the result is empty.
        assertEquals(new ArrayList<String>(), type("zebra"));
    }

    @Test
    public void aLongPressedLinkOpensHereOrInANewTab() {
        final WebView page = home.getFragBrowser().getWebView();
        // The hit test reports an anchor, as a long press on a link does.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "http://example.com/linked.html"));
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 opens the link here, item 1 in a new tab.
        assertArrayEquals(new CharSequence[]{"Open link", "Open in new tab"}, shadowOf(choice).getItems());
        shadowOf(choice).clickOnItem(0);
        assertEquals("http://example.com/linked.html", loaded());
        // Opening here keeps a single tab.
        assertEquals(1, TabsManager.getTabs().size());

        shadowOf(page).getOnLongClickListener().onLongClick(page);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The new tab brings its own WebView and loads later, so this waits until the browser
        // shows it with the link.
        assertTrue(Host.await(() -> home.getFragBrowser().getWebView() != page
                && "http://example.com/linked.html".equals(loaded())));
        assertEquals(2, TabsManager.getTabs().size());
    }
}
