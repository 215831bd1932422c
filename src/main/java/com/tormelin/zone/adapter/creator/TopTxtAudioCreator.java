/*
 * Binds a book row from the first portal item, a PortalItem_Style53. It sets a cover image, title,
 * intro, and chapter and play-count icons, and hides each icon whose text is empty. boundItem
 * holds the last bound FormItem, and a repeat bind of the same reference returns early.
 * createHolder clears boundItem so a new holder always binds once. The row's tap action comes from
 * ItemActionHelper. A separate public clickListener dispatches a tagged item's actionUrl through
 * NdActionDispatcher after a throttle check.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfigManager;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 书籍信息（支持音频）
 */
public class TopTxtAudioCreator extends BaseItemCreator<TopTxtAudioCreator.TopTxtAudioHolder, FormItem> {

    /**
     * Last FormItem bound; compared by reference in bindHolder to skip a repeat bind.
     */
    private FormItem boundItem;

    public TopTxtAudioCreator() {
        super(R.layout.style_top_txt_xmly);
    }

    public class TopTxtAudioHolder implements ItemHolder {
        public StyleBookCoverView coverView;

        public TextView nameView;

        public TextView introView;

        public IconView chapterView;

        public IconView playerView;

        public View rootView;
    }

    @Override
    protected TopTxtAudioHolder createHolder(Context context, View itemView) {
        TopTxtAudioHolder newHolder = new TopTxtAudioHolder();

        newHolder.coverView = (StyleBookCoverView) itemView.findViewById(R.id.cover);
        // Overwritten below by CoverStyle.DEFAULT, which is the style that stays in effect.
        newHolder.coverView.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);

        newHolder.nameView = (TextView) itemView.findViewById(R.id.name);

        newHolder.chapterView = (IconView) itemView.findViewById(R.id.chapter);
        // Label size is set again later in this method and again in bindHolder with 13.0F; the
        // last call before drawing decides.
        newHolder.chapterView.setLabelTextSize(AppUtil.spToPxCompat(ApplicationInit.appContext, 13.0F));
        newHolder.chapterView.setHorizontalGap(AppUtil.dpToPxFrame(4.0F));

        newHolder.playerView = (IconView) itemView.findViewById(R.id.player);
        newHolder.playerView.setLabelTextSize(AppUtil.spToPxCompat(ApplicationInit.appContext, 13.0F));
        newHolder.playerView.setHorizontalGap(AppUtil.dpToPxFrame(4.0F));

        newHolder.introView = (TextView) itemView.findViewById(R.id.introduce);

        BookCoverLayout.CoverStyle style = BookCoverLayout.CoverStyle.DEFAULT;
        newHolder.coverView.setCoverStyle(style);
        newHolder.coverView.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getDefaultResId(style));

        newHolder.rootView = itemView;
        // Gives the row the selector background for pressed and other states.
        itemView.setBackgroundResource(R.drawable.bg_style_item_selector);

        newHolder.chapterView.setLabelTextSize(13.0F, 13.0F);
        newHolder.playerView.setLabelTextSize(13.0F, 13.0F);

        // Cleared so the first bindHolder into this new holder is not skipped.
        boundItem = null;

        return newHolder;
    }

    @Override
    protected void bindHolder(TopTxtAudioHolder holder, FormItem item,
                              final IDrawablePullover pullover, Context context) {
        // A reference check: a new FormItem with equal content still rebinds.
        if (boundItem == item) // 刷新数据的时候不需要再添加数据
            return;

        boundItem = item;

        // Only the first element is used; it must be a PortalItem_Style53, or the cast throws.
        ProtocolData.PortalItem_Style53 styleItem = (ProtocolData.PortalItem_Style53) item.items.get(0);

        // The cover is reset before the new URL is set, so a reused view does not keep the
        // previous book's image.
        holder.coverView.reset();
        holder.coverView.setDrawablePullover(pullover);
        holder.coverView.setImageUrl(styleItem.imgUrl);
        holder.coverView.setVisibility(View.VISIBLE);

        // Trims, then removes each CRLF pair: " a\r\nb " becomes "a\r\nb" and then "ab". A lone \n
        // is left in place.
        String intro = styleItem.intro.trim().replace("\r\n", "");
        holder.introView.setText(intro);
        holder.introView.setVisibility(View.VISIBLE);

        holder.nameView.setText(styleItem.title.trim());
        holder.nameView.setVisibility(View.VISIBLE);

        // One dimen gives both the width and the height of the square icon in each IconView.
        int space = (int) context.getResources().getDimension(R.dimen.ximalaya_play_icon);
        holder.chapterView.setDrawablePullover(pullover);
        holder.chapterView.setIconShape(space, space);
        holder.chapterView.setLabelTextSize(13.0F);
        holder.chapterView.setLabelColor(context.getResources()
                .getColorStateList(R.color.uniform_text_2));
        // The chapter text goes to setIcon, and the view is hidden when that text is empty.
        holder.chapterView.setIcon(styleItem.chapterNum);
        if (TextUtils.isEmpty(styleItem.chapterNum))
            holder.chapterView.setVisibility(View.GONE);
        else
            holder.chapterView.setVisibility(View.VISIBLE);

        holder.playerView.setDrawablePullover(pullover);
        holder.playerView.setIconShape(space, space);
        holder.playerView.setLabelTextSize(13.0F);
        holder.playerView.setLabelColor(context.getResources().getColorStateList(
                R.color.uniform_text_2));
        // Same pattern as the chapter view, using the play count text.
        holder.playerView.setIcon(styleItem.playTotal);
        if (TextUtils.isEmpty(styleItem.playTotal))
            holder.playerView.setVisibility(View.GONE);
        else
            holder.playerView.setVisibility(View.VISIBLE);

        // boundItem is the item just stored above, so this attaches the current item's action to
        // the row.
        ItemActionHelper.bindItemAction(holder.rootView, boundItem, styleItem);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Dispatch runs only when isClickAllowed(hashCode, 1000) is true. The tag must be a
            // PortalItem_Style53 and the view's context an Activity, or the casts throw.
            if (AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                ProtocolData.PortalItem_Style53 item = (ProtocolData.PortalItem_Style53)v.getTag();
                String href = ZoneConfigManager.keepString(item.actionUrl);
                // The item's actionUrl passes through keepString before it is dispatched from the
                // view's Activity.
                NdActionDispatcher.from((Activity) v.getContext()).dispatch(null, href, null, null, true, 0L);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
