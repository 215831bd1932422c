/*
 * Creator for the style_win_mix_special row. createHolder looks up the row's views, gives the
 * cover the default style and default cover image, and reads the coin size dimension. bindHolder
 * only records a new FormItem and casts its first element to PortalItem_Style4. bindRightInfo
 * shows either HTML right text or a right icon and tags the shown view with its rightAction for
 * rightClickListener, which sends "readuserdo" actions through dispatchReadUserDo and all others
 * through dispatchAction. rightActionClickListener instead reads a PortalItem_Style3 from the view
 * tag.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.commonutils.ActivityUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.PressStateListener;
import com.tormelin.common.view.SmartTextView;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.ZoneConfigManager;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SpecialMixCreator extends BaseMixCreator<SpecialMixCreator.SpecialMixHolder> {
    /**
     * Coin size in pixels from R.dimen.book_list_coin, read again in every createHolder.
     */
    private int coinSize;
    /**
     * When true, pressStateListener clears the pressed state of the right text and icon.
     */
    private boolean needResetPressed;
    /**
     * Only reports the click to the Sensors tracker; starts no action.
     */
    private View.OnClickListener trackClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    public View.OnClickListener rightActionClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // When isClickAllowed returns false, the click is only tracked and no action is
            // dispatched. The right-click listener below follows the same rule.
            if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The view's tag must be a PortalItem_Style3, or the cast throws ClassCastException;
            // its rightAction goes through ZoneConfigManager.keepString before dispatch.
            ProtocolData.PortalItem_Style3 item = (ProtocolData.PortalItem_Style3) v.getTag();
            String ndaction = ZoneConfigManager.keepString(item.rightAction);

            // No dispatch happens when the view is not within an Activity, but the click is still
            // tracked.
            Activity activity = ActivityUtil.getActivity(v);
            if (activity != null) {
                NdActionDispatcher.from(activity).dispatch(null, ndaction, null, null,true, 0L);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private PressStateListener pressStateListener = new PressStateListener() {
        @Override
        public void onPressChanged(View view, boolean isPressed) {
            // Clears pressed regardless of isPressed; setPressedIfVisible leaves hidden right
            // views alone.
            if (needResetPressed && view != null) {
                setPressedIfVisible(view.findViewById(R.id.rightInfo), false);
                setPressedIfVisible(view.findViewById(R.id.rightIcon), false);
            }
        }
    };
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The tag is the rightAction string set by bindRightInfo; a null or empty action is
            // only tracked.
            String ndaction = (String) v.getTag();
            if (StringUtil.isNullOrEmpty(ndaction)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            Activity activity = ActivityUtil.getActivity(v);
            if (activity != null) {
                NdActionBase.NdActionUrl nau = NdActionBase.NdActionUrl.parse(ndaction);
                // Actions parsed as "readuserdo" go through dispatchReadUserDo with a listener
                // whose failure callback calls onReadUserDoFailed; anything else, including
                // strings that do not parse, goes to dispatchAction.
                if (nau != null && "readuserdo".equals(nau.getAction())) {
                    NdActionDispatcher.dispatchReadUserDo(activity, ndaction, "", null, new ReaduserdoNdAction.ReadUserDoListener() {
                        @Override
                        public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
                            // 请求成功
                        }

                        @Override
                        public void onReadUserDoFail(ProtocolData.Response_7001 response) {
                            onReadUserDoFailed();
                        }
                    });
                } else {
                    NdActionDispatcher.from(activity).dispatchAction(ndaction, true);
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void onReadUserDoFailed() {
    }

    public SpecialMixCreator() {
        super(R.layout.style_win_mix_special);
    }

    @Override
    protected SpecialMixHolder createHolder(Context context, View view) {
        SpecialMixHolder holder = new SpecialMixHolder();

        holder.coverView = (StyleBookCoverView) view.findViewById(R.id.cover);
        holder.subTitleIcon = (IconView) view.findViewById(R.id.subTitleIcon);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.ratingBar = (RatingBar) view.findViewById(R.id.star);
        holder.starInfoView = (StriketTextView) view.findViewById(R.id.starInfo);
        holder.rightInfoView = (TextView) view.findViewById(R.id.rightInfo);
        holder.rightIconView = (IconView) view.findViewById(R.id.rightIcon);
        holder.rightMoreView = view.findViewById(R.id.rightMore);
        holder.introduceView = (SmartTextView) view.findViewById(R.id.introduce);
        holder.bottomView = view.findViewById(R.id.bottom);
        holder.rootView = view;

        // The cover's style and default image resource are both taken from CoverStyle.DEFAULT, so
        // they match.
        holder.coverView.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        holder.coverView.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getDefaultBookCoverResId(BookCoverLayout.CoverStyle.DEFAULT));

        coinSize = (int) context.getResources().getDimension(R.dimen.book_list_coin);

        return holder;
    }

    @Override
    protected void bindHolder(SpecialMixHolder holder, FormItem item, IDrawablePullover iDrawablePullover, Context context) {
        // Binding the same item again does nothing. A new item is only recorded, and its first
        // element must be a PortalItem_Style4 or the cast throws.
        if (currentItem != item) {
            currentItem = item;
            ProtocolData.PortalItem_Style4 style4 = (ProtocolData.PortalItem_Style4) item.items.get(0);
        }

    }

    /**
     * Null views and views that are not visible are skipped.
     */
    private void setPressedIfVisible(View iconView, boolean pressed) {
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            iconView.setPressed(pressed);
        }
    }

    private void bindRightInfo(SpecialMixHolder holder, ProtocolData.PortalItem_Style4 item, IDrawablePullover drawablePullover) {
        // Both right views are hidden first, so a reused holder shows at most one of them.
        holder.rightInfoView.setVisibility(View.GONE);
        holder.rightIconView.setVisibility(View.GONE);

        View clickView = null;
        // The text wins over the icon: with rightInfo empty and rightIcon set, the icon shows;
        // with both set, only the HTML text shows.
        if (!TextUtils.isEmpty(item.rightInfo)) {
            holder.rightInfoView.setText(Html.fromHtml(item.rightInfo));
            holder.rightInfoView.setVisibility(View.VISIBLE);
            clickView = holder.rightInfoView;
        } else if (!TextUtils.isEmpty(item.rightIcon)) {
            holder.rightIconView.setDrawablePullover(drawablePullover);
            holder.rightIconView.setIconShape(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.rightIconView.setIcon(item.rightIcon);
            holder.rightIconView.setVisibility(View.VISIBLE);
            clickView = holder.rightIconView;
        }

        // Only the shown view gets the rightAction tag and the click listener.
        if (clickView != null) {
            clickView.setTag(item.rightAction);
            clickView.setOnClickListener(rightClickListener);
        }
        // The rightMore view shows only when neither the right text nor the icon is shown.
        holder.rightMoreView.setVisibility(clickView == null ? View.VISIBLE : View.GONE);
    }

    /**
     * View references looked up once in createHolder.
     */
    public class SpecialMixHolder implements ItemHolder {
        public View rootView;
        public StyleBookCoverView coverView;
        public IconView subTitleIcon;
        public TextView titleView;
        public StriketTextView priceView;
        public RatingBar ratingBar;
        public StriketTextView starInfoView;
        public TextView rightInfoView;
        public IconView rightIconView;
        public View rightMoreView;
        public SmartTextView introduceView;
        public View bottomView;
    }


}
