package com.tormelin.encode;

/** Form bodies from fields; see {@link com.tormelin.syncdata.FormEncoder}. */
public class FormEncoder {
    /** One form field. */
    public static class Field extends com.tormelin.syncdata.FormEncoder.Field {
        public Field(String name, String value) {
            super(name, value);
        }
    }

    public static byte[] encode(Field... fields) { return com.tormelin.syncdata.FormEncoder.encode(fields); }
}
