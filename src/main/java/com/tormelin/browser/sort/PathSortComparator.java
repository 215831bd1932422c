package com.tormelin.browser.sort;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders by file name. Built from the files to sort, it reads their names once up front.
 */
public class PathSortComparator extends FileSortComparator<Object> {
    private final Map<Object, String> names = new HashMap<Object, String>();

    public PathSortComparator(String dirPath) {
    }

    public PathSortComparator(Collection<File> files) {
        for (File f : files) {
            names.put(f, f.getName());
        }
    }

    public PathSortComparator(File[] files) {
        for (File f : files) {
            names.put(f, f.getName());
        }
    }

    @Override
    protected String nameOf(Object o) {
        String name = names.get(o);
        return name != null ? name : super.nameOf(o);
    }

    @Override
    public void release() {
        names.clear();
    }
}
