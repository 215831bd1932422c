package com.tormelin.bookread.text.readfile;

/** Notes and highlights the reader made in a chapter. */
public class ChapterComments {

    /** A highlighted range of the chapter text with its highlight color index and note. */
    public static class Comment {
        private final int begin;
        private final int end;
        private final int colorIndex;
        private final String note;

        public Comment(int begin, int end, int colorIndex, String note) {
            this.begin = begin;
            this.end = end;
            this.colorIndex = colorIndex;
            this.note = note;
        }

        public int getBegin() {
            return begin;
        }

        public int getEnd() {
            return end;
        }

        public int getColorIndex() {
            return colorIndex;
        }

        public String getNote() {
            return note;
        }
    }
}
