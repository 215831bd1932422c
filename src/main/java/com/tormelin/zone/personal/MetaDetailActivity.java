/*
 * Lists the stored conversations, each row showing its unread count, the other user's nickname and
 * the text of the last message. Tapping an unread conversation marks it read in the database,
 * reloads the list and records that read states changed. Every tap then opens SamsDetailActivity
 * with that conversation. The finish override hands the section name and that flag back on every
 * close.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.database.DatabaseManager;

import java.util.ArrayList;

/**
 * The message centre: the conversations kept on the device, newest first, with unread counts.
 * Opening one marks it read and shows it in the chat screen. The result tells the caller (extra
 * "meta") which section was shown and (extra "need_notify") whether read states changed.
 */
public class MetaDetailActivity extends BaseActivity {
    private final ArrayList<MessageMetaData.Entry> conversations = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Becomes true once any conversation is marked read and stays true until the screen closes.
     */
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetaDetailHelper.Entry entry = (MetaDetailHelper.Entry) getIntent().getSerializableExtra("meta_data");
        if (entry != null && entry.title != null) {
            setTitle(entry.title);
        }
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageMetaData.Entry conversation = conversations.get(position);
                if (conversation.noRead > 0) {
                    MessageMetaDBHelper db = DatabaseManager.getMessageHelper();
                    try {
                        // The helper is closed in finally, so it is released even when the update
                        // throws.
                        db.setReadState(conversation.uid);
                    } finally {
                        db.close();
                    }
                    changed = true;
                    // Reloaded before leaving, so the count is gone from the row when the user
                    // comes back.
                    load();
                }
                startActivity(new Intent(MetaDetailActivity.this, SamsDetailActivity.class)
                        .putExtra("message_user", conversation));
            }
        });
        setContentView(listView);
        load();
    }

    private void load() {
        MessageMetaDBHelper db = DatabaseManager.getMessageHelper();
        try {
            conversations.clear();
            conversations.addAll(db.getConversations());
        } finally {
            db.close();
        }
        adapter.clear();
        for (MessageMetaData.Entry e : conversations) {
            // Parses msg so that structured messages show only their content part; plain text
            // passes through whole.
            MsgTransform.updateXmlMsgTranform(e);
            String text = e.msgTrans == null || e.msgTrans.content == null ? "" : e.msgTrans.content;
            // E.g. three unread messages from Ann reading Hi give "(3) Ann: Hi"; with none unread
            // the prefix is left out.
            adapter.add((e.noRead > 0 ? "(" + e.noRead + ") " : "") + e.nickName + ": " + text);
        }
    }

    @Override
    public void finish() {
        // Set in finish, so every way of closing, a back press included, returns this result.
        Intent data = new Intent();
        data.putExtra("meta", MetaDetail.Meta.message.name());
        data.putExtra("need_notify", changed);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }
}
