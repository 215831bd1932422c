package com.tormelin.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tormelin.R;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;

/**
 * Makes a row's view run the action of the item it shows when clicked: the row's style listener
 * gets it, or, without one, the host activity's action dispatcher.
 */
public class ItemActionHelper {

    /** Binds the item's own action link: its href, or else its actionUrl. */
    public static void bindAction(View view, ItemData item, ProtocolData.PortalItem_BaseStyle data) {
        bindAction(view, item, data, data == null ? null : hrefOf(data));
    }

    private static String hrefOf(ProtocolData.PortalItem_BaseStyle data) {
        for (String name : new String[] {"href", "actionUrl"}) {
            try {
                return (String) data.getClass().getField(name).get(data);
            } catch (ReflectiveOperationException e) {
                // the item's style keeps its link under the other name
            }
        }
        return null;
    }

    public static void bindAction(final View view, final ItemData item, final Object data, final String href) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.style_click_wrap_data, data);
        if (TextUtils.isEmpty(href)) {
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeAction(v, null, NdDataConst.FormStyle.toFormStyle(item == null ? 0 : item.styleId),
                        data, item, href);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public static void bindClick(View view, ItemData item, ProtocolData.PortalItem_BaseStyle data) {
        bindAction(view, item, data);
    }

    public static void bindItemAction(View view, ItemData item, ProtocolData.PortalItem_BaseStyle data) {
        bindAction(view, item, data);
    }

    public static void bindItemClick(View view, ItemData item, ProtocolData.PortalItem_BaseStyle data) {
        bindAction(view, item, data);
    }

    public static void setAction(View view, ItemData item, Object data, String href) {
        bindAction(view, item, data, href);
    }

    public static void bindActionUrl(View view, ItemData item, Object data, String href) {
        bindAction(view, item, data, href);
    }

    public static void bindClickWithLink(View view, ItemData item, Object data, String href) {
        bindAction(view, item, data, href);
    }

    public static void bindActionClick(View view, ItemData item, String href) {
        bindAction(view, item, null, href);
    }

    /**
     * Runs url for a click on view. The row's listener decides when there is one; otherwise the
     * action goes to the dispatcher of the activity that shows the view.
     */
    public static void invokeAction(View view, Bundle args, NdDataConst.FormStyle style, Object data,
                                    ItemData item, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (item != null && item.actionListener != null) {
            item.actionListener.onStyleClick(style, url, view, args);
            return;
        }
        Activity activity = findActivity(view == null ? null : view.getContext());
        if (activity != null) {
            NdActionDispatcher.getInstance(activity).dispatch(null, url, args, null, true);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
