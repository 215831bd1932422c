// Stand-in for the iFlytek voiceads SDK (not served by any registry): the called members only.
package com.iflytek.voiceads.listener;

import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.NativeDataRef;

public interface IFLYNativeListener {
    void onConfirm();

    void onCancel();

    void onAdFailed(AdError error);

    void onAdLoaded(NativeDataRef ad);
}
