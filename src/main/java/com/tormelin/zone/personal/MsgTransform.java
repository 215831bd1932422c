/*
 * Turns a message's msg string into fields and back. Parsing fills a MsgTransform on the entry;
 * each addOrUpdate method parses lazily, changes one field, then rewrites msg from all fields.
 * Text that does not start with <msg> is treated as plain content, so the first update of a plain
 * message turns it into the tagged form.
 */
package com.tormelin.zone.personal;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.Serializable;
import java.io.StringReader;

/**
 * The parts of a structured message. Such a message is kept as
 * {@code <msg><title>..</title><content>..</content><type>..</type><vote>..</vote>
 * <votenote>..</votenote><replyid>..</replyid><chatguid>..</chatguid></msg>}; a plain text message has only content.
 */
public class MsgTransform implements Serializable {
    /**
     * The order in which write emits the tags.
     */
    private static final String[] TAGS = {"title", "content", "type", "vote", "votenote", "replyid", "chatguid"};

    public String title;
    public String content;
    public int messageType;
    /** 1 voted up, -1 voted down, 0 not voted. */
    public int vote;
    /** Note shown with a vote, e.g. the official reply it came with. */
    public String voteNote;
    public String replyId;
    public String chatGuid;

    public static void addOrUpdateTitleTag(MessageMetaData.Entry entry, String title) {
        // transformOf parses first when needed, so fields already in msg survive the rewrite.
        transformOf(entry).title = title;
        write(entry);
    }

    public static void addOrUpdateContentTag(MessageMetaData.Entry entry, String content) {
        transformOf(entry).content = content;
        write(entry);
    }

    public static void addOrUpdateMessageTypeTag(MessageMetaData.Entry entry, int type) {
        transformOf(entry).messageType = type;
        write(entry);
    }

    public static void addOrUpdateVoteTag(MessageMetaData.Entry entry, int vote) {
        transformOf(entry).vote = vote;
        write(entry);
    }

    public static void addOrUpdateVoteNoteTag(MessageMetaData.Entry entry, String note) {
        transformOf(entry).voteNote = note;
        write(entry);
    }

    /** Reads entry.msg into entry.msgTrans. */
    public static void updateXmlMsgTransform(XmlPullParser parser, MessageMetaData.Entry entry) {
        MsgTransform t = new MsgTransform();
        String msg = entry.msg;
        // Leading spaces are allowed before <msg>; null or untagged text becomes the content
        // alone.
        if (msg == null || !msg.trim().startsWith("<msg>")) {
            t.content = msg;
            entry.msgTrans = t;
            return;
        }
        try {
            parser.setInput(new StringReader(msg));
            String tag = null;
            // Text is kept only while inside an element, and the tag is cleared at each end tag,
            // so text between elements is dropped; the outer msg element's own text goes to set,
            // which ignores it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    t.set(tag, parser.getText());
                }
            }
        } catch (Exception e) {
            // On a parse error the whole string becomes the content; fields read before the error
            // keep their values.
            t.content = msg;
        }
        entry.msgTrans = t;
    }

    /** Reads the messages of a page (entry.list) or entry itself. */
    public static void updateXmlMsgTranform(MessageMetaData.Entry entry) {
        if (entry == null) {
            return;
        }
        if (entry.list == null) {
            updateXmlMsgTransform(android.util.Xml.newPullParser(), entry);
            return;
        }
        for (MessageMetaData.Entry e : entry.list) {
            // Each message gets its own parser; the page entry's own msg is not parsed.
            updateXmlMsgTransform(android.util.Xml.newPullParser(), e);
        }
    }

    private void set(String tag, String value) {
        switch (tag) {
            case "title":
                title = value;
                break;
            case "content":
                content = value;
                break;
            case "type":
                messageType = toInt(value);
                break;
            case "vote":
                vote = toInt(value);
                break;
            case "votenote":
                voteNote = value;
                break;
            case "replyid":
                replyId = value;
                break;
            case "chatguid":
                chatGuid = value;
                break;
            default:
                break;
        }
    }

    private String get(String tag) {
        switch (tag) {
            case "title":
                return title;
            case "content":
                return content;
            case "type":
                // 0 reads as absent, so write leaves out a type or vote of 0, and parsing the
                // result back gives 0 again.
                return messageType == 0 ? null : String.valueOf(messageType);
            case "vote":
                return vote == 0 ? null : String.valueOf(vote);
            case "votenote":
                return voteNote;
            case "replyid":
                return replyId;
            default:
                // Reached by chatguid, the last name in TAGS.
                return chatGuid;
        }
    }

    private static int toInt(String value) {
        try {
            // Spaces are trimmed, so " 1 " gives 1; text that is not a whole number, such as "up"
            // or "1.5", gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static MsgTransform transformOf(MessageMetaData.Entry entry) {
        if (entry.msgTrans == null) {
            updateXmlMsgTransform(android.util.Xml.newPullParser(), entry);
        }
        return entry.msgTrans;
    }

    private static void write(MessageMetaData.Entry entry) {
        StringBuilder sb = new StringBuilder("<msg>");
        for (String tag : TAGS) {
            String value = entry.msgTrans.get(tag);
            // Empty fields are omitted and values are HTML-escaped, so a content of a<b with
            // nothing else set becomes <msg><content>a&lt;b</content></msg>.
            if (!TextUtils.isEmpty(value)) {
                sb.append('<').append(tag).append('>').append(TextUtils.htmlEncode(value))
                        .append("</").append(tag).append('>');
            }
        }
        entry.msg = sb.append("</msg>").toString();
    }
}
