/*
 * Fills a mixed book-list row from one portal item. The constructor hands the row layout to
 * BaseMixCreator, and createHolder looks up the child views once and sets their fixed sizes,
 * colours and cover style. bindHolder copies the first entry of a FormItem into those views and
 * skips all work when handed the FormItem that was last bound, tracked in the inherited
 * currentItem field. Each slot is filled from the first non-empty source among several fallbacks.
 * A press listener keeps two child views unpressed while highlightEnabled is set.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.PressStateListener;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.zone.TextFormatter;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;

import java.text.DecimalFormat;

public class MixCommonCreator extends BaseMixCreator<MixCommonCreator.MixCommonHolder> {
    public MixCommonCreator() {
        super(R.layout.style_win_mix_common);
    }

    @Override
    protected MixCommonHolder createHolder(Context context, View view) {
        MixCommonHolder holder = new MixCommonHolder();

        holder.cover = (StyleBookCoverView) view.findViewById(R.id.cover);
        // Author and anchor labels share one colour and size 12 for both label states. Their icon
        // content is set on each bind, not here.
        int textColor = context.getResources().getColor(R.color.win_mix_author_color);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.star = (TextView) view.findViewById(R.id.star);
        holder.author = (IconView) view.findViewById(R.id.author);
        holder.author.setLabelTextSize(12.0F, 12.0F);
        holder.author.setLabelColor(textColor, textColor);
        holder.anchor = (IconView) view.findViewById(R.id.anchor);
        holder.anchor.setLabelTextSize(12.0F, 12.0F);
        holder.anchor.setLabelColor(textColor, textColor);
        holder.starInfo = (StriketTextView) view.findViewById(R.id.starInfo);
        holder.iconView = (IconView) view.findViewById(R.id.iconView);
        holder.iconView.setIconHorizontalAlign(false);
        holder.subTitle = (TextView) view.findViewById(R.id.subTitle);
        holder.rightMore = view.findViewById(R.id.rightMore);
        holder.introduce = (TextView) view.findViewById(R.id.introduce);
        holder.rootView = view;
        holder.cover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        holder.cover.setDefaultBookCoverResId(
                BookCoverLayout.CoverStyle.getDefaultCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
        holder.capacity = (TextView) view.findViewById(R.id.capacity);
        holder.container = view.findViewById(R.id.container);

        // Clears the last bound item so the next bindHolder fills this new holder, even when it
        // receives the same FormItem as the holder bound before it.
        currentItem = null;

        return holder;
    }

    @Override
    protected void bindHolder(MixCommonHolder holder, FormItem item,
                            IDrawablePullover pullover, Context context) {
        // This is an identity check, not equals. Binding the same FormItem object twice in a row
        // skips the whole body, so changes made inside that object are not redrawn by the second
        // call.
        if (currentItem != item) {
            currentItem = item;
            // The first entry is cast to the client subclass through PortalItem_Style4, so items
            // must hold at least one entry of that type. An empty list or another type throws
            // here.
            ProtocolData.PortalItem_Style4 data = (ProtocolData.PortalItem_Style4) item.items.get(0);
            PortalClientItem_style4 data_star = (PortalClientItem_style4) data;

            // the last row of the group gets a larger bottom padding
            holder.rootView.setPadding(
                    holder.rootView.getPaddingLeft(), holder.rootView.getPaddingTop(),
                    holder.rootView.getPaddingRight(),
                    currentItem.index < currentItem.count - 1 ? AppUtil.dpToPxFrame(16.0F) : AppUtil.dpToPxFrame(19.0F));

            // The cover is hidden only when both the image and the mask URL are empty. When either
            // is set, the default cover is reapplied before the URLs, so a recycled cover starts
            // from the default.
            boolean noImage = TextUtils.isEmpty(data_star.img) && TextUtils.isEmpty(data_star.maskImg);
            holder.cover.setVisibility(noImage ? View.GONE : View.VISIBLE);
            if (!noImage) {
                holder.cover.setDrawablePullover(pullover);
                holder.cover.setDefaultBookCoverResId(
                        BookCoverLayout.CoverStyle.getDefaultCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
                holder.cover.setImageUrl(data_star.img);
                holder.cover.setMaskImageUrl(data_star.maskImg);
            }
            holder.title.setText(data_star.title_);

            holder.author.setDrawablePullover(pullover);
            // The author and anchor icons use the same square size, read from the
            // book_list_icon_author dimension and truncated to whole pixels.
            int dimension7 = (int) context
                    .getResources().getDimension(R.dimen.book_list_icon_author);
            holder.author.setIconShape(dimension7, dimension7);
            holder.author.setIcon(data_star.author);

            holder.anchor.setDrawablePullover(pullover);
            holder.anchor.setIconShape(dimension7, dimension7);
            holder.anchor.setIcon(data_star.anchor);

            // A non-empty cName fills the tag unless bookType is 1, and in that case this block
            // does not touch the tag view. With no cName, bookTypes 1, 2 and 3 each get their own
            // label, border and text colour, and any other value hides the tag.
            if (!TextUtils.isEmpty(data.cName)) {
                if (data.bookType != 1) {
                    holder.capacity.setText(data.cName);
                    holder.capacity.setVisibility(View.VISIBLE);
                }
            } else {
                if (data.bookType == 1) {
                    holder.capacity.setBackgroundResource(R.drawable.item_form_tag_bord_blue);
                    holder.capacity.setText(R.string.lable_humanistics);
                    holder.capacity.setTextColor(context.getResources().getColor(R.color.font_color_cartoon_blue));
                    holder.capacity.setVisibility(View.VISIBLE);
                } else if (data.bookType == 2) {
                    holder.capacity.setBackgroundResource(R.drawable.item_form_tag_bord_pink);
                    holder.capacity.setText(R.string.label_cartoon);
                    holder.capacity.setTextColor(context.getResources().getColor(R.color.font_color_cartoon_pink));
                    holder.capacity.setVisibility(View.VISIBLE);
                } else if (data.bookType == 3) {
                    holder.capacity.setBackgroundResource(R.drawable.item_form_tag_bord_green);
                    holder.capacity.setText(R.string.label_sound_comic);
                    holder.capacity.setTextColor(context.getResources().getColor(R.color.font_color_cartoon_green));
                    holder.capacity.setVisibility(View.VISIBLE);
                } else {
                    holder.capacity.setVisibility(View.GONE);
                }

            }
            // The icon label is styled on every bind, then filled from the first non-empty source:
            // word count, then rightInfo, then subTitleIcon. If all three are empty it is hidden.
            int intrColor = context.getResources().getColor(R.color.uniform_text_2);
            holder.iconView.setLabelTextSize(11.0F);
            holder.iconView.setLabelColor(intrColor, intrColor);
            holder.iconView.setIconShape(AppUtil.dpToPxFrame(10.0F), AppUtil.dpToPxFrame(10.0F));
            holder.iconView.setDrawablePullover(pullover);
            // Counts above 10000 are shown in units of 10000 by integer division. For example,
            // 25300 gives 2 followed by the wan_word string, while exactly 10000 stays 10000
            // followed by word_string.
            if (data_star.wordCount > 0) {
                holder.iconView.setIcon(data_star.wordCount > 10000
                        ? data_star.wordCount / 10000 + context.getString(R.string.wan_word)
                        : data_star.wordCount + context.getString(R.string.word_string));
                holder.iconView.setVisibility(View.VISIBLE);
            } else if (!StringUtil.isNullOrEmpty(data_star.rightInfo)) {
                holder.iconView.setIcon(data_star.rightInfo);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(data_star.subTitleIcon)) {
                    holder.iconView.setIcon(data_star.subTitleIcon);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            }

            // The coin size is read through the application context, not the context passed in.
            // The chosen subtitle text is set first, then given to TextFormatter.formatCoinText
            // together with that size.
            int size2 = (int) ApplicationInit.appContext.getResources().getDimension(R.dimen.book_list_coin);
            if (!TextUtils.isEmpty(data_star.statInfo_)) {
                holder.subTitle.setText(data_star.statInfo_);
                TextFormatter.formatCoinText(holder.subTitle, data_star.statInfo_, size2);
                holder.subTitle.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(data_star.subTitle_)) {
                    holder.subTitle.setText(data_star.subTitle_);
                    TextFormatter.formatCoinText(holder.subTitle, data_star.subTitle_, size2);
                    holder.subTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.subTitle.setVisibility(View.GONE);
                }
            }
            holder.introduce.setText(data_star.introduce_);

            // The star text is parsed as a double and shown with one decimal, so "8.36" becomes
            // 8.4 followed by point_string. DecimalFormat follows the default locale, and text
            // that is not a number hides the star instead of failing the bind.
            if (!TextUtils.isEmpty(data.star)) {
                try {
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    holder.star.setText(
                            decimalFormat.format(Double.parseDouble(data.star)) + context.getString(R.string.point_string));
                    holder.star.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holder.star.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            } else {
                holder.star.setVisibility(View.GONE);
            }
            // Both branches set both rules because layout params stay on a recycled view. With
            // neither star nor cName, starInfo drops its right-parent alignment, sits right of the
            // cover and uses the first size. Otherwise it aligns to the parent's right edge (-1 is
            // RelativeLayout.TRUE), RIGHT_OF is cleared and the second size is used.
            if (TextUtils.isEmpty(data.star) && TextUtils.isEmpty(data.cName)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.starInfo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.cover);
                holder.starInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.book_list_star_info));
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.starInfo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                holder.starInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.book_list_star_info_2));
            }
            // The container sits below the introduce text only when the item has no image.
            // Otherwise the BELOW rule is cleared, again on every bind because the view may be
            // recycled.
            if (TextUtils.isEmpty(data.img)) {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams())
                        .addRule(RelativeLayout.BELOW, R.id.introduce);
            } else {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams())
                        .addRule(RelativeLayout.BELOW, 0);

            }
            // Runs last, after every view is filled, and ties the root view to this FormItem and
            // its first entry through ItemActionHelper.
            ItemActionHelper.bindAction(holder.rootView, currentItem, data);
        }
    }

    /**
     * Child views of one row, looked up once in createHolder. The root view is kept so each bind
     * can adjust its bottom padding and attach the action.
     */
    public class MixCommonHolder implements ItemHolder {
        public StyleBookCoverView cover;
        public TextView title;
        public TextView star;
        public IconView author;
        public IconView anchor;
        public StriketTextView starInfo;
        public TextView subTitle;
        public TextView introduce;
        public View rightMore;
        public IconView iconView;
        public View rootView;
        public View container;
        private TextView capacity;
    }

    /**
     * Read by pressStateListener; while it is false, press changes do nothing.
     */
    private boolean highlightEnabled;

    /**
     * The down flag is not used. On every press change while highlightEnabled is set, the
     * rightInfo and rightIcon children are set to not pressed.
     */
    private PressStateListener pressStateListener = new PressStateListener() {
        @Override
        public void onPressChanged(View v, boolean down) {
            if (highlightEnabled && v != null) {
                setChildPressed(v.findViewById(R.id.rightInfo), false);
                setChildPressed(v.findViewById(R.id.rightIcon), false);
            }
        }
    };

    /**
     * Does nothing for a child that is missing from the view or not visible.
     */
    private void setChildPressed(View child, boolean pressed) {
        if (child == null || child.getVisibility() != View.VISIBLE) return;
        child.setPressed(pressed);
    }
}
