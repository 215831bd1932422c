package com.tormelin.favorite;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.favorite.ndview.BookmarkDetailAdapter;

import java.util.ArrayList;

import app.item.ItemData;

/**
 * The bookmarks of one book (extras "key" and "key2", the book's record keys); a tap opens the
 * book at the bookmark, and this screen stays open.
 */
public class BookMarkDetailActivity extends BaseActivity {
    private final FavoriteListPresenter presenter = new FavoriteListPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attach(this);
        final ArrayList<ItemData> bookmarks = presenter.loadRecordsByKeys(getIntent().getStringExtra("key"),
                getIntent().getStringExtra("key2"));
        BookmarkDetailAdapter adapter = new BookmarkDetailAdapter(bookmarks, this);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.openChapterRecord(bookmarks.get(position));
            }
        });
        setContentView(listView);
    }
}
