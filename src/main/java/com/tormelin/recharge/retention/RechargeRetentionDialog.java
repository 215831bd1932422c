/*
 * Dialog that tries to keep a user in the recharge flow, filled from a 3709 response. The owner
 * passes the response with setData and the action with setDoItListener. When initViews runs, it
 * binds the views, styles the card and renders the response. Type 2 responses show a countdown
 * that closes the dialog when it ends. Types 2 and 3 also recolour the tip text. The do-it button
 * dismisses the dialog first and then calls the owner's listener.
 */
package com.tormelin.recharge.retention;

import android.animation.AnimatorSet;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.bookread.ndb.util.html.HtmlUtils;
import com.tormelin.common.view.CountdownView;
import com.tormelin.frame.dialogfragment.BaseDialogFragment;
import com.tormelin.frame.FrameUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.taghandler.HtmlTagHandler;
import com.tormelin.widgets.DrawableFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RechargeRetentionDialog extends BaseDialogFragment {

    private View.OnClickListener doItListener;
    /**
     * Read by bindData when initViews runs. If setData has not been called by then, the views keep
     * their layout defaults.
     */
    private ProtocolData.Response_3709 data;
    private TextView titleView;
    private TextView subTitleView;

    private CountdownView countdownView;

    //右侧
    private TextView rightTitleView;
    private TextView rightBaseNumView;
    private TextView rightExtTitleView;
    private TextView rightExtNumView;

    //左侧
    private TextView leftTitleView;
    private TextView leftBaseNumView;
    private TextView leftExtTitleView;
    private TextView leftExtNumView;

    private TextView tipView;

    private View mainView;


    /**
     * A null response leaves every view as inflated. Title, subtitle and tip are hidden when their
     * text is empty.
     */
    private void bindData(ProtocolData.Response_3709 response_3709) {
        if (response_3709 != null) {
            titleView.setText(response_3709.title);
            titleView.setVisibility(TextUtils.isEmpty(response_3709.title) ? View.GONE : View.VISIBLE);
            subTitleView.setText(response_3709.subTitle);
            subTitleView.setVisibility(TextUtils.isEmpty(response_3709.subTitle) ? View.GONE : View.VISIBLE);
            // Only type 2 shows the countdown. Any other type hides it, and no timer starts.
            boolean isCouponTip = response_3709.type == 2;

            countdownView.setVisibility(isCouponTip ? View.VISIBLE : View.GONE);
            if (isCouponTip) {
                countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onCountdownEnd(CountdownView countdownView) {
                        dismissAllowingStateLoss();
                    }
                });
                // The long multiplier keeps large values from overflowing int: 600 seconds becomes
                // 600000 ms. When the countdown ends, the dialog dismisses itself while allowing
                // state loss.
                countdownView.start(response_3709.seconds * 1000L);
            }
            ProtocolData.TicketReturn rightTicket = response_3709.rightTicketReturn;
            // A missing ticket leaves that side's texts as they were in the layout.
            if (rightTicket != null) {
                rightTitleView.setText(rightTicket.title);
                rightBaseNumView.setText(rightTicket.baseNum);
                rightExtTitleView.setText(rightTicket.extTitle);
                rightExtNumView.setText(rightTicket.extNum);
            }

            ProtocolData.TicketReturn leftTicket = response_3709.leftTicketReturn;
            if (leftTicket != null) {
                leftTitleView.setText(leftTicket.title);
                leftBaseNumView.setText(leftTicket.baseNum);
                leftExtTitleView.setText(leftTicket.extTitle);
                leftExtNumView.setText(leftTicket.extNum);
            }

            // If HTML parsing fails, the remark is shown as raw text instead.
            try {
                tipView.setText(HtmlUtils.fromHtml(response_3709.remark, null, new HtmlTagHandler()));

            } catch (Throwable e) {
                tipView.setText(response_3709.remark);
            }
            tipView.setVisibility(TextUtils.isEmpty(response_3709.remark) ? View.GONE : View.VISIBLE);
            // Types other than 2 and 3 keep the tip colour from the layout.
            if (response_3709.type == 2) {
                tipView.setTextColor(Color.parseColor("#bc6d5c"));
            } else if (response_3709.type == 3) {
                tipView.setTextColor(Color.parseColor("#ff0000"));
            }


        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.recharge_retention_layout;
    }

    @Override
    public void initViews(View contentView) {
        // Views must be bound first. Everything below, including bindData, uses these fields.
        bindViews(contentView);
        GradientDrawable bg = DrawableFactory.createRoundedDrawable(getActivity(), -1, FrameUtils.dpToPx(15.0F));
        ViewCompat.setBackground(mainView, bg);
        // ORs in strike-through so the paint's existing flags stay set.
        leftExtNumView.getPaint().setFlags(leftExtNumView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Binding runs here, once, with whatever data was set before the views were created.
        bindData(data);
        contentView.findViewById(R.id.do_it).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the action starts with the
                // dialog already closing.
                dismissAllowingStateLoss();
                if (doItListener != null) {
                    doItListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    private void bindViews(View contentView) {
        countdownView = contentView.findViewById(R.id.time_down);
        leftExtNumView = contentView.findViewById(R.id.left_ext_num);
        titleView = contentView.findViewById(R.id.title);
        subTitleView = contentView.findViewById(R.id.sub_title);
        rightTitleView = contentView.findViewById(R.id.right_title);
        rightBaseNumView = contentView.findViewById(R.id.right_base_num);
        rightExtTitleView = contentView.findViewById(R.id.right_ext_title);
        rightExtNumView = contentView.findViewById(R.id.right_ext_num);
        leftTitleView = contentView.findViewById(R.id.left_title);
        leftBaseNumView = contentView.findViewById(R.id.left_base_num);
        leftExtTitleView = contentView.findViewById(R.id.left_ext_title);
        tipView = contentView.findViewById(R.id.tip);
        mainView = contentView.findViewById(R.id.main);
    }

    /**
     * Null-safe helper that stops a running animator set.
     */
    public void cancelAnimation(AnimatorSet animatorSet) {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    public void setDoItListener(View.OnClickListener doItListener) {
        this.doItListener = doItListener;
    }

    public void setData(ProtocolData.Response_3709 data) {
        this.data = data;
    }
}
