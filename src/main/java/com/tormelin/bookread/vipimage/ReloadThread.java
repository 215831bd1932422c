package com.tormelin.bookread.vipimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/** Decodes the page again with the current rotation (90 degrees a step) and zoom (a quarter a step), then cuts it. */
public class ReloadThread extends ImageLoadThread {

    public ReloadThread(VipImage image) {
        super(image);
    }

    @Override
    public void run() {
        Bitmap source = BitmapFactory.decodeFile(image.filePath);
        if (source == null) {
            return;
        }
        Matrix matrix = new Matrix();
        float scale = 1f + image.scaleStep * 0.25f;
        matrix.postScale(scale, scale);
        matrix.postRotate(90 * image.rotateStep);
        Bitmap page = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (page != source) {
            source.recycle();
        }
        image.pageBitmap = page;
        super.run();
    }
}
