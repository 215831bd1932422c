package com.tormelin.zone.personal;

import android.content.ContentValues;

import com.tormelin.netprotocol.netreader.NetWriter;

import java.io.Serializable;
import java.util.Map;

/**
 * Requests of the personal centre.
 */
public class MetaDetailHelper {

    /** The request URL of protocol actionId with values as parameters (none for null). */
    public static String getUrl(int actionId, ContentValues values) {
        NetWriter writer = new NetWriter();
        if (values != null) {
            for (Map.Entry<String, Object> e : values.valueSet()) {
                writer.append(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        return writer.url(actionId);
    }

    /** A section to open in MetaDetailActivity (extra "meta_data"). */
    public static class Entry implements Serializable {
        public Templet templet;
        /** Section code; "Message" is the message centre. */
        public String code;
        public String title;
        public String iconResURL;

        /** How the section is laid out; auto follows its code. */
        public enum Templet {
            auto
        }
    }
}
