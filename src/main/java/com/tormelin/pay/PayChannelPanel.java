/*
 * Shows the payment channel choices from a ViewStub, inflated lazily the first time refresh finds
 * a supported channel. refresh picks which of the two panels are visible from a stored hide flag
 * and from PayAgentRegistry support for channels 12 and 24. When both panels show, adjustLayout
 * may stack them vertically if either is too wide. bindViews wires each button to report its
 * channel id to the listener. updateSelection and setChannelsEnabled then change the alpha and
 * enabled state of the bound views.
 */
package com.tormelin.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.common.view.ViewUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.storage.StorageManager2;
import com.ralmetix.app.PayAgentRegistry;

public class PayChannelPanel {

    private OnChannelSelectedListener listener;
    /**
     * Null until the stub is inflated; the panel and button fields are set only at that point.
     */
    View container;
    View huaweiPanel;
    ViewStub viewStub;
    Context context;
    View googlePanel;
    View huaweiButton;
    View googleButton;

    public PayChannelPanel(ViewStub viewStub, OnChannelSelectedListener listener) {
        this.context = viewStub.getContext();
        this.viewStub = viewStub;
        this.listener = listener;
    }

    private void adjustLayout(boolean hasGoogle, boolean hasHuawei) {
        // Rearranging is needed only when both panels share the row.
        if (!hasGoogle || !hasHuawei) {
            return;
        }

        if (!(container instanceof LinearLayout)) {
            return;
        }

        LinearLayout parent = (LinearLayout) container;

        int gw = ViewUtil.measureWidth(googlePanel);
        int hw = ViewUtil.measureWidth(huaweiPanel);

        int spaceH = AppUtil.dpToPxFrame(10);
        int spaceLR = AppUtil.dpToPxFrame(13);

        // Half the display width after the side spacing. For a 1080 px display and a spaceLR of 39
        // px that is (1080 - 39) / 2 = 520 px, so a panel measuring 560 px switches the layout to
        // vertical.
        int maxWidth = (AppUtil.getDisplaySize()[0] - spaceLR) / 2;

        if (gw > maxWidth || hw > maxWidth) {
            parent.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams lp;

            lp = (LinearLayout.LayoutParams) googlePanel.getLayoutParams();
            // The weight is cleared so the MATCH_PARENT width applies in the vertical layout
            // instead of splitting space.
            lp.weight = 0;
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.topMargin = spaceH;

            lp = (LinearLayout.LayoutParams) huaweiPanel.getLayoutParams();
            lp.weight = 0;
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.topMargin = spaceH;

            // The right padding reuses spaceLR, the same side spacing subtracted when computing
            // maxWidth.
            container.setPadding(0, AppUtil.dpToPxFrame(3), spaceLR, 0);
        }
    }

    public void refresh() {
        boolean hideGoogle = StorageManager2.getInstance().getBoolean("IS_HIDE_GOOGLE", false);

        // Channel 12 can be hidden by the stored IS_HIDE_GOOGLE flag even when the device supports
        // it; channel 24 depends only on device support.
        boolean c1 = !hideGoogle && PayAgentRegistry.isDeviceSupported(context, 12);

        boolean c2 = PayAgentRegistry.isDeviceSupported(context, 24);

        // With no channel available, the stub stays uninflated, or the container is hidden if it
        // was shown before.
        if (!c1 && !c2) {
            if (null != container) {
                container.setVisibility(View.GONE);
            }
            return;
        }

        if (null == container) {
            // A ViewStub inflates only once, so the inflated view is kept in container and its
            // views are bound a single time.
            container = viewStub.inflate();
            bindViews(container);
        }
        container.setVisibility(View.VISIBLE);

        googlePanel.setVisibility(c1 ? View.VISIBLE : View.GONE);
        huaweiPanel.setVisibility(c2 ? View.VISIBLE : View.GONE);

        adjustLayout(c1, c2);
    }

    public void bindViews(View view) {
        googleButton = view.findViewById(R.id.pay_google);
        googlePanel = view.findViewById(R.id.panel_pay_google);

        huaweiButton = view.findViewById(R.id.pay_huawei);
        huaweiPanel = view.findViewById(R.id.panel_pay_huawei);

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onChannelSelected(12);
                }
            }
        });

        huaweiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onChannelSelected(24);
                }
            }
        });
    }

    public void updateSelection(boolean huawei) {
        huaweiPanel.setAlpha(huawei ? 1f : 0.5f);

        googleButton.setAlpha(huawei ? 0.5f : 1f);
    }

    public void setChannelsEnabled(boolean enabled) {
        // Does nothing before inflation, because the buttons and panels are still null then.
        if (null == container) {
            return;
        }

        googleButton.setEnabled(enabled);
        huaweiButton.setEnabled(enabled);
        huaweiPanel.setAlpha(enabled ? 1f : 0.5f);
    }

    public interface OnChannelSelectedListener {
        void onChannelSelected(int id);
    }
}
