/*
 * Holds the rows of the search list and draws each row as a plain TextView of fixed height, with
 * the first case-insensitive match of the keyword in bold. Rows arrive whole through setItems.
 * clearHistory and the popup's delete do not edit the current list: they build a new list without
 * the removed rows, swap it in, then notify the list. A long press on a history row creates a
 * SearchPopupItem, which shows a delete action over the row and reports itself to the popup
 * listener when it is shown and again when it is dismissed.
 */
package com.tormelin.zone.search;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.database.SearchHistoryDb;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestion list under the search field. Words show the typed keyword in bold; a long press on
 * a history word offers to delete it in a popup, which the screen is told of so an outside touch
 * can close it.
 */
public class SearchAdapter extends BaseAdapter implements View.OnLongClickListener {
    private final Context context;
    private final int rowHeight;
    private List<SearchRow> items = new ArrayList<>();
    private List<SearchRow> suggestions;
    private String keyword;
    private SearchActivity.PopupListener popupListener;

    public SearchAdapter(Context context) {
        this.context = context;
        // 55dp converted to pixels for the display density; row padding and popup padding are
        // derived from it. At density 3 this gives 165px rows and 41px side padding (165 / 4,
        // integer division).
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55,
                context.getResources().getDisplayMetrics());
    }

    public void setItems(List<SearchRow> items) {
        // A null list becomes an empty one, so getCount and getView never see null. The given list
        // itself is kept, not copied. Nothing is notified here, so the caller must refresh the
        // list.
        this.items = items == null ? new ArrayList<SearchRow>() : items;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    /** The suggestion rows last received; null when they are out of date. */
    public void setSuggestions(List<SearchRow> suggestions) {
        this.suggestions = suggestions;
    }

    public void setPopupListener(SearchActivity.PopupListener popupListener) {
        this.popupListener = popupListener;
    }

    /** Deletes the stored history and drops its rows. */
    public void clearHistory() {
        SearchItems.clearHistory();
        List<SearchRow> kept = new ArrayList<>();
        for (SearchRow row : items) {
            // The clear-history row goes along with the words. Group, suggestion, book and filler
            // rows stay, in their order.
            if (row.type != SearchItems.TYPE_HISTORY_WORD && row.type != SearchItems.TYPE_CLEAR_HISTORY) {
                kept.add(row);
            }
        }
        items = kept;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Filler rows only pad the list, so the list treats them as not clickable.
        return items.get(position).type != SearchItems.TYPE_EMPTY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. Every property is set again below
        // because a recycled view still carries the state of its previous row.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        view.setGravity(Gravity.CENTER_VERTICAL);
        int padding = rowHeight / 4;
        view.setPadding(padding, 0, padding, 0);
        SearchRow row = items.get(position);
        view.setTextColor(row.type == SearchItems.TYPE_GROUP || row.type == SearchItems.TYPE_CLEAR_HISTORY
                ? Color.GRAY : context.getResources().getColor(R.color.uniform_text_1));
        view.setText(highlight(row.text));
        view.setTag(row);
        // Only history words get the long-press handler. Other rows clear it, so a recycled view
        // does not keep one.
        view.setOnLongClickListener(row.type == SearchItems.TYPE_HISTORY_WORD ? this : null);
        view.setLongClickable(row.type == SearchItems.TYPE_HISTORY_WORD);
        return view;
    }

    private CharSequence highlight(CharSequence text) {
        // Filler rows have null text; they, and any text while there is no keyword, are returned
        // unstyled.
        if (text == null || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString s = new SpannableString(text);
        // Both sides are lower-cased so the match ignores case, and only the first match is bold.
        // For keyword "ab" in "Abcab", start is 0 and characters 0 to 2 are spanned.
        int start = text.toString().toLowerCase().indexOf(keyword.toLowerCase());
        if (start >= 0) {
            s.setSpan(new KeywordBoldSpan(this, 1F), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    @Override
    public boolean onLongClick(View v) {
        SearchRow row = (SearchRow) v.getTag();
        // The tag set in getView gives the row; its text becomes the word that the popup deletes.
        SearchPopupItem popupItem = new SearchPopupItem(v, String.valueOf(row.text));
        popupItem.show();
        // Returning true consumes the long press.
        return true;
    }

    /** The popup that deletes one history word. */
    public class SearchPopupItem implements View.OnClickListener, PopupWindow.OnDismissListener {
        public final View view;
        private final PopupWindow popup;
        private final String word;
        private final View anchor;

        SearchPopupItem(View anchor, String word) {
            this.word = word;
            TextView delete = new TextView(context);
            delete.setText(R.string.search_delete_history);
            delete.setBackgroundColor(Color.DKGRAY);
            delete.setTextColor(Color.WHITE);
            delete.setPadding(rowHeight / 4, rowHeight / 6, rowHeight / 4, rowHeight / 6);
            delete.setOnClickListener(this);
            view = delete;
            popup = new PopupWindow(delete, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOnDismissListener(this);
            this.anchor = anchor;
        }

        void show() {
            // The x offset is half the row width and the y offset is one row height up, so the
            // popup appears over the pressed row rather than below it.
            popup.showAsDropDown(anchor, anchor.getWidth() / 2, -anchor.getHeight());
            if (popupListener != null) {
                popupListener.onPopupAdded(this);
            }
        }

        public void dismiss() {
            popup.dismiss();
        }

        @Override
        public void onClick(View v) {
            SearchHistoryDb db = new SearchHistoryDb();
            try {
                // The database is closed even when the delete throws; in that case the rows stay
                // unchanged and the popup stays open.
                db.deleteByContent(word);
            } finally {
                db.close();
            }
            List<SearchRow> kept = new ArrayList<>();
            for (SearchRow row : items) {
                // Every history row with this text is removed; suggestion rows with the same text
                // stay.
                if (!(row.type == SearchItems.TYPE_HISTORY_WORD && word.equals(String.valueOf(row.text)))) {
                    kept.add(row);
                }
            }
            items = kept;
            notifyDataSetChanged();
            // Dismissing runs onDismiss, which tells the listener the popup is gone.
            dismiss();
        }

        @Override
        public void onDismiss() {
            if (popupListener != null) {
                popupListener.onPopupRemoved(this);
            }
        }
    }
}
