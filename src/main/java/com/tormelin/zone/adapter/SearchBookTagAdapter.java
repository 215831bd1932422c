/*
 * Shows each tag string as an 11sp grey TextView on a grey tag background, built in code rather
 * than inflated. Each tag wraps its text, and one 4dp value serves as both its side padding and
 * the gap after it.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;

/**
 * The small info tags (category, status, word count...) under a book of the search results.
 */
public class SearchBookTagAdapter extends AbsRecycleViewAdapter<String, SearchBookTagAdapter.TagHolder> {

    public SearchBookTagAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        view.setTextColor(parent.getResources().getColor(R.color.uniform_text_21));
        view.setBackgroundResource(R.drawable.bg_form_tag_selector_grey);
        // Turns 4dp into pixels by the display density; at density 2.0 that is 8 px, and the cast
        // drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                parent.getResources().getDisplayMetrics());
        view.setPadding(padding, 0, padding, 0);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a right margin, so the gap follows every tag, the last one too.
        params.rightMargin = padding;
        view.setLayoutParams(params);
        return new TagHolder(view);
    }

    static class TagHolder extends AbsRecycleViewHolder<String> {
        TagHolder(TextView view) {
            super(view);
        }

        @Override
        public void bindData(String tag, int position) {
            ((TextView) itemView).setText(tag);
        }
    }
}
