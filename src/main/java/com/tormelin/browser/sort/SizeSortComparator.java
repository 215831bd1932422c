/*
 * Orders files by byte length, smallest first; ties and pairs that are not two files go to the
 * base comparison.
 */
package com.tormelin.browser.sort;

import java.io.File;

/** Smaller files first; equal sizes by name. */
public class SizeSortComparator extends FileSortComparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        if (a instanceof File && b instanceof File) {
            // A missing file has length 0, so it sorts with the empty files.
            int c = Long.compare(((File) a).length(), ((File) b).length());
            if (c != 0) {
                return c;
            }
        }
        return super.compare(a, b);
    }
}
