/*
 * Holds a static hook that receives a page element when a page is initialised; its body is empty.
 */
package com.tormelin.bookread.text.readfile;

public final class PageHelper {

    public static void onPageInit(PageElement page) {
    }
}
