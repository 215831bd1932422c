package image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/** A bitmap drawable read from an image file. */
public class FileDrawable extends BitmapDrawable {
    /**
     * @param maxWidth  when positive, the image is read scaled down (by powers of two) to at most about this width
     * @param maxHeight the same for the height
     * @param density   when positive, the screen density the image is drawn for
     */
    public FileDrawable(String path, int maxWidth, int maxHeight, int density) {
        super(Resources.getSystem(), decode(path, maxWidth, maxHeight));
        if (density > 0) {
            setTargetDensity(density);
        }
    }

    private static Bitmap decode(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (maxWidth > 0 || maxHeight > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = 1;
            while ((maxWidth > 0 && opts.outWidth / (sample * 2) >= maxWidth)
                    || (maxHeight > 0 && opts.outHeight / (sample * 2) >= maxHeight)) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(path, opts);
    }
}
