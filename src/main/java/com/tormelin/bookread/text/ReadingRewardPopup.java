/*
 * Bottom-anchored popup that shows a reading reward from a Response_3907: its title, subtitle,
 * optional button label and image. When taskId is 0 and an action is present, the pick button runs
 * the reward's ndAction through the hosting BaseActivity. Otherwise it claims the task with a 3903
 * request and, on success, runs each returned push-to-shelf action and dismisses. The constructor
 * uses the holder's buttons straight after super, so BaseWindow must have built and bound the
 * holder from createContentView and createViewHolder by then. setReward swaps the data in place,
 * and the click handler reads the field at click time.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.Analytics2;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frame.window.BaseWindow;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.widgets.DrawableFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ReadingRewardPopup extends BaseWindow<ReadingRewardPopup.RewardViewHolder> {

    /**
     * May be null: fillViews then leaves the layout as inflated, and pick clicks do nothing beyond
     * click tracking.
     */
    private ProtocolData.Response_3907 reward;

    public ReadingRewardPopup(Context context, ProtocolData.Response_3907 response) {
        super(context);
        this.reward = response;
        // Wrap the height so the bottom-anchored window takes only the height of its layout.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        RewardViewHolder holder = getViewHolder();
        holder.pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Every exit from this handler calls trackViewOnClick, so the instrumentation
                // records each click, including ignored ones.
                if(reward == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The event label is the action string for action rewards and the task id
                // otherwise, and the last argument marks the kind; e.g. taskId 12 gives "12" and
                // "0".
                Analytics2.trackEvent("Click", reward.taskId == 0 ? reward.ndAction : String.valueOf(reward.taskId),
                        "90030001",
                        String.valueOf(reward.taskId == 0 ? 1 : 0));

                // An action reward closes the popup only when it is hosted by a BaseActivity; in
                // any other context it stays open and no request is sent. A taskId of 0 with an
                // empty action falls through and claims TaskId 0.
                if (reward.taskId == 0 && !TextUtils.isEmpty(reward.ndAction)) {
                    if (context != null && context instanceof BaseActivity) {
                        ((BaseActivity) context).executeNdAction(reward.ndAction);
                        dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Task reward: claim it on protocol 3903 with the task id as the only parameter.
                DataRequestManager dataRequestManager = new DataRequestManager();
                NetWriter netWriter = new NetWriter();
                netWriter.append("TaskId", reward.taskId);

                String netUrl = netWriter.url(3903);

                DataListener<ProtocolData.Response_3903> dataListener = new DataListener<ProtocolData.Response_3903>() {
                    @Override
                    public void onPulled(int requestCode, ProtocolData.Response_3903 result, LoadOptions loadOptions) {
                        // On success the server message is shown, each push-to-shelf action is
                        // executed, and the popup closes; on failure only the message is shown and
                        // the popup stays open so the user can tap again.
                        if (BaseNdData.RESULT_SUCCSSED == result.resultState) {
                            ToastUtil.showToast(result.errMsg);

                            if(result.bookPushShelf != null && result.bookPushShelf.size() > 0) {
                                for(ProtocolData.BookPushList item:result.bookPushShelf) {
                                    if (context != null && context instanceof BaseActivity) {
                                        ((BaseActivity) context).executeNdAction(item.pushToShelf);
                                    }
                                }
                            }
                            dismiss();
                        }else {
                            ToastUtil.showToast(result.errMsg);
                        }
                    }

                    @Override
                    public void onError(int requestCode, int errorCode, LoadOptions loadOptions) {
                        // Network errors surface the raw code to the user and leave the popup
                        // open.
                        ToastUtil.showToast("errorCode:" + errorCode);
                    }

                    @Override
                    public void onException(int requestCode, int errorCode, LoadOptions loadOptions, Throwable e) {
                        DataListenerHelper.dispatchException(this, requestCode, errorCode, loadOptions, e);
                    }
                };
                // The response is parsed as Response_3903 and delivered to the listener above.
                dataRequestManager.requestData(RefreshType.ACT, 3903, netUrl, ProtocolData.Response_3903.class, null, null, dataListener, true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Closing simply dismisses; no request or analytics event other than click tracking.
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Populate once at construction so the initial reward appears without a setReward call.
        fillViews();
    }

    /**
     * Copies the current reward into the views; an empty btnName keeps the label from the layout,
     * and the image is fetched from imgUrl through the shared pullover.
     */
    private void fillViews() {
        RewardViewHolder viewHolder = getViewHolder();
        if(reward != null) {
            viewHolder.titleView.setText(reward.title);
            viewHolder.subTitleView.setText(reward.subTitle);

            if(!TextUtils.isEmpty(reward.btnName)) {
                viewHolder.pickButton.setText(reward.btnName);
            }

            DrawablePulloverHolder.getPullover().pullForImageView(reward.imgUrl, viewHolder.imageView);
        }
    }

    /**
     * Replaces both what is displayed and what the next pick click acts on.
     */
    public void setReward(ProtocolData.Response_3907 reward) {
        this.reward = reward;
        fillViews();
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.pop_reading_reward, null);
    }

    @Override
    protected RewardViewHolder createViewHolder() {
        return new RewardViewHolder();
    }

    @Override
    protected int getLayoutGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected boolean canAutoDismiss() {
        return false;
    }

    /**
     * Looks up the popup's views and gives the pick button a dark stroked outline with 12dp
     * corners and the content area a light grey fill with 9dp corners.
     */
    public static class RewardViewHolder implements BaseWindow.ViewHolderBinder {

        TextView pickButton;
        TextView titleView;
        TextView subTitleView;
        View contentView;
        ImageView imageView;
        View closeButton;

        @Override
        public void bind(View contentView) {
            pickButton = contentView.findViewById(R.id.pick);
            ViewCompat.setBackground(pickButton, DrawableFactory.getStrokeRoundDrawable(contentView.getContext(), Color.parseColor("#333333"), 0, 0, AppUtil.dpToPxFrame(12)));
            titleView = contentView.findViewById(R.id.title);
            subTitleView = contentView.findViewById(R.id.sub_title);

            this.contentView = contentView.findViewById(R.id.content);
            ViewCompat.setBackground(this.contentView, DrawableFactory.getRoundDrawable(contentView.getContext(), Color.parseColor("#e5e5e5"), AppUtil.dpToPxFrame(9)));
            imageView = contentView.findViewById(R.id.image);
            closeButton = contentView.findViewById(R.id.close);
        }
    }
}
