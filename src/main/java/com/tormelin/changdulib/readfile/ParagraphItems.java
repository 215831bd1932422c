package com.tormelin.changdulib.readfile;

/** Paragraphs added after a chapter's text. */
public class ParagraphItems {

    /** An added paragraph: its ParagraphInfo type, its text and the data behind it. */
    public static class Item {
        public final int type;
        public final String text;
        public final Object data;

        public Item(int type, String text, Object data) {
            this.type = type;
            this.text = text;
            this.data = data;
        }
    }
}
