package com.tormelin.zone;

/**
 * A tab of the book store: its title, the page it shows and its tracking position.
 */
public class StoreTab {
    public final String title;
    public String url;
    public int style;
    public String trackPosition;

    public StoreTab(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
