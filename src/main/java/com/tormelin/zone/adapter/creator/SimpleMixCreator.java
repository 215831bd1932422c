/*
 * Fills a mixed book-list row from one portal item, with its own rules for the author, tag, word
 * count and subtitle. createHolder looks up the child views once and clears the inherited
 * currentItem so the next bind always fills them. bindHolder reads the first entry of the
 * FormItem, stores a click-tracking name on the root view and fills each slot from the first
 * non-empty source. actionClickListener opens an item's rightAction from whichever view carries
 * that item as its tag. A press listener keeps two child views unpressed while pressEnabled is
 * set.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.PressStateListener;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.commonutils.ActivityUtil;
import com.tormelin.mainutil.DateFormats;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfigManager;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class SimpleMixCreator extends BaseMixCreator<SimpleMixCreator.SimpleMixHolder> {
    public SimpleMixCreator() {
        super(R.layout.style_win_mix_common);
    }

    @Override
    protected SimpleMixHolder createHolder(Context context, View view) {
        SimpleMixHolder holder = new SimpleMixHolder();

        holder.cover = (StyleBookCoverView) view.findViewById(R.id.cover);

        // Only the author label is styled here, at size 11 in uniform_text_21; this row has no
        // anchor view.
        int textColor = context.getResources().getColor(R.color.uniform_text_21);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.star = (TextView) view.findViewById(R.id.star);
        holder.author = (IconView) view.findViewById(R.id.author);
        holder.author.setLabelTextSize(11.0F, 11.0F);
        holder.author.setLabelColor(textColor, textColor);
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

        // Clears the last bound item so the next bindHolder fills this new holder, even for the
        // same FormItem.
        currentItem = null;

        return holder;
    }

    @Override
    protected void bindHolder(SimpleMixHolder holder, FormItem item,
                            IDrawablePullover pullover, Context context) {
        // Skips the whole bind when the same FormItem object was the last one bound by this
        // creator.
        if (currentItem != item) {
            currentItem = item;
            // The first entry must be a PortalClientItem_style4, since it is cast to that type. An
            // empty items list throws here.
            final ProtocolData.PortalItem_Style4 data = (ProtocolData.PortalItem_Style4) item.items.get(0);
            PortalClientItem_style4 data_star = (PortalClientItem_style4) data;

            if (data != null) {
                // Derives a tracking name from the item's href and stores it on the root view
                // under the style_click_track_position key. When the name is empty, this bind does
                // not write that tag.
                String click_id = NdActionBase.getActionName(data.href);
                if(!TextUtils.isEmpty(click_id)){
                    holder.rootView.setTag(R.id.style_click_track_position,click_id);
                }
            }

            // The cover is hidden only when both the image and the mask URL are empty. Otherwise
            // the default cover is reapplied before the URLs on each bind.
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

            int dimension7 = (int) context
                    .getResources().getDimension(R.dimen.book_list_icon_author);
            // Without a searchKey, the author is drawn as an icon label from author through the
            // pullover. With a searchKey, author_ is passed to setText together with the icon
            // dimension.
            if (StringUtil.isNullOrEmpty(data_star.searchKey)) {
                holder.author.setDrawablePullover(pullover);
                holder.author.setIconShape(dimension7, dimension7);
                holder.author.setIcon(data_star.author);
            } else {
                holder.author.setText(data_star.author_, dimension7);
            }

            // cName takes priority for the tag. Without it, bookType 1 shows the novel label, 2
            // shows the cartoon label, and any other value hides the tag. No colours or
            // backgrounds are set here.
            if (!TextUtils.isEmpty(data.cName)) {
                holder.capacity.setText(data.cName);
                holder.capacity.setVisibility(View.VISIBLE);
            } else {
                if (data.bookType == 1) {
                    holder.capacity.setText(R.string.label_novel);
                    holder.capacity.setVisibility(View.VISIBLE);
                } else if (data.bookType == 2) {
                    holder.capacity.setText(R.string.label_cartoon);
                    holder.capacity.setVisibility(View.VISIBLE);
                } else {
                    holder.capacity.setVisibility(View.GONE);
                }

            }
            // The icon label is styled on every bind with 13 dp icons. It is filled from word
            // count, else rightInfo, else subTitleIcon, and hidden if all three are empty.
            int intrColor = context.getResources().getColor(R.color.uniform_text_2);
            holder.iconView.setLabelTextSize(11.0F);
            holder.iconView.setLabelColor(intrColor, intrColor);
            holder.iconView.setIconShape(AppUtil.dpToPxFrame(13.0F), AppUtil.dpToPxFrame(13.0F));
            holder.iconView.setDrawablePullover(pullover);
            // Word counts are scaled by integer division, with a space before the unit. For
            // example, 2500000 gives "2 " plus million_word, 45600 gives "45 " plus wan_word, and
            // 1000 or less stays unscaled, as in "1000 " plus word_string.
            if (data_star.wordCount > 0) {
                String strRightInfo = "";
                if (data_star.wordCount > 1000000)
                    strRightInfo = data_star.wordCount / 1000000 + " " + context.getResources().getString(R.string.million_word);
                else if (data_star.wordCount > 1000)
                    strRightInfo = data_star.wordCount / 1000 + " " + context.getString(R.string.wan_word);
                else strRightInfo = data_star.wordCount + " " + context.getString(R.string.word_string);
                holder.iconView.setIcon(strRightInfo);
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
            // Stat info is shown as given, with no coin or date formatting. The subtitle path,
            // with its date handling, runs only when stat info is empty.
            if (!TextUtils.isEmpty(data_star.statInfo_)) {
                holder.subTitle.setText(data_star.statInfo_);
                holder.subTitle.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(data_star.subTitle_)) {
                    // The raw subtitle is set first so it stays in place when the date parse below
                    // fails and leaves strDate empty.
                    holder.subTitle.setText(data_star.subTitle_);
                    // a subtitle holding a date is shown in a short form, without the year for the current year
                    String strDate = null;
                    try {
                        // Any Throwable, including a subtitle that does not parse with the default
                        // format, ends in an empty strDate, which keeps the raw text shown.
                        Date date = DateFormats.formats.defaultFormat.parse(data_star.subTitle_.toString());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // The year is compared in the device's default time zone using two
                        // Calendar instances. A date in the current year drops the year from the
                        // pattern, and the other pattern ends with a space.
                        if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                            strDate = "d MMM";
                        } else {
                            strDate = "d MMM yyyy ";
                        }
                        strDate = AppUtil.formatDate(strDate, date);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        strDate = "";
                    }
                    if (!TextUtils.isEmpty(strDate)) holder.subTitle.setText(strDate);
                    holder.subTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.subTitle.setVisibility(View.GONE);
                }
            }
            holder.introduce.setText(data_star.introduce_);

            // The star value is parsed and shown with one decimal, so "7" becomes 7.0 followed by
            // point_string. A non-numeric value is caught and hides the star.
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
            // Both starInfo rules are reset on every bind because a recycled row keeps its layout
            // params. With neither star nor cName, starInfo sits right of the cover with its
            // right-parent alignment removed. Otherwise it aligns to the parent's right edge (-1
            // is RelativeLayout.TRUE).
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
            // The container goes below the introduce text only when the item has no image;
            // otherwise the rule is cleared.
            if (TextUtils.isEmpty(data.img)) {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams())
                        .addRule(RelativeLayout.BELOW, R.id.introduce);
            } else {
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams())
                        .addRule(RelativeLayout.BELOW, 0);

            }

            // Runs after every view is filled and ties the root view to this FormItem and its
            // first entry.
            ItemActionHelper.bindAction(holder.rootView, currentItem, data);
        }
    }

    /**
     * Child views of one row, looked up once by createHolder and reused across binds.
     */
    public class SimpleMixHolder implements ItemHolder {
        public StyleBookCoverView cover;

        public TextView title;

        public TextView star;

        public IconView author;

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
     * Reads the item from the clicked view's plain tag, so any view given this listener must carry
     * a PortalItem_Style4 there. The item's rightAction, passed through
     * ZoneConfigManager.keepString, is dispatched only when an Activity can be found from the
     * view.
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // ignore repeated clicks within one second
            if (!AppUtil.isClickAllowed(view.hashCode(), 1000)) {
                return;
            }
            ProtocolData.PortalItem_Style4 data = (ProtocolData.PortalItem_Style4) view.getTag();
            String href = ZoneConfigManager.keepString(data.rightAction);
            Activity activity = ActivityUtil.findActivity(view);
            if(activity != null){
                NdActionDispatcher.with(activity).dispatch(null, href, null, null, true, 0L);
            }
        }
    };

    /**
     * While false, pressStateListener does nothing.
     */
    private boolean pressEnabled;

    /**
     * Ignores the down flag. On any press change while pressEnabled is set, rightInfo and
     * rightIcon are set to not pressed.
     */
    private PressStateListener pressStateListener = new PressStateListener() {
        @Override
        public void onPressChanged(View v, boolean down) {
            if (pressEnabled && v != null) {
                setChildPressed(v.findViewById(R.id.rightInfo), false);
                setChildPressed(v.findViewById(R.id.rightIcon), false);
            }

        }
    };

    /**
     * Skips children that are absent or not visible.
     */
    private void setChildPressed(View child, boolean pressed) {
        if (child == null || child.getVisibility() != View.VISIBLE) return;
        child.setPressed(pressed);
    }
}
