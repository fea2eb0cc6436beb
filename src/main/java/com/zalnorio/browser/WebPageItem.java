package com.zalnorio.browser;

/**
 * A page known to the browser (history entry or bookmark). The field names title and url are
 * read by reflection for the search index. Two items are equal when their URLs match ignoring
 * case, so suggestions show each page once.
 */
public class WebPageItem {

    /**
     * Renaming title or url breaks the reflection-based search index, and Bookmarks swallows that
     * failure.
     */
    protected String title;
    protected String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WebPageItem)) {
            return false;
        }
        String other = ((WebPageItem) o).url;
        return url == null ? other == null : url.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        // Lowercased so that items equal ignoring case also get equal hash codes.
        return url == null ? 0 : url.toLowerCase().hashCode();
    }
}
