package com.tormelin.browser.filebrowser;

import java.io.File;

/**
 * Accepts files named prefix + number + anything, the number lying in [min, max], such as
 * "ch12_a.txt" for prefix "ch" and range 10..20.
 */
public class RangePrefixFilter extends RangeNameFilter {

    public RangePrefixFilter(int min, int max, String prefix) {
        super(min, max, prefix);
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        if (!name.startsWith(start)) {
            return false;
        }
        int end = start.length();
        while (end < name.length() && Character.isDigit(name.charAt(end))) {
            end++;
        }
        return inRange(name.substring(start.length(), end));
    }
}
