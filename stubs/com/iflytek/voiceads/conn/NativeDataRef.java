// Stand-in for the iFlytek voiceads SDK (not served by any registry): the called members only.
package com.iflytek.voiceads.conn;

import android.view.View;

public interface NativeDataRef {
    String getImgUrl();

    String getTitle();

    String getAdSourceMark();

    void onClick(View view);

    boolean onExposure(View view);
}
