/*
 * Resumes a batch chapter purchase once payment succeeds. onSuccess finds the activity hosting the
 * owner's PayInfoView and, only if it is a BaseActivity, loads the stored batch info with a
 * WaitRetryLoader whose delivery callback then opens that info on the view.
 */
package com.tormelin.bookread.text.readfile;

import android.app.Activity;

import com.tormelin.ActivityUtils;
import com.tormelin.BaseActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.ralmetix.app.PayManager;

class BatchBuyCallback implements PayManager.PaySuccessListener {
    final UnlockChapterListener unlockListener;
    final ProtocolData.MulityWMLInfo info;
    BatchBuyCallback(UnlockChapterListener unlockListener, ProtocolData.MulityWMLInfo info) {
        this.unlockListener = unlockListener;
        this.info = info;
    }

    @Override
    public void onSuccess() {
        Activity activity = ActivityUtils.getActivity(unlockListener.owner);
        if (activity instanceof BaseActivity) {
            WaitRetryLoader loader = new WaitRetryLoader((BaseActivity) activity, new BatchBuyWmlCallback(this), new EmptyProgressCallback(this));

            loader.load(info);
        }
    }

}
