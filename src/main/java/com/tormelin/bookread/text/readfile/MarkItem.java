package com.tormelin.bookread.text.readfile;

/** A note mark on a page: the note's index, its character range and where its icon sits. */
public class MarkItem {
    private int index;
    private int start;
    private int end;
    private float x;
    private float y;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
