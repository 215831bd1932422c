/*
 * View that receives the loaded 33002 config for display.
 */
package com.tormelin.changxiang;

import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

public interface ChangXiangView  extends MvpView {
    void showConfig(ProtocolData.Response_33002 response);
}
