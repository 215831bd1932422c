package com.tormelin.bookread.text.textpanel;

/**
 * A fixed number of page slots. In paged mode each slot has a place (0 and 1 before the current
 * page, 3 and 4 after it); in scroll mode pages are inserted and the list reads from slot 0.
 */
public class PageBuffer<T> {
    private final Object[] slots;

    public PageBuffer(int capacity) {
        slots = new Object[capacity];
    }

    @SuppressWarnings("unchecked")
    public T getSlot(int index) {
        return index >= 0 && index < slots.length ? (T) slots[index] : null;
    }

    public void setSlot(T value, int index) {
        if (index >= 0 && index < slots.length) {
            slots[index] = value;
        }
    }

    /**
     * Scroll mode: a negative index puts the value before the first entry (the last one falls out
     * when full), any other index after the last entry (the first one falls out when full).
     * Returns true when the entries moved back by one place.
     */
    public boolean insert(int index, T value) {
        int n = slots.length;
        if (index < 0) {
            System.arraycopy(slots, 0, slots, 1, n - 1);
            slots[0] = value;
            return true;
        }
        int end = size();
        if (end == n) {
            System.arraycopy(slots, 1, slots, 0, n - 1);
            end--;
        }
        slots[end] = value;
        return false;
    }

    public T get(int index) {
        return getSlot(index);
    }

    /** The number of filled slots. */
    public int size() {
        int n = 0;
        for (Object o : slots) {
            if (o != null) {
                n++;
            }
        }
        return n;
    }

    public T first() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                return getSlot(i);
            }
        }
        return null;
    }

    public T last() {
        for (int i = slots.length - 1; i >= 0; i--) {
            if (slots[i] != null) {
                return getSlot(i);
            }
        }
        return null;
    }

    public void reset() {
        java.util.Arrays.fill(slots, null);
    }
}
