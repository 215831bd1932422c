/*
 * Shows an image file in an ImageView at rising quality: it decodes with inSampleSize 4, then 2,
 * then 1, publishing each successful decode with a 200 ms pause between passes. Each published
 * bitmap replaces the previous one on the UI thread, which is then recycled. Cancellation is
 * checked after each pass, so a cancelled task stops at the current resolution.
 */
package com.tormelin.bookread.text.localviewcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.BitmapUtil;

public class BitmapProgressiveLoadTask extends AsyncTask<Void, Bitmap, Void> {

    ImageView imageView;

    private final String filePath;

    public BitmapProgressiveLoadTask(ImageView imageView, String filePath) {
        this.imageView = imageView;
        this.filePath = filePath;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // i = 2, 1, 0 gives sample sizes 4, 2, 1, i.e. a quarter, half, then full width and
        // height.
        for(int i= 2; i>=0; i--) {
            options.inSampleSize = (int) Math.pow(2, i);
            bitmap = null;

            try {
                // A failed or null decode skips only that pass; later passes still try the finer
                // size.
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (Throwable e) {
                LogUtil.d(e);
            }

            if(bitmap != null) {
                publishProgress(bitmap);
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(isCancelled())
                break;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        super.onProgressUpdate(values);

        if(values == null || values.length == 0)
            return;

        Drawable oldDrawable = imageView.getDrawable();
        Bitmap oldBitmap = null;
        if(oldDrawable instanceof BitmapDrawable) {
            oldBitmap = ((BitmapDrawable)oldDrawable).getBitmap();
        }

        // The new bitmap is set before the old one is recycled, so the view never holds a recycled
        // bitmap.
        imageView.setImageBitmap(values[0]);
        BitmapUtil.recycle(oldBitmap);
    }
}
