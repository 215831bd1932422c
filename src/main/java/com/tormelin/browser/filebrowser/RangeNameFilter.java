package com.tormelin.browser.filebrowser;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files named start + number (+ extension) whose number lies in [min, max], such as
 * "page12.jpg" for start "page" and range 1..20.
 */
public class RangeNameFilter implements FileFilter {
    protected final int min;
    protected final int max;
    protected final String start;

    public RangeNameFilter(int min, int max, String start) {
        this.min = min;
        this.max = max;
        this.start = start == null ? "" : start;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return base.startsWith(start) && inRange(base.substring(start.length()));
    }

    protected boolean inRange(String number) {
        try {
            int n = Integer.parseInt(number);
            return n >= min && n <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
