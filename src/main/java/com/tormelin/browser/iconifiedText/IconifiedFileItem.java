package com.tormelin.browser.iconifiedText;

/** A file of a browser list or an entry of an archive, with its index in the archive. */
public class IconifiedFileItem extends IconifiedItem {
    private int position = -1;

    public IconifiedFileItem(String name, String path) {
        super(name, path);
    }

    /** An archive entry: name and path are the entry name. */
    public IconifiedFileItem(String entryName) {
        super(entryName, entryName);
    }

    public String getFilePath() {
        return getPath();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIndex(int index) {
        position = index;
    }

    public void setEntryIndex(int index) {
        position = index;
    }

    public int getEntryId() {
        return position;
    }

    public int getEntryIndex() {
        return position;
    }
}
