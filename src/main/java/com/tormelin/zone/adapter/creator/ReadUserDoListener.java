/*
 * Handles the result of a read-user action for a StyleLayout. On failure the layout shows its
 * error state. On success, a chapter-comment response triggers a reload, while other responses
 * have their comment items merged into the last comment form already held by the layout before it
 * refreshes.
 */
package com.tormelin.zone.adapter.creator;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.view.StyleLayout;

import java.util.ArrayList;

public class ReadUserDoListener implements ReaduserdoNdAction.ReadUserDoListener {
    StyleLayout styleLayout;
    public int index;

    public ReadUserDoListener(StyleLayout layout) {
        styleLayout = layout;
    }

    @Override
    public void onReadUserDoFail(ProtocolData.Response_7001 response) {
        styleLayout.showError();
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
        if (response == null || response.formList == null || response.formList.isEmpty()) {
            return;
        }

        ProtocolData.PortalForm form = response.formList.get(0);
        boolean isChapterComment = form.dataItemList != null
                && !form.dataItemList.isEmpty()
                && form.dataItemList.get(0) instanceof ProtocolData.PortalItem_Style9_Child;

        // Chapter comments are recognised when the first form's first item is a Style9_Child;
        // these are not merged, and the layout reloads instead.
        if (isChapterComment) {
            styleLayout.reload(false, true);
            return;
        }

        ProtocolData.PortalForm form0 = null;
        ProtocolData.PortalForm commentForm = null;
        // Only one or two forms are handled: with two, the comments are in the second, and with
        // more, both stay null and nothing changes.
        if (response.formList.size() == 1) {
            commentForm = response.formList.get(0);
        } else if (response.formList.size() == 2) {
            commentForm = response.formList.get(1);
            form0 = response.formList.get(0);
        }

        if (form0 == null && commentForm == null) {
            return;
        }

        ArrayList<ProtocolData.PortalForm> formList = styleLayout.getResponse().formList;
        // 将返回的评论插入到最后一个评论form的开头
        for (int i = formList.size() - 1; i >= 0; i--) {
            ProtocolData.PortalForm formTemp = formList.get(i);
            if (formTemp != null && formTemp.style == NdDataConst.FormStyle.COMMENT.value) {
                formTemp.dataItemList.addAll(0, commentForm.dataItemList);
                formTemp.caption = commentForm.caption;
                int size = formTemp.dataItemList.size();
                if (size > 0) {
                    ProtocolData.PortalItem_Style9 data = (ProtocolData.PortalItem_Style9) formTemp.dataItemList.get(size - 1);
                    // A trailing item with an empty commentID is dropped; for example, [A, B,
                    // empty] plus new [X] becomes [X, A, B].
                    if (data != null && StringUtil.isEmpty(data.commentID)) {
                        formTemp.dataItemList.remove(size - 1);
                    }
                }
                break;
            }
        }
        // This refresh runs even when no COMMENT form was found.
        styleLayout.refreshFormData();
    }
}
