/*
 * Binds a single bundle card showing three book covers, a title, counts, a description, HTML stats
 * and a buy button. createHolder looks up the views and gives each cover the DEFAULT style.
 * bindHolder fills them from the first item as a PortalItem_Style51 and stores the buy link in the
 * button's tag. One shared clickListener reads that tag back and dispatches the link through
 * NdActionDispatcher. A success response relabels the button as bought; a failure response offers
 * a recharge dialog. As in the other creators, a repeat bind of the same FormItem is skipped.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.commonutils.ActivityUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.taghandler.HtmlTagHandler;
import com.tormelin.utils.dialog.ConfirmDialog;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MonthPaymentCreator extends BaseItemCreator<MonthPaymentCreator.MonthPaymentHolder, FormItem> {
    public class MonthPaymentHolder implements ItemHolder {
        public StyleBookCoverView leftCover;
        public StyleBookCoverView centerCover;
        public StyleBookCoverView rightCover;
        public TextView bagName;
        public TextView desc;
        public TextView arrow;
        public TextView bookTotal;
        public TextView content;
        public TextView buyButton;
        public View root;
    }

    public MonthPaymentCreator() {
        super(R.layout.month_payment_creator);
    }

    @Override
    protected MonthPaymentHolder createHolder(Context context, View root) {
        MonthPaymentHolder viewHolder = new MonthPaymentHolder();
        viewHolder.leftCover = (StyleBookCoverView) root.findViewById(R.id.left);
        viewHolder.rightCover = (StyleBookCoverView) root.findViewById(R.id.right);
        viewHolder.centerCover = (StyleBookCoverView) root.findViewById(R.id.center);
        BookCoverLayout.CoverStyle coverStyle = BookCoverLayout.CoverStyle.DEFAULT;
        viewHolder.leftCover.setCoverStyle(coverStyle);
        viewHolder.leftCover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getDefaultCoverResId(coverStyle));
        viewHolder.rightCover.setCoverStyle(coverStyle);
        viewHolder.rightCover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getDefaultCoverResId(coverStyle));
        viewHolder.centerCover.setCoverStyle(coverStyle);
        viewHolder.centerCover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getDefaultCoverResId(coverStyle));
        viewHolder.bagName = (TextView) root.findViewById(R.id.bagName);
        viewHolder.buyButton = (TextView) root.findViewById(R.id.btn_buy);
        viewHolder.desc = (TextView) root.findViewById(R.id.id_des);
        viewHolder.content = (TextView) root.findViewById(R.id.content);
        viewHolder.arrow = (TextView) root.findViewById(R.id.jiantou);
        viewHolder.bookTotal = (TextView) root.findViewById(R.id.book_total);

        viewHolder.root = root;
        return viewHolder;
    }

    /**
     * Last FormItem bound; comparing by reference lets bindHolder skip a repeat bind of the same
     * object.
     */
    private FormItem item;

    @Override
    protected void bindHolder(MonthPaymentHolder holder, FormItem item, IDrawablePullover manager, Context context) {
        if (this.item != item) {
            this.item = item;
        } else {
            return;
        }
        // Assumes the form has at least one item and that its first entry is a PortalItem_Style51.
        ProtocolData.PortalItem_Style51 style = (ProtocolData.PortalItem_Style51) item.items.get(0);
        holder.leftCover.setDrawablePullover(manager);
        holder.rightCover.setDrawablePullover(manager);
        holder.centerCover.setDrawablePullover(manager);
        // Image 0 goes to the center cover, then 1 to the left and 2 to the right; missing slots
        // get an empty URL so a reused view drops its old cover.
        if (style.imgs.size() > 0) {
            holder.centerCover.setImageUrl(style.imgs.get(0).img);
        } else {
            holder.centerCover.setImageUrl("");
        }
        if (style.imgs.size() > 1) {
            holder.leftCover.setImageUrl(style.imgs.get(1).img);
        } else {
            holder.leftCover.setImageUrl("");
        }
        if (style.imgs.size() > 2) {
            holder.rightCover.setImageUrl(style.imgs.get(2).img);
        } else {
            holder.rightCover.setImageUrl("");
        }
        holder.bagName.setText(style.title);
        holder.bookTotal.setText(style.subTitle);
        holder.desc.setText(style.introduce);
        // statInfo is parsed as HTML, with HtmlTagHandler handling tags that Html does not know.
        holder.content.setText(Html.fromHtml(style.statInfo, null, new HtmlTagHandler()));
        holder.arrow.setVisibility(style.isShowRightIcon == 1 ? View.VISIBLE : View.GONE);
        holder.buyButton.setText(style.btnText);
        // The tag carries the buy link to clickListener, which reads it back from the clicked view
        // rather than from this item.
        holder.buyButton.setTag(style.btnlink);
        if (!TextUtils.isEmpty(style.btnText)) {
            holder.buyButton.setVisibility(View.VISIBLE);
        } else {
            holder.buyButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(style.introduce)) {
            holder.desc.setVisibility(View.VISIBLE);
        } else {
            holder.desc.setVisibility(View.GONE);
        }
        // A click on the card root follows jumpLink, separate from the buy button's btnlink.
        ItemActionHelper.bindClickWithLink(holder.root, this.item, style, style.jumpLink);
        // The same listener instance serves every holder's buy button, which works because each
        // button carries its own link in its tag.
        holder.buyButton.setOnClickListener(this.clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(final View v) {
            final String btnLink = (String) v.getTag();

            // The click is ignored unless AppUtil.isClickAllowed passes for this view id and
            // 1000; every exit path still reports the click to SensorsData.
            if(!AppUtil.isClickAllowed(v.getId(), 1000)){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if(TextUtils.isEmpty(btnLink)){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // Without a host activity nothing is dispatched, but the click is still tracked at the
            // end.
            final Activity activity = ActivityUtil.getActivity(v);
            if (null != activity) {
                // The link is run as an action whose outcome comes back through the
                // ReadUserDoListener callbacks below.
                NdActionDispatcher.execute(activity, btnLink, "", null, new ReaduserdoNdAction.ReadUserDoListener() {
                    @Override
                    public void onReadUserDoSuccess(ProtocolData.Response_7001 responseData) {
                        // On a non-null success response the clicked button, if it is a TextView,
                        // is relabelled to the already-bought string.
                        if (null != responseData) {
                            if (v instanceof TextView) {
                                ((TextView) v).setText(R.string.already_buy);
                            }
                        }
                    }

                    @Override
                    public void onReadUserDoFail(final ProtocolData.Response_7001 responseData) {
                        // On a non-null failure response a confirm dialog with the
                        // not-enough-money message is built; the confirm button leads to recharge
                        // and the cancel button does nothing here.
                        if (null != responseData) {
                            ConfirmDialog dialog = new ConfirmDialog(activity, R.string.hite_humoral, R.string
                                .money_not_enough, R.string.cancel, R.string.common_btn_confirm);
                            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void doButton1() {

                                }

                                @Override
                                public void doButton2() {
                                    // The activity is looked up again from the view when the
                                    // button is pressed, and the recharge screen opens and the
                                    // dialog closes only if it is still found.
                                    final Activity activity = ActivityUtil.getActivity(v);
                                    if (null != activity) {
                                        NdActionDispatcher.create(activity).toRecharge();
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // Showing a dialog on an activity that is finishing can fail, so the
                            // dialog is shown only while the activity is still active.
                            if (!ActivityUtil.getActivity(v).isFinishing()) {
                                dialog.show();
                            }
                        }
                    }
                });

            }
            // Reached after the dispatch is started, or when there is no activity; the callbacks
            // run later, so tracking does not wait for the result.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
