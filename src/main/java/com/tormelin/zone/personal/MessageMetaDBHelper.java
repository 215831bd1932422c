/*
 * Keeps one user's private messages and block list in a SQLite file named after that user, with a
 * message table and a block table keyed by uid. Rows are written from Entry objects or raw
 * ContentValues. They are read back into Entry objects through the shared query method, whose
 * column indexes follow the COLUMNS order. Conversations are grouped by uid, the other user, and
 * ordered by ts1 then msgid, newest first. ifShowTime and getLastMessageTime build on
 * getLatestMessage, so a received message's time header depends on what is already stored.
 */
package com.tormelin.zone.personal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.ApplicationInit;
import com.tormelin.mainutil.DateFormats;
import com.tormelin.netprotocol.UniformData;

import java.util.ArrayList;

/**
 * The private messages of one user, with that user's block list, in a database of their own.
 */
public class MessageMetaDBHelper extends SQLiteOpenHelper {
    public static final String MESSAGE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** A time header is shown when a message comes this long after the one before. */
    private static final long SHOW_TIME_GAP = 5 * 60 * 1000L;
    private static final String TABLE = "message";
    private static final String BLANK_TABLE = "blank";
    /**
     * This order fixes the cursor indexes read in query: msgid is 0 and is_read is 16, so a column
     * added or moved must be matched there.
     */
    private static final String COLUMNS = "msgid, uid, nick_name, head_url, headframeurl, isVip, msg, ts, ts_long, ts1,"
            + " msgid_s, type, act, send_success, is_reply, show_time, is_read";

    public MessageMetaDBHelper(String userId) {
        // Each user gets a separate file, e.g. user 42 uses message_42.db; the version is fixed at
        // 1.
        super(ApplicationInit.appContext, "message_" + userId + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (msgid INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, nick_name TEXT,"
                + " head_url TEXT, headframeurl TEXT, isVip INTEGER, msg TEXT, ts TEXT, ts_long INTEGER, ts1 INTEGER,"
                + " msgid_s INTEGER, type INTEGER, act TEXT, send_success INTEGER, is_reply INTEGER,"
                + " show_time INTEGER, is_read INTEGER)");
        db.execSQL("CREATE TABLE " + BLANK_TABLE + " (uid TEXT PRIMARY KEY, nick_name TEXT, head_url TEXT)");
    }

    /**
     * With the version fixed at 1, an existing file is never upgraded, so schema changes in
     * onCreate reach only newly created files.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addMessage(MessageMetaData.Entry entry) {
        ContentValues values = new ContentValues();
        values.put("uid", entry.uid);
        values.put("nick_name", entry.nickName);
        values.put("head_url", entry.headUrl);
        values.put("headframeurl", entry.headFrameUrl);
        values.put("isVip", entry.isVip);
        values.put("msg", entry.msg);
        values.put("ts", entry.ts);
        values.put("ts_long", entry.ts_long);
        // The ts1 column holds the entry's ts2 sort key, which every ordering in this class uses.
        values.put("ts1", entry.ts2);
        values.put("msgid_s", entry.msgId_s);
        values.put("type", entry.type);
        values.put("act", entry.act);
        values.put("send_success", entry.sendSuccess);
        values.put("is_reply", entry.isReply);
        values.put("show_time", entry.showTime);
        values.put("is_read", entry.isRead);
        // The row id from insert becomes the entry's msgId, which later updates and deletes match
        // on; a failed insert returns -1.
        entry.msgId = getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Stores a received message. A message received before login counts as read.
     */
    public void addRecvMessage(ContentValues values, boolean afterLogin) {
        // Copied so the caller's values are not changed by the fields set below.
        ContentValues row = new ContentValues(values);
        if (!afterLogin) {
            // Booleans are stored as 1 or 0, the form that the is_read = 0 counts match.
            row.put("is_read", true);
        }
        String uid = row.getAsString("uid");
        String ts = row.getAsString("ts");
        // Computed before the insert, so the message is compared with the conversation's previous
        // last message and not with itself; a missing uid or ts gives no time header.
        row.put("show_time", uid != null && ts != null && ifShowTime(uid, ts));
        getWritableDatabase().insert(TABLE, null, row);
    }

    public int countNoRead() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE is_read = 0", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public void updateMessageMsgColumn(MessageMetaData.Entry entry) {
        ContentValues values = new ContentValues();
        values.put("msg", entry.msg);
        getWritableDatabase().update(TABLE, values, "msgid = ?", new String[]{String.valueOf(entry.msgId)});
    }

    /**
     * Records the server's answer to a sent message: state 1 sent (with the server's time and sort
     * key), 0 failed (the times are kept).
     */
    public void updateSendState(int state, MessageMetaData.Entry entry, String ts, long ts2) {
        ContentValues values = new ContentValues();
        values.put("send_success", state);
        // Only a success replaces the local times with the server's; ts_long is left as it was in
        // either case.
        if (state == 1) {
            values.put("ts", ts);
            values.put("ts1", ts2);
            entry.ts = ts;
            entry.ts2 = ts2;
        }
        entry.sendSuccess = state;
        getWritableDatabase().update(TABLE, values, "msgid = ?", new String[]{String.valueOf(entry.msgId)});
    }

