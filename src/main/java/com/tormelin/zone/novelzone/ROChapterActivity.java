/*
 * Requests one catalogue page of up to 100 chapters of an online book, the page that holds the
 * chapter index passed in, and fills a list whose rows follow the chapters field. CatalogueTask
 * loads the page off the main thread. A tap hands the chapter back to a caller that started the
 * screen for a result. With no such caller, OpenTask loads the chapter through the shared
 * NovelZoneSession and opens the reader. When the intent sets show_Content_Menu, the loaded page
 * also feeds the batch download menu.
 */
package com.tormelin.zone.novelzone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.ViewerActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.zone.loder.BatchDownloadMenu;

import page.PageResult;

import java.util.ArrayList;

/**
 * The chapter catalogue of an online book (extras "bookid", "siteid", "bookname", "chapterIndex"):
 * the catalogue page that holds the current chapter. A tap returns the chosen chapter to the
 * caller (extra "chapterIndex").
 */
public class ROChapterActivity extends BaseActivity {
    private static final int PAGE_SIZE = 100;
    /**
     * Kept in the same order as the adapter's titles, so one list position indexes both.
     */
    private final ArrayList<ChapterItem> chapters = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** A range of chapters picked for download. */
    public static class ChapterGroup {
        public final int from;
        public final int to;

        public ChapterGroup(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No calling activity means the screen was started without asking for a result, so
                // the chapter is opened here instead of being returned.
                if (getCallingActivity() == null) {
                    new OpenTask().execute(chapters.get(position).getIndex());
                    return;
                }
                Intent data = new Intent();
                data.putExtra("chapterIndex", chapters.get(position).getIndex());
                data.putExtra("chapterid", chapters.get(position).getChapterId());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
        String bookName = getIntent().getStringExtra("bookname");
        if (bookName != null) {
            setTitle(bookName);
        }
        // A missing index defaults to 0, which loads the first catalogue page.
        new CatalogueTask().execute(getIntent().getIntExtra("chapterIndex", 0));
    }

    /** Opened from the store: fetches the chapter through the book's session and reads it; a locked one stays shut. */
    private class OpenTask extends AsyncTask<Integer, Void, PageResult> {
        /**
         * Set in the background step and read in onPostExecute, which needs the chapter number to
         * open the book at.
         */
        private int index;

        @Override
        protected PageResult doInBackground(Integer... index) {
            this.index = index[0];
            NovelZoneSession session = NovelZoneSession.getInstance();
            return session == null ? null : session.loadPage(ROChapterActivity.this, this.index, false, 0, true, null,
                    false, false, false, false, null, null, null, 0);
        }

        @Override
        protected void onPostExecute(PageResult result) {
            // A null result, whether from loadPage or because there is no session, is shown as a
            // locked chapter.
            if (result == null) {
                ToastUtil.showToast(R.string.chapter_lock_text_1);
                return;
            }
            Intent intent = getIntent();
            NovelZoneSession.openOnlineBook(ROChapterActivity.this, result.filePath, index, intent.getStringExtra("siteid"),
                    intent.getStringExtra("bookid"), intent.getStringExtra("from"),
                    intent.getStringExtra(ViewerActivity.KEY_PRIMEVAL_URL), null, false, 0, 0, false);
        }
    }

    private class CatalogueTask extends AsyncTask<Integer, Void, ChapterItem[]> {
        @Override
        protected ChapterItem[] doInBackground(Integer... index) {
            Intent intent = getIntent();
            // The page number is 1-based: index 99 gives page 1, 100 gives page 2, 250 gives 250 /
            // 100 + 1 = 3, and a negative index is clamped to 0, giving page 1.
            return new ChapterLoader().fetchChapters(intent.getStringExtra("siteid"), intent.getStringExtra("bookname"),
                    intent.getStringExtra("bookid"), Math.max(0, index[0]) / PAGE_SIZE + 1, PAGE_SIZE);
        }

        @Override
        protected void onPostExecute(ChapterItem[] result) {
            // Both lists are emptied even when the fetch returned null, which leaves an empty
            // catalogue.
            chapters.clear();
            adapter.clear();
            if (result != null) {
                for (ChapterItem chapter : result) {
                    chapters.add(chapter);
                    adapter.add(chapter.getName());
                }
                if (getIntent().getBooleanExtra("show_Content_Menu", false)) {
                    showBatchMenu(result);
                }
            }
        }
    }

    /**
     * Opened by a book's download action: the batch download/buy menu over the catalogue, the book sold whole at the
     * price of its charged chapters.
     */
    private void showBatchMenu(ChapterItem[] result) {
        // Only charged chapters of this loaded page add to the price: charged chapters at 10 and
        // 15 plus an uncharged one at 20 give 25.
        int price = 0;
        for (ChapterItem chapter : result) {
            price += chapter.isCharge() ? chapter.getPrice() : 0;
        }
        Intent intent = getIntent();
        String bookId = intent.getStringExtra("bookid");
        String bookName = intent.getStringExtra("bookname");
        // A positive price gives book type 3 and whole-book payment; a price of 0 gives type 0 and
        // a book whose isFree is true, since wmlInfos is null.
        new BatchDownloadMenu(this, bookId, intent.getIntExtra("chapterIndex", 0), bookName,
                new OnlineBookInfo(bookId, bookName, price > 0 ? 3 : 0, 1, price, price > 0, null),
                new DataRequestManager()).loadAndShowMenu(true);
    }
}
