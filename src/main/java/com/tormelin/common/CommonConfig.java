package com.tormelin.common;

import android.app.Application;

/** Settings shared by the request code: the api host, product flags and the listener for shared parameters. */
public class CommonConfig {
    public static String apiUrlHead;
    public static boolean isEreaderSpainProduct;
    public static boolean isSpainProduct;
    public static boolean isStoriesProduct;
    public static CommonListener commonListener;

    public static void init(Application app, CommonListener listener) {
        commonListener = listener;
    }
}
