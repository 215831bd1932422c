package com.tormelin.zone.novelzone;

import java.io.Serializable;

/**
 * A chapter of an online book as the reader lists it.
 */
public class NovelChapter implements Serializable {
    protected String id;
    protected String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
