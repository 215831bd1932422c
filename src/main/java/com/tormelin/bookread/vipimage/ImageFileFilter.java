/*
 * Accepts only regular files whose path DensityUtil.isImageFile approves; the constructor ignores
 * its argument.
 */
package com.tormelin.bookread.vipimage;

import com.tormelin.util.DensityUtil;

import java.io.File;
import java.io.FileFilter;

/** Image files only. */
public class ImageFileFilter implements FileFilter {
    public ImageFileFilter(VipImage image) {
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && DensityUtil.isImageFile(file.getPath());
    }
}
