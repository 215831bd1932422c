/*
 * Field only renames ContentParam. encode passes the fields unchanged to buildPostData, which
 * skips nulls and joins name=value pairs with '&'.
 */
package com.tormelin.syncdata;

/**
 * Form bodies from fields, as SyncDataUtil.buildPostData.
 */
public class FormEncoder {
    public static class Field extends SyncDataUtil.ContentParam {
        public Field(String name, String value) {
            super(name, value);
        }
    }

    public static byte[] encode(Field... fields) {
        return SyncDataUtil.buildPostData(fields);
    }
}
