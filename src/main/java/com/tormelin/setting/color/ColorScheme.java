package com.tormelin.setting.color;

import java.io.Serializable;

/** A reading colour scheme: a background image (an asset path) and the text colour on it. */
public class ColorScheme implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String imagePath;
    private final int textColor;

    public ColorScheme(String imagePath, int textColor) {
        this.imagePath = imagePath;
        this.textColor = textColor;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getTextColor() {
        return textColor;
    }
}
