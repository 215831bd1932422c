package com.tormelin.changdulib.util;

import java.io.File;
import java.io.IOException;

/** File copying; see {@link IoUtil}. */
public class FileUtil {
    public static void copy(File src, File dest) throws IOException { IoUtil.copyFile(src, dest); }
}
