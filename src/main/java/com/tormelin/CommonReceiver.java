/*
 * Handles the app's common broadcast. When the intent carries a non-empty "KEY_ADJUST_ID", it
 * builds a protocol 8104 request URL with the Android id and that value, drops repeated identical
 * requests that isClickAllowed rejects, and then starts an asynchronous load.
 */
package com.tormelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DefaultDataLoader;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class CommonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the broadcast to the analytics tracking helper before any early return, so every
        // broadcast is passed to it.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        // A missing extra yields null, which counts as empty, so nothing more is done.
        String adjustId = intent.getStringExtra("KEY_ADJUST_ID");
        if (!StringUtil.isEmpty(adjustId)) {
            NetWriter netWriter = new NetWriter();
            netWriter.append("androidId", AppUtil.getAndroidId());
            if (!StringUtil.isEmpty(adjustId)) {
                netWriter.append("adjustId", adjustId);
            }

            // The URL contains both appended parameters, and the same code 8104 is passed again to
            // the loader.
            String url = netWriter.url(8104);
            // The request proceeds only when isClickAllowed(url hash, 1000) is true. Identical
            // URLs share the same hash key.
            if (!AppUtil.isClickAllowed(url.hashCode(), 1000)) {
                return;
            }

            DefaultDataLoader dataLoader = new DefaultDataLoader();

            // Loads asynchronously with the cache enabled, parses the reply as the base response
            // type, and passes no callbacks.
            dataLoader.loadAsyncWithCache(
                    RefreshType.ACT,
                    8104,
                    url,
                    ProtocolData.BaseResponse.class,
                    null,
                    null,
                    null,
                    true
            );
        }
    }

}
