package com.zalnorio.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.browser.Bookmarks;
import com.zalnorio.browser.Bookmarks.BookmarkItem;
import com.zalnorio.browser.Browser;
import com.zalnorio.utils.SessionFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bookmarks, newest first. Tapping one opens it in the browser's current tab, the way
 * the History screen opens a page. The passcode lock applies as on the other screens.
 */
public class BookmarksActivity extends SessionFragmentActivity {

    private SharedPreferences prefs;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks_activity);
        setTitle(R.string.bookmarks_title);
        prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);
        list = (ListView) findViewById(R.id.bookmarks_list);
        list.setEmptyView(findViewById(R.id.bookmarks_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the BookmarkItem from the adapter set in onResume.
                BookmarkItem item = (BookmarkItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(BookmarksActivity.this, Home.class);
                intent.setAction(Intent.ACTION_VIEW);
                // The bookmark's URL goes to Home as intent data, with ACTION_VIEW and the type
                // "settings".
                intent.setDataAndType(Uri.parse(item.getUrl()), "settings");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Checked on every resume, so a change to passcodeLock applies on return.
        if (prefs.getBoolean("passcodeLock", false)) {
            setLoginActivity(new CheckPasscodeActivity());
        } else {
            setLoginActivity(null);
        }
        super.onResume();
        Bookmarks bookmarks = Browser.getBookmarks();
        // Without a Bookmarks object the list is empty and the empty view shows.
        List<BookmarkItem> items = bookmarks == null ? new ArrayList<BookmarkItem>() : bookmarks.getItems();
        // The adapter is rebuilt on every resume, so bookmarks added in the browser appear on
        // return.
        list.setAdapter(new ArrayAdapter<BookmarkItem>(this, R.layout.bookmarks_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so icon, title and URL are all set every time.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.bookmarks_item, parent, false);
                }
                BookmarkItem item = getItem(position);
                ((ImageView) convertView.findViewById(R.id.bookmark_icon)).setImageBitmap(item.getFavicon());
                ((TextView) convertView.findViewById(R.id.bookmark_title)).setText(item.getTitle());
                ((TextView) convertView.findViewById(R.id.bookmark_url)).setText(item.getUrl());
                return convertView;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on every pause, including when a bookmark opens Home.
        Home.isAdShowenNewLogic = true;
    }
}
