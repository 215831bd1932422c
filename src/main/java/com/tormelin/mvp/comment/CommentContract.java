/*
 * Actions the comment screen's presenter exposes: paging, voting, deleting, loading book info,
 * choosing a tab, and handling events broadcast from other screens.
 */
package com.tormelin.mvp.comment;

import android.os.Bundle;

import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

public interface CommentContract extends Presenter {
    /**
     * CommentPresenter requests the first page with this size. Later pages reuse the pageSize the
     * server returned.
     */
    int PAGE_SIZE = 20;

    void loadFirstPage(boolean shouldShowLoading);

    void loadNextPage();

    void voteUp(ProtocolData.DataItemList item);

    void onActionEvent(Bundle bundle);

    void deleteComment(ProtocolData.DataItemList item);

    void loadInfo();

    void setTabType(@CommentTabs.TabType int type);

    void voteDown(ProtocolData.DataItemList item);

    void refresh();

    void showComment(ProtocolData.DataItemList item);

    void setBookId(String bookId);
}
