/*
 * Binds a book row from the first item of a FormItem: cover, title, author icon, introduction,
 * category, score, a right-side info icon and an optional sort badge. createHolder finds the views
 * and applies the fixed styles once. bindHolder fills them, but skips the work when given the same
 * form object it bound last, which is kept in currentForm for the whole creator. A separate
 * clickListener dispatches an item's rightAction when it is attached to a view tagged with that
 * item.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.SystemUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.utilfile.netprotocol.NetProtocolUtil;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfigManager;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TopTxtItemCreator extends BaseItemCreator<TopTxtItemCreator.TopTxtHolder, FormItem> {
    private FormItem currentForm;

    public TopTxtItemCreator() {
        super(R.layout.style_top_txt_new);
    }

    public class TopTxtHolder implements ItemHolder {
        public StyleBookCoverView cover;
        public IconView rightInfo;
        public TextView name;
        public IconView author;
        public TextView introduce;
        public TextView category;
        public TextView score;
        public TextView sort;
        public TextView rightLabel;
        public View root;
    }

    /**
     * The tracking call at the end runs on every click, whether the click was allowed or not.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Dispatches only when AppUtil.isClickAllowed allows this view's hash within 1000.
            // The view's tag must be a PortalItem_Style3 and its context an Activity.
            if (AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                ProtocolData.PortalItem_Style3 data = (ProtocolData.PortalItem_Style3) v.getTag();
                String action = ZoneConfigManager.keepString(data.rightAction);
                NdActionDispatcher.getDispatcher((Activity) v.getContext()).
                        dispatch(null, action, null, null, true, 0L);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    protected TopTxtHolder createHolder(Context context, View view) {
        TopTxtHolder holder = new TopTxtHolder();
        holder.cover = view.findViewById(R.id.cover);
        holder.rightInfo = view.findViewById(R.id.rightInfo);
        holder.name = view.findViewById(R.id.name);
        holder.author = view.findViewById(R.id.author);
        holder.introduce = view.findViewById(R.id.introduce);
        holder.category = view.findViewById(R.id.category);
        holder.score = view.findViewById(R.id.score);
        holder.rightLabel = view.findViewById(R.id.sty_label_right);
        holder.sort = view.findViewById(R.id.sort);
        holder.cover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        // The default cover resource is taken from the same DEFAULT style that the cover is set
        // to.
        holder.cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getDefaultResId(BookCoverLayout.CoverStyle.DEFAULT));

        holder.root = view;
        view.setBackgroundResource(R.drawable.bg_style_item_selector);

        // bindHolder later calls setLabelTextSize(12.0f) on this same view.
        holder.author.setLabelTextSize(9.0f, 9.0f);
        SystemUtil.applyDrawable(holder.sort, SkinManager.getInstance().getDrawable("icon_sort_spec_selector"));

        // Clearing it means the next bindHolder call binds, even when it receives the form that
        // was bound last.
        currentForm = null;
        return holder;
    }

    @Override
    protected void bindHolder(TopTxtHolder holder, FormItem forms, IDrawablePullover pullover, Context context) {
        // This is an identity comparison, so only the exact FormItem object bound last is skipped.
        if (currentForm == forms) {
            return;
        }

        currentForm = forms;

        ProtocolData.PortalItem_Style3 data = (ProtocolData.PortalItem_Style3) forms.items.get(0);
        // The tracking position is set only for a non-null item whose leftHref yields a non-empty
        // action name.
        if (data != null) {
            String position = NdActionBase.getActionName(data.leftHref);
            if (!TextUtils.isEmpty(position)) {
                holder.root.setTag(R.id.style_click_track_position, position);
            }
        }

        holder.cover.setDrawablePullover(pullover);
        holder.cover.setImageUrl(data.img);
        holder.cover.setVisibility(View.VISIBLE);
        holder.rightInfo.setDrawablePullover(pullover);
        holder.rightInfo.setLabelTextSize(11f);
        ColorStateList color = context.getResources().getColorStateList(R.color.uniform_text_21);
        holder.rightInfo.setLabelColor(color);
        // The right info icon is a 10dp square.
        holder.rightInfo.setIconShape(AppUtil.dpToPxFrame(10.0f), AppUtil.dpToPxFrame(10.0f));
        holder.rightInfo.setIcon(data.rightInfo);

        // hasSort is converted by NetProtocolUtil.toBoolean, and when it is false the badge is
        // GONE.
        boolean isSort = NetProtocolUtil.toBoolean(data.hasSort);
        holder.sort.setVisibility(isSort ? View.VISIBLE : View.GONE);
        if (isSort) {
            try {
                // The drawable level is the form's level plus one, so level 0 selects level 1; a
                // NullPointerException from a missing background is printed and ignored.
                holder.sort.getBackground().setLevel(currentForm.level + 1);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Surrounding spaces are trimmed and CRLF pairs are removed, so " A\r\nB " shows as "AB",
        // while a lone \n is kept.
        holder.introduce.setText(data.introduce.trim().replace("\r\n", ""));
        holder.introduce.setVisibility(View.VISIBLE);
        holder.name.setText(data.left.trim());
        holder.name.setVisibility(View.VISIBLE);
        // The author icon is square, with both sides taken from the book_list_icon_author
        // dimension.
        int rightSize = (int) context.getResources().getDimension(R.dimen.book_list_icon_author);
        holder.author.setDrawablePullover(pullover);
        holder.author.setIconShape(rightSize, rightSize);
        holder.author.setIcon(data.author);
        holder.author.setLabelTextSize(12.0f);
        ColorStateList authorColor = context.getResources().getColorStateList(
                R.color.win_mix_author_color);
        holder.author.setLabelColor(authorColor);
        holder.author.setVisibility(View.VISIBLE);

        holder.category.setText(data.cName);
        // The score is the star value followed by the point_string text.
        holder.score.setText(data.star + context.getString(R.string.point_string));

        //绑定点击
        ItemActionHelper.bindAction(holder.root, currentForm, data);
    }
}
