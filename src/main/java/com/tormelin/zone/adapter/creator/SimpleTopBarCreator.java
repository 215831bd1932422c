/*
 * Binds the title bar of a form group: a caption that may carry an icon, an optional tab label and
 * text button on the right, an optional subcaption and a countdown. createHolder sets fonts,
 * colours, icon sizes and gaps once per holder. bindHolder reads the group's selected form and
 * shows or hides each part based on that form's fields. The caption uses a comment-count format
 * when its first two characters match the comment label; otherwise it is plain HTML with an
 * optional leading image.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.ndb.util.html.HtmlUtils;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.CountdownView;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.skin.SkinManager;
import com.tormelin.taghandler.HtmlTagHandler;
import com.tormelin.zone.adapter.FormStyleUtil;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.adapter.StyleIds;
import com.tormelin.zone.adapter.TopBarItem;
import com.tormelin.zone.style.view.IconView;

public class SimpleTopBarCreator extends
        BaseItemCreator<SimpleTopBarCreator.TopBarHolder, TopBarItem> {

    public SimpleTopBarCreator() {
        super(R.layout.style_panel_top_bar_simple);
    }

    /**
     * Last item bound. createHolder clears it so that a new holder always gets a full bind, and
     * bindHolder skips the same item after that.
     */
    private TopBarItem currentItem;

    @Override
    protected TopBarHolder createHolder(Context context,
                                            View layout) {

        TopBarHolder holder = new TopBarHolder();
        holder.rightLabel = (IconView) layout
                .findViewById(R.id.top_label_right);
        holder.rightNewLabel = (TextView) layout
                .findViewById(R.id.top_new_label_right);
        holder.caption = (IconView) layout.findViewById(R.id.caption);

        // The caption uses text size 15 and a 16dp square icon 6dp from the text, and
        // setLabelColor gets the same colour for both of its arguments.
        holder.caption.setLabelTextSize(15);
        holder.caption.setLabelColor(
                ResourceUtil.getColor(R.color.uniform_text_1),
                ResourceUtil.getColor( R.color.uniform_text_1));
        int size = AppUtil.dpToPxFrame(16);
        holder.caption.setIconShape(size, size);
        holder.caption.setHorizontalGap(AppUtil.dpToPxFrame(6));
        holder.caption.initLayout();
        holder.caption.setIconHorizontalAlign(true);

        holder.countdownView = (CountdownView) layout
                .findViewById(R.id.top_lefttime);

        // The skin's selector colour is used for both colour arguments of the right label and for
        // the new-tab text.
        ColorStateList colorStateList = SkinManager.getInstance().getColorStateList("uniform_red_gray_selector");
        holder.rightLabel.setLabelColor(colorStateList, colorStateList);
        holder.rightNewLabel.setTextColor(colorStateList);
        holder.rightLabel.setLabelTextSize(12);
        // The right label has a 10dp square icon and no gap to its text.
        holder.rightLabel.setIconShape(AppUtil.dpToPxFrame(10),
                AppUtil.dpToPxFrame(10));
        holder.rightLabel.setHorizontalGap(0);
        holder.rightLabel.setIconHorizontalAlign(false);

        holder.nightWelfareView = (TextView) layout.findViewById(R.id.night_welfare);

        holder.rootView = layout;

        currentItem = null;

        return holder;
    }

    @Override
    protected void bindHolder(TopBarHolder cellCreator,
                                TopBarItem item, IDrawablePullover downloader,
                                Context context) {


        if (currentItem != item) {
            currentItem = item;

            // formStyle stays 0 when the group has no forms. That matches none of the three
            // styles, so the bottom padding becomes 0.
            int formStyle = 0;
            if (currentItem.group != null
                    && currentItem.group.getForms() != null
                    && currentItem.group.getForms().size() > 0) {
                PortalForm portalForm = currentItem.group
                        .getForms().get(0);
                formStyle = FormStyleUtil.getStyle(portalForm);
            }
            boolean isMixOrColum = formStyle == StyleIds.STYLE_MIX
                    || formStyle == StyleIds.STYLE_COLUMN
                    || formStyle == StyleIds.STYLE_MIX_COLUMN;

            // Only the bottom padding changes: it is 10dp for mix, column and mix-column groups
            // and 0 otherwise. The other three sides keep their values.
            cellCreator.rootView.setPadding(
                    cellCreator.rootView.getPaddingLeft(),
                    cellCreator.rootView.getPaddingTop(),
                    cellCreator.rootView.getPaddingRight(),
                    isMixOrColum ? AppUtil.dpToPxFrame(10) : 0);

            // The caption is read from the selected form, not from the first form used for the
            // style check above.
            PortalForm form = currentItem.group.getForm(currentItem.group.selectedIndex);
            // The caption is split after its first two characters. Example: a five-character
            // caption gives an s1 of two characters and an s2 of the other three, and a
            // one-character caption gives an s1 equal to it and an empty s2.
            String s1 = form.caption.substring(0, Math.min(2, form.caption.length()));
            String s2 = form.caption.substring(Math.min(2, form.caption.length()));
            String str = ResourceUtil.getString(R.string.comment_count_title);

            // When s1 equals the comment label, the rest of the caption is put into the
            // comment-count format string and rendered with the HTML tag handler, and no icon is
            // set.
            if (context.getString(R.string.label_comment).equals(s1)) {
                cellCreator.caption.setTextRight(HtmlUtils.fromHtmlWithTags(
                        String.format(str, s2), null, new HtmlTagHandler()));
            } else {
                cellCreator.caption.setTextRight(HtmlUtils.fromHtml(form.caption));

                cellCreator.caption.setDrawablePullover(downloader);

                String strInput = form.caption;

                // A non-empty leftTitleIcon is put in front of the caption as an img tag, which
                // setIcon receives with the downloader set just before.
                if (!TextUtils.isEmpty(form.leftTitleIcon)) {
                    strInput = String.format("<img src='%s'/> %s", form.leftTitleIcon, form.caption);
                }

                cellCreator.caption.setIcon(strInput);
            }

            boolean showTab = !TextUtils.isEmpty(form.tabButtonCaption);
            cellCreator.rightLabel.setVisibility(showTab ? View.VISIBLE
                    : View.GONE);
            if (showTab) {
                cellCreator.rightLabel
                        .setDrawablePullover(downloader);
                cellCreator.rightLabel
                        .setIcon(form.tabButtonCaption);
            }

            if (cellCreator.nightWelfareView != null) {
                if (!TextUtils.isEmpty(form.subCaption)) {
                    cellCreator.nightWelfareView.setText(form.subCaption);
                    cellCreator.nightWelfareView.setVisibility(View.VISIBLE);
                } else {
                    cellCreator.nightWelfareView.setVisibility(View.GONE);
                }
            }

            if (null != cellCreator.countdownView) {
                // leftTime only decides whether the countdown shows; its length comes from
                // endTimeStamp in seconds. Example: with an endTimeStamp of 2,000 and a clock
                // reading of 1,940,000 ms, the countdown starts at 60,000 ms.
                if (form.leftTime > 0) {
                    cellCreator.countdownView
                            .start(
                                    (form.endTimeStamp * 1000L)
                                            - System.currentTimeMillis()
                            );
                    cellCreator.countdownView
                            .setVisibility(View.VISIBLE);
                } else {
                    cellCreator.countdownView
                            .setVisibility(View.GONE);
                }
            }
            boolean showNewTab = !TextUtils.isEmpty(form.newTabButtonCaption);
            cellCreator.rightNewLabel.setVisibility(showNewTab ? View.VISIBLE
                    : View.GONE);
            if (showNewTab) {
                cellCreator.rightNewLabel
                        .setText(form.newTabButtonCaption);
            }

            // The tab action wins when both labels are shown, and only rightLabel then gets the
            // click binding. The new-tab label is bound only when it is the one shown.
            String action = showTab ? form.tabButtonAction : (showNewTab ? form.newTabButtonAction : "");
            if (showTab || showNewTab) {
                ItemActionHelper.bindActionClick(showTab ? cellCreator.rightLabel : cellCreator.rightNewLabel, item, action);
            }
        }
    }

    public static class TopBarHolder implements ItemHolder {
        public IconView rightLabel;

        public TextView rightNewLabel;

        public IconView caption;

        public View rootView;

        public CountdownView countdownView;

        public TextView nightWelfareView;
    }
}
