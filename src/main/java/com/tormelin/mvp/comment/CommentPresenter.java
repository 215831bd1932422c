/*
 * Drives the book comment screen. loadInfo fetches the book info and stores it in the model, then
 * loads the first page. Each comment page goes into the model, which merges pages, and refreshView
 * draws the merged list for the current tab. Votes and deletes call the server first, then patch
 * the cached item in place and broadcast an "input_event" through ActivityTracker. onActionEvent
 * applies events raised elsewhere (new comments, replies, vote changes) to the cached list without
 * refetching. bookId must be set before any request is made.
 */
package com.tormelin.mvp.comment;

import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityTracker;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.MvpDataListener;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CommentPresenter extends BasePresenter<CommentViewer, CommentModel> implements CommentContract {
    /**
     * 书籍ID
     */
    private String bookId;
    /**
     * One request manager is shared by every request this presenter makes.
     */
    DataRequestManager dataSource = new DataRequestManager();

    public CommentPresenter(CommentViewer viewer) {
        super(viewer);
    }

    /**
     * insert tells the view that the list is new (first page) rather than extended or edited.
     */
    private void refreshView(boolean insert) {
        @CommentTabs.TabType
        int type = getModel().getTabType();
        getView().showComments(type, getModel().getResponse(), insert);
    }

    /**
     * Copies the fields shared by a portal comment into a list item. isParagraph is derived: an
     * empty chapterName gives 0, anything else gives 1.
     */
    private ProtocolData.DataItemList toDataItem(ProtocolData.PortalItem_Style9 item) {
        ProtocolData.DataItemList dateItem = ProtocolData.getInstance().new DataItemList();
        dateItem.commentID = item.commentID;
        dateItem.commentTitle = item.commentTitle;
        dateItem.content = item.content;
        dateItem.subTitle = item.subTitle;
        dateItem.statInfo = item.statInfo;
        dateItem.score = item.score;
        dateItem.userName = item.userName;
        dateItem.img = item.img;
        dateItem.userNameHref = item.userNameHref;
        dateItem.levelImgUrl = item.levelImgUrl;
        dateItem.supportList = item.supportList;
        dateItem.hasUpVote = item.hasUpVote;
        dateItem.isVip = item.isVip;
        dateItem.headFrameUrl = item.headFrameUrl;
        dateItem.upCount = item.upCount;
        dateItem.isParagraph = StringUtil.isEmpty(item.chapterName) ? 0 : 1;
        dateItem.chapterName = item.chapterName;
        return dateItem;
    }

    /**
     * Joins names with the zan_divider string. Example with divider d: ["A","B"] gives "AdB". When
     * is_ereader_spain_product is true it gives "Ad B".
     */
    private String join(ArrayList<String> supportList) {
        boolean isEspCountry = ResourceUtil.getBoolean(R.bool.is_ereader_spain_product);
        String c = ResourceUtil.getString(R.string.zan_divider);
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < supportList.size(); index++) {
            String token = supportList.get(index);

            if (index != 0) {
                builder.append(c);
                if (isEspCountry) {
                    builder.append(" ");
                }
            }

            builder.append(token);
        }
        return builder.toString();
    }

    /**
     * Rebuilds supportList. It splits on the divider, trims each name and drops blanks. An up vote
     * puts the current user first; a down vote removes the first match. The list is then joined
     * again and the change is broadcast.
     */
    private void updateVote(ProtocolData.DataItemList dataItem, boolean up, String commentID) {
        // 刷新VoteList
        String userName = SessionManager.getInstance().getUserName();
        String c = ResourceUtil.getString(R.string.zan_divider);
        // Arrays.asList returns a fixed-size list, so the names are copied into an ArrayList that
        // can be added to and removed from.
        List<String> strs = Arrays.asList(dataItem.supportList.split(c));
        // 去掉空 格
        ArrayList<String> supportList = new ArrayList<>();
        Iterator<String> itVoteList = strs.iterator();
        while (itVoteList.hasNext()) {
            String voteGiver = itVoteList.next();
            if (!TextUtils.isEmpty(voteGiver.trim())) {
                supportList.add(voteGiver.trim());
            }
        }
        if (up) {
            dataItem.hasUpVote = 1;
            supportList.add(0, userName);
        } else {
            dataItem.hasUpVote = 0;
            supportList.remove(userName);
        }
        dataItem.supportList = join(supportList);

        // Other screens receive operation code 4 with the comment id and the new vote state, so
        // they can mirror the change.
        Bundle extra = new Bundle();
        extra.putInt("input_operation", 4);
        extra.putString("input_vote_comment_id", commentID);
        extra.putBoolean("input_vote_state", up);
        ActivityTracker.getInstance().dispatchEvent("input_event", extra);
    }

    @Override
    public CommentModel createModel() {
        return new CommentModelImpl();
    }

    @Override
    public void loadFirstPage(boolean shouldShowLoading) {
        // The first page is always index 1 with PAGE_SIZE, whichever page was shown before.
        requestComments(shouldShowLoading, 1, PAGE_SIZE);
    }

    @Override
    public void loadNextPage() {
        BaseNdData.Pagination pagination = getModel().getPagination();
        // Nothing is requested without pagination or on the last page. Example: pageIndex 3 of
        // pageNum 3 only calls showLoadingMore, while pageIndex 2 of 3 requests page 3.
        if (pagination == null || pagination.pageIndex >= pagination.pageNum) {
            getView().showLoadingMore();
        } else {
            int pageIndex = pagination.pageIndex + 1;
            requestComments(false, pageIndex, pagination.pageSize);
        }
    }

    public void requestComments(boolean shouldShowLoading, int pageIndex, int pageSize) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("bookId", bookId);
        netWriter.append("pi", pageIndex);
        netWriter.append("ps", pageSize);
        // The type comes from the current tab, so changing the tab and then refreshing fetches
        // that tab's comments.
        netWriter.append("type", getModel().getTabType());
        String url = netWriter.url(6661);

        if (shouldShowLoading) {
            getView().showDefaultWaiting();
        }
        dataSource.loadAsyncWithCache(RefreshType.ACT, 6661, url, ProtocolData.Response_6799.class, null, null, new DataListener<ProtocolData.Response_6799>() {
            @Override
            public void onPulled(int cachedAsyncId, ProtocolData.Response_6799 body, LoadOptions options) {
                // The indicator is reset the same way on success and on error, so a null or failed
                // response never leaves a spinner running.
                if (shouldShowLoading) {
                    getView().hideWaiting();
                } else if (pageIndex > 1) {
                    getView().showLoadingMore();
                } else {
                    getView().showLoading();
                }

                if (null == body) {
                    return;
                }

                if (BaseNdData.RESULT_SUCCSSED == body.resultState) {
                    getModel().updateResponse(body);
                    // 第一页或无分页信息时为true
                    boolean insert = body.pagination == null || body.pagination.pageIndex == 1;
                    refreshView(insert);
                } else {
                    getView().showMessage(body.errMsg);
                }
            }

            @Override
            public void onError(int cachedAsyncId, int errorCode, LoadOptions options) {
                if (shouldShowLoading) {
                    getView().hideWaiting();
                } else if (pageIndex > 1) {
                    getView().showLoadingMore();
                } else {
                    getView().showLoading();
                }
                getView().showErrorMessage(errorCode);
            }

            @Override
            public void onException(int cachedAsyncId, int errorCode, LoadOptions options, Throwable tr) {
                // Exceptions go through the shared helper instead of onError.
                DataListenerHelper.dispatchException(this, cachedAsyncId, errorCode, options, tr);
            }
        }, true);
    }

    @Override
    public void voteUp(ProtocolData.DataItemList item) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("CommentId", item.commentID);
        // StateType 0 marks a vote up; voteDown sends 1 for the same request.
        netWriter.append("StateType", 0);
        netWriter.append("IsParagraph", item.isParagraph);
        netWriter.append("SupportType", 0);
        String url = netWriter.url(6663);
        getView().showDefaultWaiting();
        dataSource.loadAsyncWithCache(RefreshType.ACT, 6663, url, ProtocolData.Response_7701.class, null, null, new MvpDataListener<ProtocolData.Response_7701>(getView()) {
            @Override
            public void onSuccess(ProtocolData.Response_7701 body) {
                // The server's new count replaces upCount before the supporter list is updated
                // locally.
                item.upCount = body.actionNewCountString;
                updateVote(item, true, item.commentID);
                getView().refreshList();
            }
        }, true);
    }

    @Override
    public void onActionEvent(Bundle extra) {
        String id = extra.getString("command_id");
        String eventID = extra.getString("key_action_id");
        ProtocolData.Response_6799 body = getModel().getResponse();

        boolean shouldHandleAction = false;

        boolean isChapter = false;
        if (eventID != null) {
            // 点赞
            if (eventID.equalsIgnoreCase("30002")) {
                shouldHandleAction = true;
                isChapter = false;
            } else if (eventID.equalsIgnoreCase("30015")) {
                shouldHandleAction = true;
                isChapter = true;
            } else if (eventID.equalsIgnoreCase("30003")) {
                // 取消点赞
                shouldHandleAction = true;
                isChapter = false;
            } else if (eventID.equalsIgnoreCase("30016")) {
                // 取消点赞
                shouldHandleAction = true;
                isChapter = true;
            }
        }
        if (!shouldHandleAction) {
            Serializable data = extra.getSerializable("action_data");
            ProtocolData.PortalItem_Style9 style9 = null;
            ProtocolData.PortalItem_Style9_Child style9child = null;
            if (data != null && data instanceof ProtocolData.Response_7001) {
                ProtocolData.Response_7001 response7001 = (ProtocolData.Response_7001) data;
                // Only the first item of the first form is looked at.
                ArrayList<ProtocolData.PortalItem_BaseStyle> lists = response7001.formList.get(0).dataItemList;
                ProtocolData.PortalItem_BaseStyle item = lists.get(0);
                if (item instanceof ProtocolData.PortalItem_Style9) {
                    style9 = (ProtocolData.PortalItem_Style9) item;

                } else if (item instanceof ProtocolData.PortalItem_Style9_Child) {
                    style9child = (ProtocolData.PortalItem_Style9_Child) item;
                }
            }

            // The event is ignored unless that item is a Style9 or a Style9_Child.
            if (style9 == null && style9child == null) {
                return;
            }

            // An empty command_id means a new top-level comment. Only a Style9 is inserted, so a
            // Style9_Child alone changes nothing here.
            if (StringUtil.isEmpty(id)) {
                if (style9 != null) {
                    ProtocolData.DataItemList dateItem = toDataItem(style9);
                    int oldType = getModel().getTabType();
                    getModel().insertComment(dateItem);
                    int newType = getModel().getTabType();
                    // insertComment can switch the tab, for example to writer for an author. In
                    // that case the list is refetched for the new tab; otherwise the cached list
                    // is redrawn.
                    if (oldType == newType) {
                        refreshView(true);
                    } else {
                        refresh();
                    }
                    ProtocolData.Response_6660 response_6660 = getModel().getInfoResponse();
                    if (response_6660 != null) {
                        // The count shown is the one insertComment just incremented.
                        getView().setCommentCount(response_6660.commentCount);
                    }
                }
            } else {
                // Otherwise command_id is the id of the comment being replied to. This branch
                // relies on a response already being loaded.
                boolean shouldRefresh = false;
                for (ProtocolData.DataItemList dataItem : body.commentDataList.get(0).dataItemList) {
                    if (dataItem.commentID.equals(id)) {// 回复的评论
                        ProtocolData.CommentsReplyItem item = ProtocolData.getInstance().new CommentsReplyItem();
                        item.userName = style9 != null ? style9.userName : style9child.userName;
                        item.content = style9 != null ? style9.content : style9child.content;
                        item.toName = style9 != null ? style9.toName : style9child.toName;
                        item.score = style9 != null ? style9.score : style9child.score;
                        item.replyHref = style9 != null ? style9.replyHref : style9child.replyHref;
                        // The reply goes first in the list, and msgCount goes up by one. A value
                        // that does not parse counts as 0, so it becomes "1".
                        dataItem.replyList.add(0, item);
                        int msgCount = 0;
                        try {
                            msgCount = Integer.valueOf(dataItem.msgCount);
                        } catch (Throwable e) {
                        }
                        dataItem.msgCount = String.valueOf(msgCount + 1);
                        shouldRefresh = true;
                    }
                }
                if (shouldRefresh) {
                    getView().refreshList();
                }
            }
        } else {
            boolean shouldRefresh = false;
            // Every item whose id matches is updated, because the loop does not stop at the first
            // match.
            for (ProtocolData.DataItemList dataItem : body.commentDataList.get(0).dataItemList) {
                if (isChapter) {
                    if (dataItem.commentID.equals(id)) {
                        if (eventID.equalsIgnoreCase("30015")) {
                            updateVote(dataItem, true, dataItem.commentID);
                            shouldRefresh = true;
                        } else if (eventID.equalsIgnoreCase("30016")) {
                            updateVote(dataItem, false, dataItem.commentID);
                            shouldRefresh = true;
                        }
                    }
                } else {
                    if (dataItem.commentID.equals(id)) {
                        if (eventID.equalsIgnoreCase("30002")) {
                            // 点赞，刷新VoteList
                            updateVote(dataItem, true, dataItem.commentID);
                            shouldRefresh = true;
                        } else if (eventID.equalsIgnoreCase("30003")) {
                            // 取消点赞，刷新VoteList
                            updateVote(dataItem, false, dataItem.commentID);
                            shouldRefresh = true;
                        }
                    }
                }
            }

            if (shouldRefresh) {
                getView().refreshList();
            }
        }
    }

    @Override
    public void deleteComment(ProtocolData.DataItemList item) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("CommentId", item.commentID);
        netWriter.append("IsParagraph", item.isParagraph);
        // On success the item is removed locally and operation code 5 is broadcast with its id.
        // The list is redrawn without the insert flag. The server message is shown whenever a body
        // arrives, success or not.
        String url = netWriter.url(30022);
        getView().showDefaultWaiting();
        dataSource.loadAsyncWithCache(RefreshType.ACT, 30022, url, ProtocolData.Response_7701.class, null, null, new MvpDataListener<ProtocolData.Response_7701>(getView()) {
            @Override
            public void onSuccess(ProtocolData.Response_7701 body) {
                if (body == null) {
                    return;
                }
                if (body != null && body.resultState == BaseNdData.RESULT_SUCCSSED) {
                    getModel().removeComment(item);
                    Bundle extra = new Bundle();
                    extra.putInt("input_operation", 5);
                    extra.putString("input_vote_comment_id", item.commentID);
                    ActivityTracker.getInstance().dispatchEvent("input_event", extra);
                    refreshView(false);
                }
                ToastUtil.showToast(body.message);
            }
        }, true);
    }

    @Override
    public void loadInfo() {
        NetWriter netWriter = new NetWriter();
        netWriter.append("bookId", bookId);
        String url = netWriter.url(6660);
        getView().showDefaultWaiting();
        dataSource.loadAsyncWithCache(RefreshType.ACT, 6660, url, ProtocolData.Response_6660.class, null, null, new MvpDataListener<ProtocolData.Response_6660>(getView()) {
            @Override
            public void onSuccess(ProtocolData.Response_6660 response) {
                getModel().setInfoResponse(response);
                getView().showInfo(response);
                // The first page loads only after the info succeeds, so a failed info request
                // leaves the list empty.
                loadFirstPage(true);
            }
        }, true);
    }

    @Override
    public void setTabType(@CommentTabs.TabType int type) {
        // This only records the tab. A later refresh or loadFirstPage refetches the list with it.
        getModel().setTabType(type);
    }

    @Override
    public void voteDown(ProtocolData.DataItemList item) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("CommentId", item.commentID);
        netWriter.append("StateType", 1);
        netWriter.append("IsParagraph", item.isParagraph);
        netWriter.append("SupportType", 0);
        String url = netWriter.url(6663);
        getView().showDefaultWaiting();
        dataSource.loadAsyncWithCache(RefreshType.ACT, 6663, url, ProtocolData.Response_7701.class, null, null, new MvpDataListener<ProtocolData.Response_7701>(getView()) {
            @Override
            public void onSuccess(ProtocolData.Response_7701 response) {
                // The mirror of voteUp: the server count is stored, then the user is removed from
                // the supporters.
                item.upCount = response.actionNewCountString;
                updateVote(item, false, item.commentID);
                getView().refreshList();
            }
        }, true);
    }

    @Override
    public void refresh() {
        // Reloads page 1 without the blocking waiting indicator. The view shows its list loading
        // state instead.
        loadFirstPage(false);
    }

    @Override
    public void showComment(ProtocolData.DataItemList item) {
        getView().showComment(item);
    }

    @Override
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
