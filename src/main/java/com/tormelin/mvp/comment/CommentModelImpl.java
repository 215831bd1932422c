/*
 * Keeps the comment list response, the book info response and the selected tab in memory.
 * Responses for later pages are appended to the first page's list. Local edits, such as inserting
 * a new comment or removing a deleted one, change that cached list in place, so the presenter can
 * redraw without another request.
 */
package com.tormelin.mvp.comment;

import com.tormelin.mvp.BaseModel;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class CommentModelImpl extends BaseModel implements CommentModel {
    /**
     * Holds every page loaded so far. All list operations assume commentDataList has at least one
     * entry.
     */
    private ProtocolData.Response_6799 response;

    private ProtocolData.Response_6660 infoResponse;

    @CommentTabs.TabType
    private int tabType = CommentTabs.TAB_NEW;

    @Override
    public void insertComment(ProtocolData.DataItemList item) {
        // Fails if no response has been loaded yet.
        List<ProtocolData.DataItemList> dataItemList = response.commentDataList.get(0).dataItemList;

        int index = 0;
        // Finds the first item whose isUp is 0. The new comment goes just ahead of it, so items
        // with a non-zero isUp stay at the top. Example: isUp values [1,1,0] give index 2. If
        // every item is non-zero, the comment is appended at the end.
        for (ProtocolData.DataItemList dataItem : dataItemList) {
            if (dataItem.isUp == 0) {
                break;
            } else {
                index++;
            }
        }

        response.commentDataList.get(0).dataItemList.add(index, item);
        // After posting, the tab switches to writer for authors and to new for everyone else. The
        // presenter compares the tab before and after this call.
        if (infoResponse != null) {
            if (infoResponse.isAuthor) {
                tabType = CommentTabs.TAB_WRITER;
            } else {
                tabType = CommentTabs.TAB_NEW;
            }

            try {
                // commentCount is a string, so "12" becomes "13". A value that does not parse is
                // left unchanged.
                int commentCount = Integer.valueOf(infoResponse.commentCount);
                infoResponse.commentCount = String.valueOf(commentCount + 1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateResponse(ProtocolData.Response_6799 body) {
        if (body == null) {
            return;
        }
        // Page 1, or having no earlier response, replaces the cache. Any other page is appended
        // and replaces the pagination, replyNum and title. body.pagination must not be null here.
        if (response != null && body.pagination.pageIndex != 1) {
            response.pagination = body.pagination;
            response.commentDataList.get(0).dataItemList.addAll(body.commentDataList.get(0).dataItemList);
            response.replyNum = body.replyNum;
            response.title = body.title;
        } else {
            response = body;
        }
    }

    @Override
    public ProtocolData.Response_6799 getResponse() {
        return response;
    }

    @Override
    public ProtocolData.Response_6660 getInfoResponse() {
        return infoResponse;
    }

    @Override
    public void setTabType(@CommentTabs.TabType int type) {
        this.tabType = type;
    }

    @Override
    public void removeComment(ProtocolData.DataItemList item) {
        try {
            // remove relies on equals, so only the same item (or an equal one) is removed. Any
            // exception, such as no response loaded, is only printed.
            response.commentDataList.get(0).dataItemList.remove(item);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setInfoResponse(ProtocolData.Response_6660 body) {
        this.infoResponse = body;
    }

    @CommentTabs.TabType
    @Override
    public int getTabType() {
        return tabType;
    }

    @Override
    public BaseNdData.Pagination getPagination() {
        // Null before the first page arrives. loadNextPage treats that as having nothing more to
        // load.
        return response == null ? null : response.pagination;
    }
}
