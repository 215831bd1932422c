/*
 * Runs a one-to-one chat screen: it pages stored messages out of a local message database on a
 * background executor, stores each outgoing message locally before posting it to the server, and
 * keeps the view's header, message list and block state in step with the model. onCreate has to
 * run first because it builds messageDb, which the load, send, block, vote and tag paths all use.
 * openConversation puts the contact and the signed-in user's entry into the model, reads the local
 * blank list, and then reloads; for one fixed uid it also fetches host problems and a welcome
 * word. Server replies arrive through DataListener callbacks, which update messageDb and then
 * either call reloadCurrent or tell the view to refresh.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Xml;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.DateFormats;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.personal.PersonActivity;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.UniformData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.sdkpush.PushMessageManager;
import com.tormelin.syncdata.SyncDataUtil;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData.Entry;
import com.tormelin.zone.personal.MsgTransform;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The model from createModel holds the current contact, the user's own entry, the block flag, the
 * loaded messages and the pagination. This class reads and writes those through getModel() and
 * keeps only messageDb and unreadCount as its own state.
 */
public class ChatPresenter extends BasePresenter<ChatContract.View2, ChatContract.Model> implements ChatContract.Presenter {
    /**
     * Used only when the model has no pagination yet, so the first load of a conversation asks for
     * 20 messages.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Created in onCreate and keyed by the signed-in user id, so each account reads its own stored
     * messages and blank list; it is null until onCreate has run.
     */
    private MessageMetaDBHelper messageDb;
    /**
     * Taken from the contact's noRead in openConversation just before that count is zeroed.
     * sendMessage adds it as the "Source" parameter when it is positive, and openUserProfile
     * passes it on. It is overwritten only when a later contact has unread messages.
     */
    private int unreadCount;

    public ChatPresenter(ChatContract.View2 view) {
        super(view);
    }

    /**
     * Pushes the contact, the user's own entry and the block flag to the header in one call, so
     * openConversation must have filled the model before this runs.
     */
    private void refreshUserState() {
        Entry current = getModel().getCurrentEntry();
        Entry session = getModel().getSessionEntry();
        boolean isBlocked = getModel().isBlocked();
        getView().updateHeader(current, session, isBlocked);
    }

    /**
     * Does nothing once the view is detached, because background loads can finish after the screen
     * has gone.
     */
    private void showMessageList() {
        ChatContract.View2  view = getView();
        if (view == null) {
            return;
        }
        List<Entry> list = getModel().getMessages();
        view.showMessages(list);
    }

