package com.tormelin.analytics;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.ShareTypes;

import java.util.Map;

public class ShareReporter {

    /**
     * Reports a finished share to the server (3007: IsSuccess=1, ShareTo and the given params,
     * e.g. BookId and type); the answer goes to the listener.
     */
    public static void reportShare(int shareType, Map<String, Object> params, DataListener<ProtocolData.BaseResponse> listener) {
        NetWriter writer = new NetWriter();
        writer.append("IsSuccess", 1);
        writer.append("ShareTo", ShareTypes.toShareTo(shareType));
        writer.append(params);
        new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 3007, writer.url(3007),
                ProtocolData.BaseResponse.class, null, null, listener, true);
    }
}
