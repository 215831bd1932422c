/*
 * Shows one toast for a failed request: a connection-failure message when no network is available,
 * otherwise a fixed message for code -100 or the raw code as text.
 */
package com.tormelin.common.data;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.mainutil.mutil.NetworkUtil;

public class NetErrorTip {
    /**
     * 网络错误情况的统一提示
     *
     * @param errorCode
     */
    public static final void showErrorTip(int errorCode) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string
                    .common_message_netConnectFail);
        } else {
            switch (errorCode) {
                case -100:
                    ToastUtil.showToast(R.string.tip_net_process);
                    break;
                default:
                    ToastUtil.showText("errorCode:" + errorCode);
                    break;
            }
        }
    }
}
