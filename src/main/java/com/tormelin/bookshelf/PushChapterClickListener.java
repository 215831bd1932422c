/*
 * Handles taps on the chapter-push toggle of an offline book. It sends the opposite of the
 * toggle's current selection to the server and leaves the view, the stored setting and
 * selectedState for PushChapterPullCallback to update, and it does so only after a successful
 * response.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.bookread.offline.BookItem;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 推送章节的按钮点击事件
 */
class PushChapterClickListener implements View.OnClickListener {

    final BookShelfEditPanel panel;

    final View toggleView;

    final BookItem item;

    /**
     * -1 means nothing confirmed yet, so the first tap always sends; later taps send only when the
     * requested state differs from the last confirmed one.
     */
    int selectedState;

    PushChapterClickListener(BookShelfEditPanel panel, View toggleView, BookItem item) {
        this.panel = panel;
        this.toggleView = toggleView;
        this.item = item;
        this.selectedState = -1;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (!AppUtil.isClickAllowed(v.hashCode(), 2000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        View view = toggleView;
        if (view != null) {
            // A selected toggle requests 0 and an unselected one requests 1.
            int state = !view.isSelected() ? 1 : 0;
            if (selectedState != state) {
                NetWriter writer = new NetWriter();
                writer.append("BookIDS", item.bookId);
                writer.append("StateType", state);
                String url = writer.url(70006);
                // The callback receives the same choice as a boolean and as the 1/0 state.
                new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 7001, url, ProtocolData.BaseResponse.class, null, null, new PushChapterPullCallback(this, state != 0, state), true);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
