/*
 * Receives the server reply to a chapter-push change. Only a resultState equal to RESULT_SUCCSSED
 * commits the change: the setting is saved through PushManager, the toggle's selection is set, and
 * stateType becomes the listener's selectedState for the next comparison. Other results and load
 * errors show a toast and change nothing.
 */
package com.tormelin.bookshelf;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.push.PushManager;

/**
 * 推送章节设置请求的回调
 */
class PushChapterPullCallback implements DataListener<ProtocolData.BaseResponse> {
    final PushChapterClickListener listener;

    /**
     * Same choice as stateType, which is 1 when selected and 0 otherwise.
     */
    final boolean selected;

    final int stateType;

    PushChapterPullCallback(PushChapterClickListener listener, boolean selected, int stateType) {
        this.listener = listener;
        this.selected = selected;
        this.stateType = stateType;
    }

    @Override
    public void onPulled(int protocolId, ProtocolData.BaseResponse response, LoadOptions options) {
        // A null response ends without a toast or any change.
        if (response == null) {
            return;
        }

        if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
            PushManager.setChapterPush(listener.item, selected);
            if (listener.toggleView != null) {
                listener.toggleView.setSelected(selected);
            }
            listener.selectedState = stateType;
        } else {
            ToastUtil.showToast(R.string.notify_me_by_new_chapter_error);
        }
    }

    @Override
    public void onError(int protocolId, int errorCode, LoadOptions options) {
        ToastUtil.showToast(R.string.notify_me_by_new_chapter_error);
    }

    @Override
    public void onException(int protocolId, int exCode, LoadOptions options, Throwable throwable) {
        // Exceptions are passed to DataListenerHelper with this listener.
        DataListenerHelper.dispatchException(this, protocolId, exCode, options, throwable);
    }
}
