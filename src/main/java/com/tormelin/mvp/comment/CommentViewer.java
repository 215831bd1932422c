/*
 * Callbacks the presenter uses to update the comment screen: loading states, the comment list,
 * single-item refreshes, book info and the comment count.
 */
package com.tormelin.mvp.comment;

import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

public interface CommentViewer extends MvpView {
    void showLoading();

    void showLoadingMore();

    /**
     * insert is true for a first page and false when pages are appended or items are removed.
     */
    void showComments(@CommentTabs.TabType int type, ProtocolData.Response_6799 response, boolean insert);

    void refreshList();

    void showComment(ProtocolData.DataItemList item);

    void showInfo(ProtocolData.Response_6660 body);

    void setCommentCount(String commentCount);
}
