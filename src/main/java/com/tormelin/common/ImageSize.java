package com.tormelin.common;

import android.util.DisplayMetrics;

import com.tormelin.changdulib.constant.AppConstants;

/** A width and height in pixels; {@link #getInstance()} is the screen's. */
public class ImageSize {
    private static ImageSize screen;

    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The screen size, read once from the application's display metrics. */
    public static synchronized ImageSize getInstance() {
        if (screen == null) {
            DisplayMetrics dm = AppConstants.getContext().getResources().getDisplayMetrics();
            screen = new ImageSize(dm.widthPixels, dm.heightPixels);
        }
        return screen;
    }

    public static ImageSize getScreenSize() {
        return getInstance();
    }
}
