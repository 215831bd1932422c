package com.tormelin.browser.util;

import com.tormelin.browser.sort.FileSortComparator;

import java.io.File;

/** Orders files by name, numbers by value. */
public class FileComparator extends FileSortComparator<File> {
}
