package com.tormelin.zone.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.R;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.database.SearchHistoryDb;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history and the rows of the suggestion list. Row types: 0 clear the history, 4096 a
 * suggested word, 4097 a word of the history, 4352 a suggested book, 1048832 a group title,
 * -1 an empty filler row.
 */
public class SearchItems {
    public static final int TYPE_CLEAR_HISTORY = 0;
    public static final int TYPE_SUGGEST_WORD = 4096;
    public static final int TYPE_HISTORY_WORD = 4097;
    public static final int TYPE_BOOK = 4352;
    public static final int TYPE_GROUP = 1048832;
    public static final int TYPE_EMPTY = -1;

    /** Opens the search screen; extras go with it. */
    public static void openSearch(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, SearchActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static void startSearch(Activity activity, Bundle extras) {
        openSearch(activity, extras);
    }

    /** History words containing filter (all for an empty one), newest first. */
    public static String[] getHistory(String filter) {
        SearchHistoryDb db = new SearchHistoryDb();
        try {
            String[] words = db.getContents(filter);
            return words == null ? new String[0] : words;
        } finally {
            db.close();
        }
    }

    public static void saveHistory(String keyword) {
        SearchHistoryDb db = new SearchHistoryDb();
        try {
            db.saveContent(keyword);
        } finally {
            db.close();
        }
        SearchHintManager.getInstance().onSearched(keyword);
    }

    public static void clearHistory() {
        SearchHistoryDb db = new SearchHistoryDb();
        try {
            db.deleteAll();
        } finally {
            db.close();
        }
    }

    /** A row of type for each history word containing filter. */
    public static ArrayList<SearchRow> buildTypedRows(int type, String filter) {
        ArrayList<SearchRow> rows = new ArrayList<>();
        for (String word : getHistory(filter == null ? "" : filter)) {
            rows.add(new SearchRow(type, word, word));
        }
        return rows;
    }

    public static SearchRow createClearHistoryRow() {
        return new SearchRow(TYPE_CLEAR_HISTORY, ResourceUtil.getString(R.string.search_clear_history), null);
    }

    /**
     * Suggestion rows: the suggested words, then a titled group of the books of bookForm. They are
     * added to rows when given.
     */
    public static List<SearchRow> buildSuggestRows(List<SearchRow> rows, List<ProtocolData.PortalItem_Style3> words,
                                                   ProtocolData.PortalForm bookForm, String bookTitle) {
        List<SearchRow> result = rows == null ? new ArrayList<SearchRow>() : rows;
        if (words != null) {
            for (ProtocolData.PortalItem_Style3 word : words) {
                result.add(new SearchRow(TYPE_SUGGEST_WORD, word.left, word));
            }
        }
        if (bookForm != null && bookForm.dataItemList != null && !bookForm.dataItemList.isEmpty()) {
            result.add(new SearchRow(TYPE_GROUP, bookTitle, bookForm));
            for (ProtocolData.PortalItem_BaseStyle item : bookForm.dataItemList) {
                if (item instanceof ProtocolData.PortalItem_Style4) {
                    result.add(new SearchRow(TYPE_BOOK, ((ProtocolData.PortalItem_Style4) item).title, item));
                }
            }
        }
        return result;
    }

    /**
     * The list's rows: items, then empty rows up to visibleCount so the list covers the page
     * below it.
     */
    public static ArrayList<SearchRow> buildRows(List<SearchRow> items, int visibleCount) {
        ArrayList<SearchRow> rows = new ArrayList<>();
        if (items != null) {
            rows.addAll(items);
        }
        while (rows.size() < visibleCount) {
            rows.add(new SearchRow(TYPE_EMPTY, null, null));
        }
        return rows;
    }
}
