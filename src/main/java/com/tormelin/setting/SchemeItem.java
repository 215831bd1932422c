package com.tormelin.setting;

/**
 * A text colour of the colour picker: its name (shown in the list) and value.
 */
public class SchemeItem {
    public final String name;
    public final int color;

    public SchemeItem(String name, int color) {
        this.name = name;
        this.color = color;
    }

    @Override
    public String toString() {
        return name;
    }
}
