package com.tormelin.browser.sort;

import java.io.File;

/** The system's order: files by their full path, as File compares them. */
public class DefaultSortComparator extends FileSortComparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        if (a instanceof File && b instanceof File) {
            return ((File) a).compareTo((File) b);
        }
        return nameOf(a).compareTo(nameOf(b));
    }
}
