/*
 * Builds its layout in code: a row of two text tabs above one list view. The list's adapter is
 * swapped between history and bookmarks. Each tab click reloads its data from the store, so a list
 * is fresh on every switch. The item click listener tells the tabs apart by which adapter is set.
 * It then indexes the list loaded for that tab (histories or bookmarks), so each adapter and its
 * list must be replaced together.
 */
package com.tormelin.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileBrowserManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.ndview.BookmarkMainAdapter;
import com.tormelin.favorite.ndview.HistoryAdapter;

import java.util.ArrayList;

import app.item.DownloadTaskRecord;
import app.item.ItemData;

/**
 * Reading history and bookmarks, in two tabs. A history entry opens its book where it was left; a
 * book of the bookmarks opens the list of its bookmarks.
 */
public class FavoritesActivity extends BaseActivity {
    /**
     * At most this many recent history entries are read and shown.
     */
    private static final int HISTORY_LIMIT = 100;

    private final FavoriteListPresenter presenter = new FavoriteListPresenter();
    private ListView listView;
    private HistoryAdapter historyAdapter;
    private BookmarkMainAdapter bookmarkAdapter;
    /**
     * Both start empty and are replaced, not changed in place, by showHistory and showBookmarks;
     * the click position indexes them.
     */
    private ArrayList<DownloadTaskRecord> histories = new ArrayList<>();
    private ArrayList<ItemData> bookmarks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attach(this);
        historyAdapter = new HistoryAdapter(this);
        bookmarkAdapter = new BookmarkMainAdapter(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(this);
        // Width 0 with weight 1 splits the row evenly between the two tabs; -2 is WRAP_CONTENT
        // height.
        tabs.addView(tab(R.string.history, false), new LinearLayout.LayoutParams(0, -2, 1));
        tabs.addView(tab(R.string.bookmark, true), new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(tabs);
        listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getAdapter() == historyAdapter) {
                    FileBrowserManager.getInstance(FavoritesActivity.this).openRecord(histories.get(position));
                } else {
                    // a book's row opens the list of its bookmarks, whose rows open it at their place
                    startActivity(new Intent(FavoritesActivity.this, BookMarkDetailActivity.class)
                            .putExtra("key", bookmarks.get(position).getAuthor()).putExtra("key2", bookmarks.get(position).getKey()));
                }
            }
        });
        // Height 0 with weight 1 makes the list fill the space left below the tabs.
        root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        // History is the first tab shown. listView must already exist before this call.
        showHistory();
    }

    /**
     * Padding here is in pixels, not dp.
     */
    private TextView tab(int textRes, final boolean bookmark) {
        TextView view = new TextView(this);
        view.setText(textRes);
        view.setPadding(24, 24, 24, 24);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookmark) {
                    showBookmarks();
                } else {
                    showHistory();
                }
            }
        });
        return view;
    }

    private void showHistory() {
        // The field is reassigned before the adapter is set, so clicks index the same list that
        // the adapter shows.
        histories = DatabaseManager.getReadingDatabase().getRecentHistory(HISTORY_LIMIT);
        historyAdapter.setHistories(histories);
        listView.setAdapter(historyAdapter);
    }

    private void showBookmarks() {
        bookmarks = presenter.loadAllRecords();
        bookmarkAdapter.setBookmarks(bookmarks);
        listView.setAdapter(bookmarkAdapter);
    }
}
