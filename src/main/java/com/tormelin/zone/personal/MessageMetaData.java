package com.tormelin.zone.personal;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Private messages as stored on the device.
 */
public class MessageMetaData {

    /** One message, or a page of a conversation's messages in list. */
    public static class Entry implements Serializable {
        /** The other user of the conversation. */
        public String uid;
        public String nickName;
        public String headUrl;
        public String headFrameUrl;
        public int isVip;
        /** Message text, or the XML that MsgTransform reads. */
        public String msg;
        public MsgTransform msgTrans;
        public long msgId;
        public long msgId_s;
        public String ts;
        public long ts_long;
        /** Sort key of the message in its conversation. */
        public long ts2;
        public String act;
        public int type;
        public boolean isRead;
        /** True for a message sent by this user. */
        public boolean isReply;
        /** 1 sent, 0 failed. */
        public int sendSuccess;
        public boolean showTime;
        /** Unread messages of the conversation. */
        public int noRead;
        public ArrayList<Entry> list;
    }
}
