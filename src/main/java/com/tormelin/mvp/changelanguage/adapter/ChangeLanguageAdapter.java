/*
 * RecyclerView adapter that lists language entries and shows which one is selected. Each view
 * holder builds a selector background for its name view from two drawables: a flat rounded grey
 * one and a left-to-right pink gradient with a border. Binding a row stores its LangInfo on the
 * row's root view. It then asks the owning adapter whether that entry is selected, and the view's
 * selected state picks which drawable is shown.
 */
package com.tormelin.mvp.changelanguage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class ChangeLanguageAdapter extends AbsRecycleViewAdapter<ProtocolData.LangInfo, ChangeLanguageAdapter.LangInfoViewHolder> {
    public ChangeLanguageAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public LangInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder receives the adapter so that bindData can ask it for the selection state.
        return new LangInfoViewHolder(inflateView(R.layout.list_item_change_language_info, parent), this);
    }

    public static class LangInfoViewHolder extends AbsRecycleViewHolder<ProtocolData.LangInfo> {
        public TextView nameView;
        private ChangeLanguageAdapter adapter;
        private View rootView;

        public LangInfoViewHolder(View itemView, ChangeLanguageAdapter adapter) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            this.adapter = adapter;
            this.rootView = itemView;

            // Both drawables use a corner radius of 8dp, converted to pixels so the rounding looks
            // the same on every screen density.
            Drawable selectedDrawable = DrawableFactory.createRoundDrawable(itemView.getContext(), Color.parseColor("#f5f5f5"), AppUtil.dpToPx(8f));

            int[] colors = new int[]{
                    Color.parseColor("#fff6f7"),
                    Color.parseColor("#fee3ef")
            };

            // The two colours run from left to right. A separate border colour and two dp sizes,
            // converted to pixels, complete the drawable.
            Drawable unSelectedDrawable = DrawableFactory.createGradientDrawable(itemView.getContext(), colors, GradientDrawable.Orientation.LEFT_RIGHT, Color.parseColor("#f94692"), AppUtil.dpToPx(2.5f), AppUtil.dpToPx(8f));

            // The view's selected state chooses between the two drawables, so bindData only has to
            // call setSelected.
            Drawable solidSelectDrawable = DrawableFactory.createSelectorDrawable(selectedDrawable, unSelectedDrawable);

            // ViewCompat.setBackground applies the drawable on every supported API level.
            ViewCompat.setBackground(nameView, solidSelectDrawable);
        }

        @Override
        public void bindData(ProtocolData.LangInfo langInfo, int position) {
            // The tag is set before the null check, so a recycled row never keeps the previous
            // item's data for click handling.
            rootView.setTag(R.id.style_click_wrap_data, langInfo);

            // For a null item the text and selection keep whatever the recycled view showed last.
            if (langInfo != null) {
                nameView.setText(langInfo.langName);
                boolean selected = adapter.isSelected(langInfo);
                nameView.setSelected(selected);
            }

        }
    }
}
