/*
 * Builds a search result row and fills it from the first entry of a FormItem. createHolder looks
 * up the cover, title, intro, three IconView slots with their dividers and groups, and a tag list,
 * and styles them once. bindHolder then sets only the content. currentItem remembers the last item
 * bound, so binding the same item again does nothing; createHolder clears it so a new holder is
 * always filled on its first bind.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.frame.FrameUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.PortalClientItem_style82;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.adapter.SearchBookTagAdapter;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

/**
 * Search result row showing a cover, a title, an intro, up to three icon labels and a flowing list
 * of tags. currentItem caches the item last bound.
 */
public class SearchStyle82ItemCreator extends BaseMixCreator<SearchStyle82ItemCreator.Holder> {
    public SearchStyle82ItemCreator() {
        super(R.layout.style_win_mix_style82_search);
    }

    /**
     * Views looked up once in createHolder so bindHolder can set them without searching again;
     * group2 and group3 are shown and hidden together with iconView2 and iconView3.
     */
    public class Holder implements ItemHolder {
        public StyleBookCoverView cover;
        public TextView title;
        public TextView introduce;
        public IconView iconView1;
        public ImageView divider2;
        public IconView iconView2;
        public Group group2;
        public ImageView divider3;
        public IconView iconView3;
        public Group group3;
        public View rootView;
        public RecyclerView tagList;
    }

    @Override
    protected Holder createHolder(Context context, View convertView) {
        Holder holder = new Holder();
        holder.cover = (StyleBookCoverView) convertView.findViewById(R.id.cover);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.introduce = (TextView) convertView.findViewById(R.id.introduce);
        holder.rootView = convertView;

        // The cover style and the placeholder resource both name DEFAULT, so the placeholder
        // matches the style.
        holder.cover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        holder.cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getDefaultCoverResId(BookCoverLayout.CoverStyle.DEFAULT));

        holder.iconView1 = convertView.findViewById(R.id.icon_view_1);
        // One pixel size, from 11 dp, is shared by all three icons so they line up; each IconView
        // gets the same label color, text size 10 and a 5 dp gap.
        int iconSize = FrameUtils.dpToPx(11F);
        holder.iconView1.setIconShape(iconSize, iconSize);
        holder.iconView1.setLabelColor(Color.parseColor("#808080"), Color.parseColor("#808080"));
        holder.iconView1.setLabelTextSize(10F);
        holder.iconView1.setHorizontalGap(FrameUtils.dpToPx(5F));


        holder.divider2 = convertView.findViewById(R.id.divider_2);
        holder.iconView2 = convertView.findViewById(R.id.icon_view_2);
        holder.iconView2.setIconShape(iconSize, iconSize);
        holder.iconView2.setLabelColor(Color.parseColor("#808080"), Color.parseColor("#808080"));
        holder.iconView2.setLabelTextSize(10F);
        holder.iconView2.setHorizontalGap(FrameUtils.dpToPx(5F));
        holder.group2 = convertView.findViewById(R.id.icon_view_group_2);

        holder.divider3 = convertView.findViewById(R.id.divider_3);
        holder.iconView3 = convertView.findViewById(R.id.icon_view_3);
        holder.iconView3.setIconShape(iconSize, iconSize);
        holder.iconView3.setLabelColor(Color.parseColor("#808080"), Color.parseColor("#808080"));
        holder.iconView3.setLabelTextSize(10F);
        holder.iconView3.setHorizontalGap(FrameUtils.dpToPx(5F));
        holder.group3 = convertView.findViewById(R.id.icon_view_group_3);

        // Each divider gets its own drawable, built from the label color and a 1 dp value.
        GradientDrawable drawable2 = DrawableFactory.createDrawable(context, Color.parseColor("#808080"), FrameUtils.dpToPxWithContext(context, 1F));
        holder.divider2.setImageDrawable(drawable2);
        GradientDrawable drawable3 = DrawableFactory.createDrawable(context, Color.parseColor("#808080"), FrameUtils.dpToPxWithContext(context, 1F));
        holder.divider3.setImageDrawable(drawable3);


        // The tags wrap onto new lines through a FlowLayoutManager set to LEFT, and auto-measure
        // lets the list size itself to the wrapped rows; bindHolder gets this adapter back through
        // getAdapter.
        holder.tagList = convertView.findViewById(R.id.tags);
        SearchBookTagAdapter adapter = new SearchBookTagAdapter(context);
        FlowLayoutManager layoutManager = new FlowLayoutManager(1).N(com.xiaofeng.flowlayoutmanager.a_2.LEFT);
        layoutManager.setAutoMeasureEnabled(true);
        holder.tagList.setLayoutManager(layoutManager);
        holder.tagList.setAdapter(adapter);

        // Makes the next bindHolder fill this new holder even when it receives the item bound
        // before.
        currentItem = null;

        return holder;
    }

    @Override
    protected void bindHolder(Holder holder, FormItem item, IDrawablePullover drawablePullover, Context context) {
        // Compared by reference: the views already show this exact item, so nothing is redone.
        if (currentItem == item) {
            return;
        }

        currentItem = item;
        // Only the first entry of item.items is used; the cast to PortalClientItem_style82 reaches
        // img, title_, introduce_ and bookOtherInfo.
        final ProtocolData.PortalItem_Style82 style82 = (ProtocolData.PortalItem_Style82) item.items.get(0);
        final PortalClientItem_style82 style = (PortalClientItem_style82) style82;
        holder.cover.setDrawablePullover(drawablePullover);
        holder.cover.setImageUrl(style.img);
        holder.title.setText(style.title_);
        holder.introduce.setText(style.introduce_);
        IconView[] iconViews = new IconView[]{holder.iconView1, holder.iconView2, holder.iconView3};
        // The first icon view has no group of its own
        Group[] groups = new Group[]{null, holder.group2, holder.group3};
        // Example: with two subInfo entries, slots 0 and 1 show their icon and name and slot 2
        // goes GONE with group3; with none, all three go GONE; entries past the third are ignored.
        int size = style82.subInfo.size();
        for (int i = 0; i < 3; i++) {
            ProtocolData.SearchClassTagInfo info = null;
            if (i < size) {
                info = style82.subInfo.get(i);
            }
            iconViews[i].setVisibility(info == null ? View.GONE : View.VISIBLE);
            if (groups[i] != null) {
                groups[i].setVisibility(info == null ? View.GONE : View.VISIBLE);
            }
            if (info != null) {
                iconViews[i].setIconText(null, info.icon, info.name_);
            }
        }
        SearchBookTagAdapter adapter = (SearchBookTagAdapter) holder.tagList.getAdapter();
        adapter.setDataArray(style.bookOtherInfo);

        // The whole row takes the click action for this entry's href.
        ItemActionHelper.bindAction(holder.rootView, currentItem, style82, style82.href);
    }
}
