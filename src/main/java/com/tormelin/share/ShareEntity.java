package com.tormelin.share;

/**
 * The shared item: its id and kind.
 */
public class ShareEntity {
    String id;
    int type;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
