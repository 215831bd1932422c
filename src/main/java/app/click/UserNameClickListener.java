/*
 * Handles a tap on a user name in a portal item. After a rate check, it parses the item's
 * userNameHref, and when the action is "readusermessage" it opens the user message screen with
 * that href and the item image. Each normal return reports the click to analytics.
 */
package app.click;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class UserNameClickListener implements View.OnClickListener {
    private ProtocolData.PortalItem_Style10 item;
    private static final int DEBOUNCE_KEY = 19890927;

    public UserNameClickListener(ProtocolData.PortalItem_Style10 item) {
        this.item = item;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // When AppUtil.isClickAllowed returns false for this key and 1000, the click is tracked
        // but nothing opens.
        if (!AppUtil.isClickAllowed(DEBOUNCE_KEY, 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // The view must belong to an Activity context; any other Context type makes this cast
        // throw.
        Activity activity = (Activity) v.getContext();
        if (activity != null) {
            // Nothing opens when the item or its href is missing, when the href does not parse, or
            // when its action differs.
            if (item != null && !TextUtils.isEmpty(item.userNameHref)) {
                NdActionBase.NdActionUrl actionUrl = NdActionBase.NdActionUrl.parse(item.userNameHref);
                if (actionUrl != null && "readusermessage".equals(actionUrl.getAction())) {
                    NdActionDispatcher.openUserMessage(activity, item.userNameHref, item.img);
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
