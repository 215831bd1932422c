/*
 * Static before- and after-draw hooks taking a reader, a page layout and a book page; both bodies
 * are empty.
 */
package com.tormelin.bookread.text.textpanel;

import com.tormelin.bookread.text.readfile.BookPage;
import com.tormelin.changdulib.readfile.PagedFileReader;

public class PageDrawHelper {

    public static void beforePageDraw(PagedFileReader reader, PageLayout page, BookPage bookPage) {

    }

    public static void afterPageDraw(PagedFileReader reader, PageLayout page, BookPage bookPage) {

    }


}
