package com.tormelin.browser.sort;

import android.content.Context;

/** Orders chapter names and list items by name, numbers by value. */
public class FileNameComparator extends FileSortComparator<Object> {

    public FileNameComparator(Context context) {
    }
}