    /**
     * Request 41005 takes no parameters. Only a successful result reaches the view, and errors are
     * dropped without any feedback. openConversation calls this only for the fixed uid.
     */
    private void loadHostProblem() {
        NetWriter netWriter = new NetWriter();
        DataRequestManager dataRequestManager = new DataRequestManager();
        String url = netWriter.url(41005);
        dataRequestManager.loadAsyncWithCache(
                RefreshType.ACT,
                41005,
                url,
                ProtocolData.GetHostProblemResponse.class,
                null,
                null,
                new DataListener<ProtocolData.GetHostProblemResponse>() {
                    @Override
                    public void onError(int requestCode, int errorCode, LoadOptions options) {
                    }

                    @Override
                    public void onException(int errorId, int requestCode, LoadOptions options, Throwable ex) {
                        DataListenerHelper.dispatchException(this, errorId, requestCode, options, ex);
                    }

                    @Override
                    public void onPulled(int requestCode, ProtocolData.GetHostProblemResponse response, LoadOptions options) {
                        ChatContract.View2 view = getView();
                        if (view == null) {
                            return;
                        }
                        if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                            view.showHostProblem(response);
                        }
                    }
                }, true);
    }


    /**
     * Posts one message that is already stored locally. For text, bytes is null and the text
     * travels in the "Message" parameter. For an image, the encoded bytes from prepareAndSend form
     * the request body and "Message" is sent empty. Each callback path ends with reloadCurrent, so
     * the list redraws with the send state that was just written to messageDb.
     */
    private void sendMessage(String userId, Entry entry, byte[] bytes) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("ClientId", AppUtil.getOrCreateUuid());
        netWriter.append("ToUserId", userId);
        netWriter.append("Message", bytes == null ? entry.msg : "");
        // ChatGuid is added only when the entry's parsed msgTrans carries a non-empty guid.
        if (entry.msgTrans != null && !StringUtil.isEmpty(entry.msgTrans.chatGuid)) {
            netWriter.append("ChatGuid", entry.msgTrans.chatGuid);
        }
        // The preference key is today's local date in yyyy-MM-dd form, so each calendar day gets
        // its own first-send flag.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(Calendar.getInstance().getTime());
        int lastTime = 0;
        try {
            // Preferences are scoped to the hosting activity. If the view or its context is gone,
            // the NullPointerException is caught and DayFirst stays 0.
            SharedPreferences settings = ((Activity) getView().getContext()).getPreferences(Context.MODE_PRIVATE);
            // The default of true marks the first send of the day. That send flips the flag to
            // false and reports DayFirst=1, and every later send on the same day finds false and
            // reports 0.
            boolean hasDayFirst = settings.getBoolean(today, true);
            if (hasDayFirst) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(today, false);
                editor.apply();
                lastTime = 1;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        netWriter.append("DayFirst", lastTime);
        // Source is left out entirely when the conversation was opened with no unread messages.
        if (unreadCount > 0) {
            netWriter.append("Source", unreadCount);
        }
        String url = netWriter.url(41000);
        DataRequestManager dataRequestManager = new DataRequestManager();
        // loadAsyncFromBytes takes bytes, the final argument, as the request payload, and bytes
        // may be null for plain text.
        dataRequestManager.loadAsyncFromBytes(RefreshType.ACT, 41000, url, ProtocolData.SendMessageResponse.class, null, null,
                new DataListener<ProtocolData.SendMessageResponse>() {
                    @Override
                    public void onException(int errorId, int requestCode, LoadOptions options, Throwable ex) {
                        DataListenerHelper.dispatchException(this, errorId, requestCode, options, ex);
                    }

                    @Override
                    public void onError(int requestCode, int errorCode, LoadOptions options) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("pullNdData 40024 error:").append(errorCode);
                        ToastUtil.showToast(R.string.network_request_error);

                        // A network error marks the stored message as failed with an empty
                        // timestamp and -1, so the user sees a failed bubble and not one still
                        // pending.
                        if (entry != null) {
                            messageDb.updateSendState(0, entry, "", -1L);
                        }
                        reloadCurrent();
                    }

                    @Override
                    public void onPulled(int requestCode, ProtocolData.SendMessageResponse response, LoadOptions options) {
                        if (null == response) {
                            return;
                        }

                        if (response.resultState == BaseNdData.RESULT_SUCCSSED) {//成功,修改预先插入的此条消息为成功状态
                            // The server's ts and ts2 replace the local values, so the message
                            // sorts by server time from here on.
                            messageDb.updateSendState(1, entry, response.ts, response.ts2);

                            //在本地预先存放自动回复消息
                            if (response.autoReplyMsg != null) {//发消息成功后若有自动回复消息，预存在本地
                                // The auto reply gets a local millisecond id and ts2 one past the
                                // sent message's, so it sorts right after it. For example, if ts2
                                // is 500 the reply gets 501 with the same ts.
                                long msgId = System.currentTimeMillis();
                                response.autoReplyMsg.msgid = msgId;
                                response.autoReplyMsg.type = 1;
                                response.autoReplyMsg.ts = response.ts;
                                response.autoReplyMsg.ts2 = response.ts2 + 1;
                                PushMessageManager.getInstance(getView().getContext()).processMessage(response.autoReplyMsg, false, "");
                            }

                            // Asks the push manager to fetch new messages so server-side replies
                            // appear, then redraws from the database.
                            PushMessageManager.getInstance(getView().getContext()).pullMessages();
                            reloadCurrent();
                        } else {//失败则更新此条消息状态为失败
                            ToastUtil.showToast(response.errMsg);
                            if (entry != null) {
                                messageDb.updateSendState(0, entry, "", -1L);
                            }
                            reloadCurrent();
                        }
                    }
                }, bytes);
    }

    /**
     * Request 41008 takes no parameters. On success it also pulls new messages, so counts coming
     * from the server are current before the view is told the alerts are cleared.
     */
    @Override
    public void clearUnreadAlerts() {
        NetWriter netWriter = new NetWriter();
        DataRequestManager dataRequestManager = new DataRequestManager();
        String url = netWriter.url(41008);
        dataRequestManager.loadAsyncWithCache(
                RefreshType.ACT,
                41008,
                url,
                ProtocolData.BaseResponse.class,
                null,
                null,
                new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onError(int requestCode, int errorCode, LoadOptions options) {
                        ChatContract.View2 view = getView();
                        if (view == null) {
                            return;
                        }
                        getView().showErrorMessage(errorCode);
                    }

                    @Override
                    public void onException(int errorId, int requestCode, LoadOptions options, Throwable ex) {
                        DataListenerHelper.dispatchException(this, errorId, requestCode, options, ex);
                    }

                    @Override
                    public void onPulled(int requestCode, ProtocolData.BaseResponse response,
                                         LoadOptions options) {
                        ChatContract.View2 view = getView();
                        if (view == null) {
                            return;
                        }

                        if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                            PushMessageManager.getInstance(view.getContext()).pullMessages();
                            view.onUnreadCleared();
                        } else {
                            view.showMessage(response.errMsg);
                        }
                    }
                }, true);
    }

    @Override
    public void reportUser() {
        Entry currentEntry = getModel().getCurrentEntry();
        // The same two fixed uids that toggleBlock refuses are skipped here, and nothing is sent
        // or shown for them.
        if (!((currentEntry.uid.equalsIgnoreCase("37535164")
                || currentEntry.uid.equalsIgnoreCase("112056314")))) {
            NetWriter netWriter = new NetWriter();
            netWriter.append("reportUserId", currentEntry.uid);
            String url = netWriter.url(41010);
            DataRequestManager dataRequestManager = new DataRequestManager();
            dataRequestManager.loadAsyncWithCache(RefreshType.ACT, 41010, url, ProtocolData.BaseResponse.class, null, null,
                    new DataListener<ProtocolData.BaseResponse>() {
                        @Override
                        public void onException(int errorId, int requestCode, LoadOptions options, Throwable ex) {
                            DataListenerHelper.dispatchException(this, errorId, requestCode, options, ex);
                        }

                        @Override
                        public void onError(int requestCode, int errorCode, LoadOptions options) {
                            getView().showErrorMessage(errorCode);
                        }

                        @Override
                        public void onPulled(int requestCode, ProtocolData.BaseResponse response, LoadOptions option) {
                            if (response != null) {
                                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                                    getView().showReportSuccess(response.errMsg);
                                } else {
                                    getView().showMessage(response.errMsg);
                                }
                            }
                        }


                    }, true);
        }
    }

    /**
     * Entry point for a conversation. The call order is to record the unread count, build the
     * user's own entry, store both entries and the block flag in the model, redraw the header, and
     * then load messages through sendWelcomeMessage, which always ends in reloadMessages.
     */
    @Override
    public void openConversation(Entry entry, boolean markUread) {
        // The unread count is kept in unreadCount before being zeroed, so the later send and
        // profile calls can still report it.
        if (entry.noRead > 0) {
            unreadCount = entry.noRead;
            entry.noRead = 0;
        }   //当有未读时，点击入口后将未读置为零
        //更新user的状态：在黑名单或不在
        UserSession session = SessionManager.getUserSession();
        // A new UserSession is used when none exists, so the user's own entry is still built and
        // the header can draw.
        if (session == null) {
            session = new UserSession();
        }
        Entry userEntry = new Entry();
        userEntry.uid = session.getUserId() + "";
        userEntry.nickName = session.getNickName();
        userEntry.headUrl = session.getHeadUrl();
        userEntry.headFrameUrl = session.headFrameUrl;
        // The session's boolean VIP flag is stored in the integer form Entry uses: 1 for VIP, 0
        // otherwise.
        userEntry.isVip = session.isVip ? 1 : 0;
        getModel().setSessionEntries(entry, userEntry);
        // The block state comes from the local blank list, not from the server, and toggleBlock
        // keeps that list updated after each server change.
        boolean blocked = messageDb.checkUserIsInBlank(entry.uid);
        getModel().setBlocked(blocked);
        refreshUserState();

        //开始消息录入
        if (("37535164".equalsIgnoreCase(entry.uid))) {
            loadHostProblem();
            NetWriter netWriter = new NetWriter();
            DataRequestManager dataRequestManager = new DataRequestManager();
            String url = netWriter.url(41006);
            dataRequestManager.loadAsyncWithCache(
                    RefreshType.ACT,
                    41006,
                    url,
                    ProtocolData.WelcomeWordResponse.class,
                    null,
                    null,
                    new DataListener<ProtocolData.WelcomeWordResponse>() {
                        @Override
                        public void onError(int requestCode, int errorCode, LoadOptions options) {
                            sendWelcomeMessage(null, entry);
                        }

                        @Override
                        public void onException(int errorId, int requestCode, LoadOptions options, Throwable ex) {
                            DataListenerHelper.dispatchException(this, errorId, requestCode, options, ex);
                        }

                        @Override
                        public void onPulled(int requestCode, ProtocolData.WelcomeWordResponse response, LoadOptions options) {
                            if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                                sendWelcomeMessage(response, entry);
                                // The customer-service flag reaches the view only on a successful
                                // response.
                                getView().showCustomerService(response.isOnCustomerService);
                            } else {
                                sendWelcomeMessage(null, entry);
                            }
                        }
                    }, true);
            return;
        }
        // With a null response, no welcome text is inserted, and the call serves only to reload
        // the first page of messages on the executor.
        sendWelcomeMessage(null, entry);
    }

    /**
     * Returns 0 when nobody is logged in or the session is missing, so messageDb is then keyed by
     * the string "0".
     */
    public final Long getCurrentUserId() {
        Long userId = 0L;
        if (SessionManager.isLoggedIn()) {
            UserSession session = SessionManager.getUserSession();
            if (session != null)
                userId = session.getUserId();
        }
        return userId;
    }

    /**
     * Inserts a local intro message of type 103 for the contact when a welcome word is available,
     * then reloads the first page. onPostExecute runs even when doInBackground returns early or
     * catches an error, so the reload always happens.
     */
    public void sendWelcomeMessage(ProtocolData.WelcomeWordResponse response, Entry contact) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String welcomeStr = "";
                String welcomeStr2 = "";
                // The main word is used only when the contact is not on customer service, while
                // the customer-service word is taken whenever a response exists. With a null
                // response both stay empty and nothing is inserted.
                if (response != null && !response.isOnCustomerService) {
                    welcomeStr = response.word;
                }
                if (response != null) {
                    welcomeStr2 = response.customerServiceWord;
                }
                if (!StringUtil.isEmpty(welcomeStr)) {
                    try {
                        Entry latest = messageDb.getLatestMessage(contact.uid);
                        // The current time is formatted and then parsed back, so ts and ts_long
                        // agree to the precision of the stored format.
                        String nowStr = DateFormats.DateFormatHolder.ParseDateFormat.format(new Date(System.currentTimeMillis()));
                        long nowLong = AppUtil.parseTimeMillis(nowStr, MessageMetaDBHelper.MESSAGE_TIME_FORMAT);
                        if (latest != null) {//判断如果最新数据距现在小于五分钟，就直接返回，不进行处理
                            long latestLong = AppUtil.parseTimeMillis(latest.ts, MessageMetaDBHelper.MESSAGE_TIME_FORMAT);
                            // If the newest message is under five minutes old, nothing is
                            // inserted. A message 3 minutes old means skip, and one 6 minutes old
                            // lets insertion go ahead.
                            if (nowLong - latestLong < (DateUtils.MINUTE_IN_MILLIS * 5)) {
                                return null;
                            }
                            // The newest message's XML must be parsed into msgTrans before its
                            // type can be checked. An older intro of type 103 is deleted so the
                            // new one replaces it instead of stacking a second copy.
                            MsgTransform.updateXmlMsgTransform(Xml.newPullParser(), latest);
                            if (latest.msgTrans.messageType == 103) {//如果最新的是会话介绍，删除，便于后面重新插入会话介绍
                                messageDb.deleteOneMsg(latest.msgId);
                            }
                        }

                        Entry entry = new Entry();
                        entry.uid = contact.uid;
                        entry.nickName = contact.nickName;
                        entry.headUrl = contact.headUrl;
                        entry.isRead = true;
                        entry.isReply = false;
                        MsgTransform.addOrUpdateTitleTag(entry, welcomeStr);
                        if (!StringUtil.isEmpty(welcomeStr2)) {
                            MsgTransform.addOrUpdateContentTag(entry, welcomeStr2);
                        }
                        MsgTransform.addOrUpdateMessageTypeTag(entry, 103);
                        entry.sendSuccess = 1;
                        entry.showTime = true;
                        entry.ts = nowStr;
                        entry.ts_long = nowLong;
                        // ts2 is set one past the newest message so the intro sorts last. With no
                        // earlier message, ts2 keeps the Entry default.
                        if (latest != null) {
                            entry.ts2 = latest.ts2 + 1;
                        }
                        entry.msgId = 0;
                        entry.msgId_s = 0;
                        messageDb.addMessage(entry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                reloadMessages(contact);
            }
        }.executeOnExecutor(ThreadPools.EXECUTOR);
    }

    /**
     * Marks the current contact's messages read in the database on the executor, then on the main
     * thread marks the first loaded message read in memory and passes it to the view. An empty or
     * null list passes null.
     */
    @Override
    public void markReadAndRefresh() {
        Entry entry = getModel().getCurrentEntry();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                if (entry != null) {
                    try {
                        messageDb.setReadState(entry.uid);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (entry == null) {
                    return;
                }
                Entry result = null;
                List<Entry> list = getModel().getMessages();
                if (list != null) {
                    result = list.size() == 0 ? null : list.get(0);
                    if (result != null) {
                        result.isRead = true;
                        result.noRead = 0;
                    }
                }
                try {
                    getView().updateUserInfo(entry, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(ThreadPools.EXECUTOR);
    }

    /**
     * Always reloads the first page for the contact stored in the model, which is why the send and
     * failure paths use it after changing a message's state.
     */
    @Override
    public void reloadCurrent() {
        reloadMessages(getModel().getCurrentEntry());
    }

    @Override
    public ChatContract.Model createModel() {
        return new MessageModel();
    }

    /**
     * Reloading means page offset 0, which drops any earlier page position.
     */
    public void reloadMessages(Entry session) {
        loadMessages(session,false);
    }

    /**
     * offset is a page index, not a row count. For example, with pageIndex 0 and pageNum 3 a
     * next-page load asks for page 1. With pageIndex 2 and pageNum 3, it returns because 3 >= 3.
     * With no pagination yet, a next-page load returns at once.
     */
    public void loadMessages(Entry session, boolean loadNextPage) {
        final int offset, pageSize;
        BaseNdData.Pagination pagination = getModel().getPagination();
        offset = loadNextPage && pagination != null ? pagination.pageIndex + 1 : 0;
        pageSize = pagination == null ? PAGE_SIZE : pagination.pageSize;
        if (loadNextPage) {
            if (pagination == null || pagination.pageIndex + 1 >= pagination.pageNum) {
                return;
            }
        }
        // The size is read before the async load, so the view is told how many rows the load
        // added. For example, going from 20 to 40 messages reports 20.
        final int previousSize = getModel().getMessages().size();
        final Entry entry = session;
        new AsyncTask<Void, Void, UniformData<Entry>>() {
            @Override
            protected UniformData<Entry> doInBackground(Void[] params) {
                UniformData<Entry> uniformData = null;
                try {
                    // Both the database read and the XML parsing of message bodies run off the
                    // main thread. Any exception returns null, which onPostExecute ignores without
                    // telling the view.
                    uniformData = messageDb.getMessage(entry.uid, offset, pageSize);
                    if (uniformData.isSuccess)
                        MsgTransform.updateXmlMsgTranform(uniformData.content);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return uniformData;
            }

            @Override
            protected void onPostExecute(UniformData<Entry> uniformData) {
                if (uniformData == null) {
                    return;
                }
                ChatContract.View2 view = getView();
                if (view == null) {
                    return;
                }
                if (uniformData.isSuccess) {
                    getModel().setMessages(uniformData);
                    showMessageList();
                    if (loadNextPage) {
                        view.onMessagesAppended(getModel().getMessages().size() - previousSize);
                    }
                } else {
                    // A failed read shows the database's message, and the model keeps its earlier
                    // list.
                    view.showMessage(uniformData.message);
                }
            }
        }.executeOnExecutor(ThreadPools.EXECUTOR);

    }

    /**
     * The two fixed uids cannot be blocked, and the view is told so. Otherwise request 41002
     * unblocks a blocked contact and 41001 blocks one, both sending BanUserId.
     */
    @Override
    public void toggleBlock() {
        Entry currentEntry = getModel().getCurrentEntry();
        if (currentEntry.uid.equalsIgnoreCase("37535164")
                || currentEntry.uid.equalsIgnoreCase("112056314")) {
            getView().showNoBlockPermission();
            return;
        }
        // The flag is captured before the request, so the callback flips exactly this value even
        // if the model changes in between.
        boolean blocked = getModel().isBlocked();
        int what = 0;
        NetWriter netWriter = new NetWriter();
        String url = null;
        if (blocked) {
            what = 41002;
            netWriter.append("BanUserId", currentEntry.uid);
            url = netWriter.url(what);
        } else {
            what = 41001;
            netWriter.append("BanUserId", currentEntry.uid);
            url = netWriter.url(what);
        }
        DataRequestManager dataRequestManager = new DataRequestManager();
        dataRequestManager.loadAsyncWithCache(RefreshType.ACT, what, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onException(int errorId, int requestCode, LoadOptions options, Throwable ex) {
                DataListenerHelper.dispatchException(this, errorId, requestCode, options, ex);
            }

            @Override
            public void onError(int requestCode, int errorCode, LoadOptions options) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("pullNdData 41001 errorCode:").append(errorCode);
            }

            @Override
            public void onPulled(int requestCode, ProtocolData.BaseResponse response, LoadOptions options) {
                if (response != null) {
                    if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                        try {
                            // On success the model flag, the toast and the local blank list all
                            // follow the new state, so openConversation's later blank-list check
                            // matches the server.
                            getModel().setBlocked(!(blocked));
                            if (blocked) {
                                ToastUtil.showToast(R.string.delete_from_blank_success);
                                messageDb.deleteFromBlank(currentEntry.uid);
                            } else {
                                ToastUtil.showToast(R.string.add_to_blank_success);
                                messageDb.addToBlank(currentEntry.uid, currentEntry.nickName, currentEntry.headUrl);
                            }
                            getView().onBlockChanged(currentEntry, getModel().isBlocked());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("pullNdData 41001 error:").append(response.resultState);
                    }
                }
            }
        }, true);
    }

    /**
     * msgEntry.msg may be either text or a file path. If a file exists at that path, the message
     * is sent as an image. Otherwise the text is sent directly.
     */
    @Override
    public void prepareAndSend(final String toUserId, final Entry msgEntry) {
        if (new File(msgEntry.msg).exists()) {
            new AsyncTask<Void, Void, byte[]>() {
                @Override
                protected byte[] doInBackground(Void... voids) {
                    Bitmap b = null;
                    byte[] resultData = null;
                    try {
                        // The image is decoded, re-encoded as JPEG at quality 100, wrapped as an
                        // "Image" content param and encoded. If any step throws, data stays null
                        // and the entry is marked as failed.
                        try (InputStream in = getView().getContext().getContentResolver().openInputStream(Uri.fromFile(new File(msgEntry.msg)))) {
                            b = BitmapFactory.decodeStream(in);
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        resultData = baos.toByteArray();
                        SyncDataUtil.ContentParam param = new SyncDataUtil.ContentParam("Image", resultData);
                        resultData = SyncDataUtil.encode(param);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    } finally {
                        // The bitmap is released in finally whether encoding succeeded or failed.
                        BitmapUtil.recycle(b);
                    }
                    return resultData;
                }

                @Override
                protected void onPostExecute(byte[] data) {
                    // A null result means the image could not be read or encoded, so the stored
                    // message is marked failed and no request is sent.
                    if (data == null) {
                        messageDb.updateSendState(0, msgEntry, "", -1L);
                        reloadCurrent();
                        return;
                    }
                    sendMessage(toUserId, msgEntry, data);
                }
            }.executeOnExecutor(ThreadPools.EXECUTOR);
        } else {
            sendMessage(toUserId, msgEntry, null);
        }
    }

    /**
     * A non-zero vote tag means the message was already voted on, so a second vote is ignored. The
     * server gets IsUp as 1 or 0, while the stored tag becomes 1 or -1.
     */
    @Override
    public void voteMessage(final Entry entry, final boolean isGood) {
        if (entry.msgTrans.vote != 0) {
            return;
        }
        NetWriter netWriter = new NetWriter();
        DataRequestManager dataRequestManager = new DataRequestManager();
        netWriter.append("replyId", entry.msgTrans.replyId);
        netWriter.append("IsUp", isGood ? 1 : 0);
        String url = netWriter.url(41007);
        dataRequestManager.loadAsyncWithCache(
                RefreshType.ACT,
                41007,
                url,
                ProtocolData.BaseResponse.class,
                null,
                null,
                new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onError(int requestCode, int errorCode, LoadOptions options) {
                        ChatContract.View2 view = getView();
                        if (view == null) {
                            return;
                        }
                        getView().showErrorMessage(errorCode);
                    }

                    @Override
                    public void onException(int errorId, int requestCode, LoadOptions options, Throwable ex) {
                        DataListenerHelper.dispatchException(this, errorId, requestCode, options, ex);
                    }

                    @Override
                    public void onPulled(int requestCode, ProtocolData.BaseResponse response,
                                         LoadOptions options) {
                        ChatContract.View2 view = getView();
                        if (view == null) {
                            return;
                        }
                        if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                            MsgTransform.addOrUpdateVoteTag(entry, isGood ? 1 : -1);
                            view.showVoteToast(isGood ? R.string.up_vote_message : R.string.down_vote_message);
                            // The changed tag is written back to the database before the list
                            // refreshes, so a later reload keeps the vote.
                            updateMessageColumn(entry);
                            view.refreshList();
                        } else {
                            view.showMessage(response.errMsg);
                        }
                    }
                }, true);
    }

    /**
     * Asks for the page after the model's current pageIndex, and loadMessages returns without
     * loading once the last page is reached.
     */
    @Override
    public void loadMoreMessages() {
        loadMessages(getModel().getCurrentEntry(), true);
    }

    /**
     * Must run before any other call that uses messageDb. The database is keyed by the user id as
     * a string, which is "0" when logged out.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        messageDb = new MessageMetaDBHelper(String.valueOf(getCurrentUserId()));
    }

    /**
     * Builds an outgoing text message for the current contact, stores it, starts the send and
     * reloads. It is stored first so the new message shows at once and the send callbacks have a
     * stored entry to update.
     */
    @Override
    public void sendText(String text) {
        Entry entry = getModel().getCurrentEntry();
        if (entry == null) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(MessageMetaDBHelper.MESSAGE_TIME_FORMAT);
        // The device timezone offset is subtracted before formatting. For example, an offset of
        // 28800 seconds moves the time back 28,800,000 ms.
        String nowTime = sdf.format(new Date(System.currentTimeMillis() - AppUtil.getTimezoneOffsetSeconds() * 1000l));
        Entry msgEntry = new Entry();
        msgEntry.uid = entry.uid;
        msgEntry.nickName = entry.nickName;
        msgEntry.headUrl = entry.headUrl;
        msgEntry.isRead = true;//发送的默认已读
        msgEntry.isReply = true;
        msgEntry.msg = text;
        msgEntry.sendSuccess = 1;
        boolean showTime = messageDb.ifShowTime(entry.uid, nowTime);
        msgEntry.showTime = showTime;
        msgEntry.ts = nowTime;
        msgEntry.ts_long = AppUtil.parseTimeMillis(nowTime, MessageMetaDBHelper.MESSAGE_TIME_FORMAT);
        // ts2 is one past the contact's last stored time, so the new message sorts last. A last
        // time of 120 gives 121.
        msgEntry.ts2 = messageDb.getLastMessageTime(entry.uid) + 1;
        msgEntry.act = entry.act;
        msgEntry.type = entry.type;
        msgEntry.msgId = entry.msgId;
        msgEntry.msgId_s = entry.msgId;
        msgEntry.isVip = entry.isVip;
        msgEntry.headFrameUrl = entry.headFrameUrl;
        messageDb.addMessage(msgEntry);
        prepareAndSend(entry.uid, msgEntry);
        reloadMessages(entry);
    }

    @Override
    public void openUserProfile(String currentUserId) {
        // unreadCount is passed as a string and is 0 if the conversation was opened with nothing
        // unread.
        PersonActivity.launch(activity, String.valueOf(currentUserId), String.valueOf(unreadCount));
    }

    /**
     * Sends a tag note for a message with its time formatted from ts_long. On success it stores a
     * note built from officialName and sets the vote tag to 1, which also makes voteMessage ignore
     * further votes on that message.
     */
    @Override
    public void addTagNote(int officialTag, final String officialName, String tagStr, String remark, final Entry entry) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("time", DateFormats.DateFormatHolder.DisplayDateFormat.format(entry.ts_long));
        netWriter.append("remark", remark);
        netWriter.append("tagStr", tagStr);
        netWriter.append("type", officialTag);
        DataRequestManager dataRequestManager = new DataRequestManager();
        String url = netWriter.url(41009);
        dataRequestManager.loadAsyncWithCache(
                RefreshType.ACT,
                41009,
                url,
                ProtocolData.BaseResponse.class,
                null,
                null,
                new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onError(int requestCode, int errorCode, LoadOptions options) {
                        ChatContract.View2 view = getView();
                        if (view == null) {
                            return;
                        }
                        getView().showErrorMessage(errorCode);
                    }

                    @Override
                    public void onException(int errorId, int requestCode, LoadOptions options, Throwable ex) {
                        DataListenerHelper.dispatchException(this, errorId, requestCode, options, ex);
                    }

                    @Override
                    public void onPulled(int requestCode, ProtocolData.BaseResponse response,
                                         LoadOptions options) {
                        ChatContract.View2 view = getView();
                        if (view == null) {
                            return;
                        }
                        if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                            MsgTransform.addOrUpdateVoteNoteTag(entry, String.format(ResourceUtil.getString(R.string.format_comment_official), officialName));
                            MsgTransform.addOrUpdateVoteTag(entry, 1);
                            updateMessageColumn(entry);
                            view.refreshList();
                        } else {
                            view.showMessage(response.errMsg);
                        }
                    }
                }, true);
    }

    /**
     * Writes the entry's updated message column to the database, so tag changes from voting and
     * tag notes survive a reload.
     */
    @Override
    public void updateMessageColumn(Entry entry) {
        messageDb.updateMessageMsgColumn(entry);
    }

}
