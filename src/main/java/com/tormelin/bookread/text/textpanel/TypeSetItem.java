/*
 * Describes one laid-out piece of text: its char range [start, end), its x position and width, and
 * a flag. The range tests compare it to word ranges to decide where a line may break.
 */
package com.tormelin.bookread.text.textpanel;

/**
 * 字符排版实体
 */
public class TypeSetItem {
    public int flag;
    public int start;
    public int end;

    public float x;
    public float width;

    /**
     * 位于start:end之内且与结束坐标对齐
     */
    public boolean isSuffixOfRange(int start, int end) {
        // start must be strictly after the range start, so an item equal to the range is not its
        // suffix; for example, [4,5) is a suffix of [2,5).
        return this.start > start && this.end == end;
    }

    /**
     * 位于start:end之内且与结束坐标对齐
     */
    public boolean isSuffixOf(TypeSetItem segment) {
        return isSuffixOfRange(segment.start, segment.end);
    }

    public boolean isInRange(int start, int end) {
        // This is strict containment: the item must also be shorter than the range, so [3,4) is in
        // [2,5) but [2,5) is not in itself.
        return this.start >= start && this.end <= end && this.length() < (end - start);
    }

    public boolean isIn(TypeSetItem segment) {
        return isInRange(segment.start, segment.end);
    }

    /**
     * 与开始坐标对齐且在结束坐标之前结束
     */
    public boolean isPrefixOfRange(int start, int end) {
        return this.start == start && this.end < end;
    }

    /**
     * 与开始坐标对齐且在结束坐标之前结束
     */
    public boolean isPrefixOf(TypeSetItem segment) {
        return isPrefixOfRange(segment.start, segment.end);
    }

    public int length() {
        return end - start;
    }

    public void copyFrom(TypeSetItem other) {
        this.start = other.start;
        this.end = other.end;
        this.x = other.x;
        this.width = other.width;
        this.flag = other.flag;
    }

    @Override
    public String toString() {
        return "TypeSet{" +
                "flag=" + flag +
                ", x=" + x +
                ", width=" + width +
                '}';
    }
}
