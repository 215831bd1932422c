/*
 * Shows one private conversation and hands every action to a ChatPresenter. onCreate builds the
 * header, the list with an earlier-messages button as its header row, and the input bar. It then
 * opens the conversation from the "message_user" extra, or finishes when the extra is absent. The
 * presenter calls back through the View2 methods: showMessages copies the list the adapter draws
 * from, and the other callbacks update the header, scroll the list or show toasts.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.personal.MessageMetaData.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Private chat with one user (extra "message_user", a MessageMetaData.Entry): the messages, oldest
 * first, a text box to send, and header actions to block, report and open the profile. A support
 * reply is voted on: a tap votes it up, a long press down.
 */
public class SamsDetailActivity extends BaseMvpActivity<ChatContract.Presenter> implements ChatContract.View2 {
    /**
     * The adapter's own copy of the messages; only showMessages changes it.
     */
    private final List<Entry> messages = new ArrayList<>();
    private TextView titleView;
    private Button blockButton;
    private ListView listView;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews, so any recycled view is reused as it is.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            Entry e = messages.get(position);
            // Entries with isReply are aligned to the end, the rest to the start.
            view.setGravity(e.isReply ? Gravity.END : Gravity.START);
            // The text is chosen in this order: a title gives the title plus, when present, a new
            // line and the content; otherwise the translated content; otherwise msg. A title "Tip"
            // with content "Read" shows "Tip\nRead".
            String text = e.msgTrans != null && !TextUtils.isEmpty(e.msgTrans.content) ? e.msgTrans.content : e.msg;
            if (e.msgTrans != null && !TextUtils.isEmpty(e.msgTrans.title)) {
                text = e.msgTrans.title + (TextUtils.isEmpty(e.msgTrans.content) ? "" : "\n" + e.msgTrans.content);
            }
            int vote = e.msgTrans == null ? 0 : e.msgTrans.vote;
            // The time line is prefixed only when showTime is set and ts exists. " (!)" marks
            // sendSuccess 0, and the sign of the vote adds " [+]" or " [-]".
            view.setText((e.showTime && e.ts != null ? e.ts + "\n" : "") + text + (e.sendSuccess == 0 ? " (!)" : "")
                    + (vote > 0 ? " [+]" : vote < 0 ? " [-]" : ""));
            return view;
        }
    };

    @Override
    protected ChatContract.Presenter createPresenter() {
        return new ChatPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(this);
        titleView = new TextView(this);
        // Width 0 with weight 1 lets the title take the space the buttons leave.
        header.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
        blockButton = new Button(this);
        blockButton.setOnClickListener(v -> getPresenter().toggleBlock());
        header.addView(blockButton);
        Button reportButton = new Button(this);
        reportButton.setText(R.string.chat_report);
        reportButton.setOnClickListener(v -> getPresenter().reportUser());
        header.addView(reportButton);
        root.addView(header);
        listView = new ListView(this);
        listView.setAdapter(adapter);
        // A support reply (one with a reply id) is voted on: a tap votes up, a long press down.
        listView.setOnItemClickListener((parent, view, position, id) -> vote(parent.getItemAtPosition(position), true));
        // Returns vote's result, so a long press on a row that cannot be voted on is not consumed.
        listView.setOnItemLongClickListener((parent, view, position, id) -> vote(parent.getItemAtPosition(position), false));
        root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
        Button moreButton = new Button(this);
        moreButton.setText(R.string.chat_earlier);
        moreButton.setOnClickListener(v -> getPresenter().loadMoreMessages());
        // As a header row it shifts adapter positions by one. getItemAtPosition accounts for that
        // and gives null for the header, which vote rejects.
        listView.addHeaderView(moreButton);
        LinearLayout inputBar = new LinearLayout(this);
        final EditText input = new EditText(this);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
        Button send = new Button(this);
        send.setText(R.string.chat_send);
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // Blank input is ignored, and the box is cleared as soon as the text is handed to the
            // presenter, before any send result.
            if (!text.isEmpty()) {
                getPresenter().sendText(text);
                input.setText("");
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);
        setContentView(root);
        titleView.setOnClickListener(v -> {
            Entry entry = (Entry) getIntent().getSerializableExtra("message_user");
            if (entry != null) {
                getPresenter().openUserProfile(entry.uid);
            }
        });
        Entry entry = (Entry) getIntent().getSerializableExtra("message_user");
        // Without the extra there is no conversation, so the screen closes before the presenter is
        // asked to open anything.
        if (entry == null) {
            finish();
            return;
        }
        // The conversation is opened first, and only then are the unread mark and the refresh
        // requested for it.
        getPresenter().openConversation(entry, true);
        getPresenter().markReadAndRefresh();
    }

    private boolean vote(Object item, boolean up) {
        Entry e = (Entry) item;
        // Only entries with a replyId can be voted on; null items, such as the header row, return
        // false.
        if (e == null || e.msgTrans == null || TextUtils.isEmpty(e.msgTrans.replyId)) {
            return false;
        }
        getPresenter().voteMessage(e, up);
        return true;
    }

    @Override
    public void showErrorMessage(int errorCode) {
        ToastUtil.showErrorCode(errorCode);
    }

    @Override
    public void updateHeader(Entry current, Entry session, boolean blocked) {
        titleView.setText(current == null ? "" : current.nickName);
        blockButton.setText(blocked ? R.string.chat_unblock : R.string.chat_block);
    }

    @Override
    public void showMessages(List<Entry> list) {
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMessagesAppended(int count) {
        // count is how many older messages were put in front. With 10 of them and one header row,
        // the list jumps to position 11, the message that was first before. A negative count acts
        // as 0.
        listView.setSelection(Math.max(count, 0) + listView.getHeaderViewsCount());
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showHostProblem(ProtocolData.GetHostProblemResponse response) {
    }

    @Override
    public void showCustomerService(boolean onService) {
        if (onService) {
            ToastUtil.show(R.string.chat_customer_service);
        }
    }

    @Override
    public void onUnreadCleared() {
        // Once the unread messages are cleared, the current conversation is loaded again.
        getPresenter().reloadCurrent();
    }

    @Override
    public void showReportSuccess(String message) {
        ToastUtil.show(TextUtils.isEmpty(message) ? getString(R.string.chat_reported) : message);
    }

    @Override
    public void showNoBlockPermission() {
        ToastUtil.show(R.string.chat_no_block);
    }

    @Override
    public void onBlockChanged(Entry entry, boolean blocked) {
        // Only the button label follows the new block state; the title is left as it is.
        blockButton.setText(blocked ? R.string.chat_unblock : R.string.chat_block);
    }

    @Override
    public void showVoteToast(int resId) {
        ToastUtil.show(resId);
    }

    @Override
    public void updateUserInfo(Entry contact, Entry lastMessage) {
        if (contact != null) {
            titleView.setText(contact.nickName);
        }
    }
}
