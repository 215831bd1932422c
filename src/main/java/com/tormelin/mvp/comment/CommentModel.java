/*
 * State holder for the comment screen. It keeps the merged comment pages, the book info response,
 * and the current tab.
 */
package com.tormelin.mvp.comment;

import com.tormelin.mvp.BaseModel2;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;

/**
 * The presenter reads and mutates the cached lists through this interface instead of refetching
 * them.
 */
interface CommentModel extends BaseModel2 {
    void insertComment(ProtocolData.DataItemList item);

    void updateResponse(ProtocolData.Response_6799 body);

    ProtocolData.Response_6799 getResponse();

    ProtocolData.Response_6660 getInfoResponse();

    void setTabType(@CommentTabs.TabType int type);

    void removeComment(ProtocolData.DataItemList item);

    void setInfoResponse(ProtocolData.Response_6660 body);

    @CommentTabs.TabType
    int getTabType();

    BaseNdData.Pagination getPagination();
}
