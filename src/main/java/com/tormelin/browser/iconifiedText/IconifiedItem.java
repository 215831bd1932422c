package com.tormelin.browser.iconifiedText;

/** One entry of a browser list: a name and the path it stands for. */
public class IconifiedItem {
    private final String name;
    private final String path;

    public IconifiedItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
