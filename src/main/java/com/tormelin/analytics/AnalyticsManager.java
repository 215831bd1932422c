package com.tormelin.analytics;

import android.content.Context;

import com.tormelin.common.data.DataListener;
import com.tormelin.netprotocol.ProtocolData;

import java.util.Map;

/**
 * Entry for event and share reports from screens.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void onEvent(Context context, String event, Map<String, String> params) {
        AnalyticsSdk.getInstance().onEvent(context, event, params);
    }

    /** Reports a finished share of the given share type to the server. */
    public static void report(int shareType, Map<String, Object> params, DataListener<ProtocolData.BaseResponse> listener) {
        ShareReporter.reportShare(shareType, params, listener);
    }
}
