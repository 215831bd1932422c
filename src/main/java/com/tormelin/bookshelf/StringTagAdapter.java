/*
 * Binds plain string tags to rows whose text color and background change with the selected state,
 * which bindData sets from the adapter's selection. Each holder builds its own pair of round rect
 * drawables and a selector once, in its constructor.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.TextConverter;
import com.tormelin.mainutil.tutil.CommonUtil;
import com.tormelin.widgets.ColorStateHelper;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.BaseListAdapter;

public class StringTagAdapter extends BaseListAdapter<String, StringTagAdapter.StringTagViewHolder> {
    public StringTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected StringTagViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new StringTagViewHolder(inflate(R.layout.item_message_reply_string_tag), this);
    }

    public static class StringTagViewHolder extends BaseListAdapter.BaseViewHolder<String> {
        TextView textView;
        private BaseListAdapter adapter;

        public StringTagViewHolder(View itemView, BaseListAdapter adapter) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            textView.setTextColor(ColorStateHelper.selectedColors(Color.parseColor("#999999"), Color.parseColor("#3399ff")));
            // The two round rects differ only in their color argument and are combined into a
            // state selector that becomes the text background.
            GradientDrawable selected = DrawableFactory.createRoundRect(getContext(), 0, Color.parseColor("#3399ff"), CommonUtil.dipToPx(1), CommonUtil.dipToPx(3));
            GradientDrawable normal = DrawableFactory.createRoundRect(getContext(), 0, Color.parseColor("#e5e5e5"), CommonUtil.dipToPx(1), CommonUtil.dipToPx(3));
            ViewCompat.setBackground(textView, DrawableFactory.createSelector(normal, selected));
            this.adapter = adapter;
        }

        @Override
        protected void bindData(String o) {
            // Selection is read from the adapter on every bind, so recycled rows pick up the
            // current state; the text passes through TextConverter first.
            boolean selected = adapter.isSelected(o);
            textView.setText(TextConverter.convert(o));
            textView.setSelected(selected);
        }
    }
}
