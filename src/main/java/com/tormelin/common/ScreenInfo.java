package com.tormelin.common;

/** The screen size; see {@link ImageSize#getInstance()}. */
public class ScreenInfo {
    public static ImageSize getInstance() { return ImageSize.getInstance(); }
}
