package com.tormelin.common.view;

import com.tormelin.zone.BookStoreLayout;

/** Follows a store page going off and on screen: it is paused while hidden and resumed when shown. */
public class LayoutStateHelper {

    public static void onVisible(BookStoreLayout page) {
        page.resume();
    }

    public static void onInvisible(BookStoreLayout page) {
        page.pause();
    }
}