    public MessageMetaData.Entry getLatestMessage(String uid) {
        // Ties on ts1 go to the larger msgid, the row inserted later; the limit of 1 returns at
        // most one row.
        ArrayList<MessageMetaData.Entry> list = query("uid = ?", new String[]{uid}, "ts1 DESC, msgid DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteOneMsg(long msgId) {
        getWritableDatabase().delete(TABLE, "msgid = ?", new String[]{String.valueOf(msgId)});
    }

    /** True when ts comes long enough after the conversation's last message to show its time. */
    public boolean ifShowTime(String uid, String ts) {
        MessageMetaData.Entry latest = getLatestMessage(uid);
        if (latest == null) {
            // With no stored message for this uid, the time is shown.
            return true;
        }
        try {
            long now = DateFormats.DateFormatHolder.ParseDateFormat.parse(ts).getTime();
            // E.g. a last message at 10:00:00 and a ts of 10:04:59 differ by 299000 ms, below the
            // gap, so no header; 10:05:00 reaches 300000 and shows one. A ts that fails to parse
            // shows the time.
            return now - latest.ts_long >= SHOW_TIME_GAP;
        } catch (Exception e) {
            return true;
        }
    }

    /** The sort key of the conversation's last message, 0 for none. */
    public long getLastMessageTime(String uid) {
        MessageMetaData.Entry latest = getLatestMessage(uid);
        return latest == null ? 0 : latest.ts2;
    }

    /**
     * A page of a conversation, newest first skipped by offset, given oldest first in content.list.
     */
    public UniformData<MessageMetaData.Entry> getMessage(String uid, int offset, int pageSize) {
        UniformData<MessageMetaData.Entry> data = new UniformData<>();
        ArrayList<MessageMetaData.Entry> list = query("uid = ?", new String[]{uid}, "ts1 DESC, msgid DESC",
                offset + "," + pageSize);
        java.util.Collections.reverse(list);
        MessageMetaData.Entry page = new MessageMetaData.Entry();
        page.uid = uid;
        page.list = list;
        data.content = page;
        // Success is set without condition; an empty page is an empty list.
        data.isSuccess = true;
        return data;
    }

    public void setReadState(String uid) {
        ContentValues values = new ContentValues();
        values.put("is_read", true);
        // Marks every message of the conversation read, sent or received.
        getWritableDatabase().update(TABLE, values, "uid = ?", new String[]{uid});
    }

    public void addToBlank(String uid, String nickName, String headUrl) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("nick_name", nickName);
        values.put("head_url", headUrl);
        // Adding a uid already listed replaces its name and picture instead of failing.
        getWritableDatabase().insertWithOnConflict(BLANK_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean checkUserIsInBlank(String uid) {
        Cursor c = getReadableDatabase().query(BLANK_TABLE, new String[]{"uid"}, "uid = ?", new String[]{uid},
                null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    public void deleteFromBlank(String uid) {
        getWritableDatabase().delete(BLANK_TABLE, "uid = ?", new String[]{uid});
    }

    /** The last message of each conversation, newest conversation first, with its unread count. */
    public ArrayList<MessageMetaData.Entry> getConversations() {
        // Each conversation is represented by its largest msgid, the last row inserted, while the
        // list itself is ordered by ts1 as elsewhere.
        ArrayList<MessageMetaData.Entry> list = query("msgid IN (SELECT MAX(msgid) FROM " + TABLE + " GROUP BY uid)",
                null, "ts1 DESC, msgid DESC", null);
        for (MessageMetaData.Entry entry : list) {
            // One count query per conversation gives the unread total for its row.
            Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE uid = ? AND is_read = 0",
                    new String[]{entry.uid});
            try {
                entry.noRead = c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
        return list;
    }

    private ArrayList<MessageMetaData.Entry> query(String where, String[] args, String order, String limit) {
        ArrayList<MessageMetaData.Entry> list = new ArrayList<>();
        // Splitting on commas with any following spaces turns COLUMNS into the 17 names whose
        // positions the reads below use.
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS.split(",\\s*"), where, args, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                MessageMetaData.Entry e = new MessageMetaData.Entry();
                e.msgId = c.getLong(0);
                e.uid = c.getString(1);
                e.nickName = c.getString(2);
                e.headUrl = c.getString(3);
                e.headFrameUrl = c.getString(4);
                e.isVip = c.getInt(5);
                e.msg = c.getString(6);
                e.ts = c.getString(7);
                e.ts_long = c.getLong(8);
                e.ts2 = c.getLong(9);
                e.msgId_s = c.getLong(10);
                e.type = c.getInt(11);
                e.act = c.getString(12);
                e.sendSuccess = c.getInt(13);
                // Flag columns read back as true for any non-zero value.
                e.isReply = c.getInt(14) != 0;
                e.showTime = c.getInt(15) != 0;
                e.isRead = c.getInt(16) != 0;
                list.add(e);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
