package com.zalnorio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class InvertedIndexTest {

    static class Page {
        String title;
        String url;

        Page(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    private static HashSet<Object> found(List<Object> results) {
        return new HashSet<>(results);
    }

    @Test
    public void searchFindsObjectsByWordsOfTheirFieldsAndNarrowsUntilReset() throws Exception {
        InvertedIndex index = new InvertedIndex();
        Page news = new Page("Daily News", "http://news.example.com/today.html");
        Page music = new Page("Music Videos 2024", "http://tube.example.com/music");
        String[] fields = {"title", "url"};
        index.add(news, fields);
        index.add(music, fields);

        assertEquals(new HashSet<Object>(Arrays.asList(news, music)), found(index.search("example")));
        // Partial words match, and a later search looks only within the last result's terms.
        assertEquals(new HashSet<Object>(Arrays.asList(news, music)), found(index.search("exam")));
        // Without reset() each search narrows the last one, so unrelated searches below reset
        // first.
        assertTrue(found(index.search("mus")).isEmpty());

        // A typed word is lower-cased and loses its digits, as an indexed one does.
        index.reset();
        assertEquals(new HashSet<Object>(Arrays.asList(music)), found(index.search("Music2024")));
        // Excluded words, digits and the empty query are never found.
        index.reset();
        // "html" is indexed from the URL yet never found, so it counts as an excluded word.
        assertTrue(found(index.search("html")).isEmpty());
        index.reset();
        assertTrue(found(index.search("2024")).isEmpty());
        // The empty query gives null, not an empty list.
        assertNull(index.search(""));
    }
}
