package com.tormelin.bookshelf.usergrade;

import com.tormelin.mvp.BaseModel2;
import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.UniformData;
import com.tormelin.zone.personal.MessageMetaData.Entry;

import java.util.List;

/** The private chat screen's view, presenter and model, as they see each other. */
public class ChatContract {

    public interface View2 extends MvpView {
        /** The other user, this user, and whether the other user is blocked. */
        void updateHeader(Entry current, Entry session, boolean blocked);

        void showMessages(List<Entry> messages);

        /** count older messages were put in front of the list. */
        void onMessagesAppended(int count);

        void refreshList();

        void showHostProblem(ProtocolData.GetHostProblemResponse response);

        void showCustomerService(boolean onService);

        void onUnreadCleared();

        void showReportSuccess(String message);

        void showNoBlockPermission();

        void onBlockChanged(Entry entry, boolean blocked);

        void showVoteToast(int resId);

        void updateUserInfo(Entry contact, Entry lastMessage);
    }

    public interface Presenter extends com.tormelin.mvp.Presenter {
        void openConversation(Entry entry, boolean markUnread);

        void sendText(String text);

        void prepareAndSend(String toUserId, Entry msgEntry);

        void loadMoreMessages();

        void reloadCurrent();

        void markReadAndRefresh();

        void clearUnreadAlerts();

        void reportUser();

        void toggleBlock();

        void voteMessage(Entry entry, boolean isGood);

        void addTagNote(int officialTag, String officialName, String tagStr, String remark, Entry entry);

        void updateMessageColumn(Entry entry);

        void openUserProfile(String currentUserId);
    }

    public interface Model extends BaseModel2 {
        Entry getCurrentEntry();

        Entry getSessionEntry();

        void setSessionEntries(Entry current, Entry session);

        boolean isBlocked();

        void setBlocked(boolean blocked);

        List<Entry> getMessages();

        /** Takes a page read from the database: an older page goes in front, any other replaces the list. */
        void setMessages(UniformData<Entry> page);

        BaseNdData.Pagination getPagination();
    }
}
