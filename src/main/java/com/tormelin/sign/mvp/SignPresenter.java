/*
 * Actions the sign screen's view can ask of its presenter: loading data, finishing the video task,
 * and handling task and shop clicks.
 */
package com.tormelin.sign.mvp;

import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

public interface SignPresenter extends Presenter {
    void loadAddress();
    void watchVideo();
    void loadSignInfo();
    void loadLottery();
    void completeVideoTask();
    void refreshSignInfo();
    void onTaskClick(ProtocolData.JiFenTaskItem taskItem);
    void onShopItemClick(ProtocolData.JiFenShopItem shopItem);
}
