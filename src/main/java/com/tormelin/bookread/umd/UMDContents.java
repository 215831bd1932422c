/*
 * Lists a UMD book's chapter titles read by UmdParser and opens the reader at the tapped chapter,
 * passing the book path, the chapter title, the caller's "from" extra and the chapter's offset.
 * The title and offset lists are kept in static fields, so getChapterName can turn a reading
 * offset back into a title after this screen has closed. They always hold whichever book was
 * listed last.
 */
package com.tormelin.bookread.umd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.ReaderIntentFactory;
import com.tormelin.changdulib.parser.umd.UmdParser;

import java.util.List;

/** The chapter list of a UMD book ("absolutePath"); a chapter opens in the reader. */
public class UMDContents extends BaseActivity {
    /**
     * Parallel lists indexed by chapter, replaced by each onCreate; getChapterName stops at the
     * shorter of the two.
     */
    private static List<String> titles;
    private static List<Long> offsets;

    /** The title of the chapter of the last listed book that holds the offset. */
    public static String getChapterName(long offset) {
        if (titles == null || offsets == null) {
            return "";
        }
        String name = titles.isEmpty() ? "" : titles.get(0);
        // Keeps the last chapter whose offset is at or below the one asked for. With offsets 0,
        // 500 and 1200 and an offset of 700, the second title wins; an offset below every entry
        // falls back to the first title.
        for (int i = 0; i < offsets.size() && i < titles.size(); i++) {
            if (offsets.get(i) <= offset) {
                name = titles.get(i);
            }
        }
        return name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("absolutePath");
        UmdParser umd = new UmdParser(path);
        titles = umd.getChapterTitles();
        offsets = umd.getChapterOffsets();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new ReaderIntentFactory.ReaderLaunchBuilder(UMDContents.this).build();
                intent.putExtra("absolutePath", path);
                intent.putExtra("chapterName", titles.get(position));
                intent.putExtra("from", getIntent().getStringExtra("from"));
                // A chapter without an offset entry still opens, only without a location extra.
                if (position < offsets.size()) {
                    intent.putExtra("location", offsets.get(position));
                }
                startActivity(intent);
                finish();
            }
        });
        setContentView(list);
        setTitle(umd.getTitle());
    }
}
