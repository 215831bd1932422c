/*
 * Background task that renders a TextDraw view into a full-size ARGB_8888 bitmap and writes it as
 * a quality-80 JPEG at the path from ViewCacheManager.buildCacheFile. It then trims the bitmap
 * cache directory to the MAX_CACHE_FILES most recently modified files. The save and the trim each
 * catch their own errors, so a failed save still lets the trim run.
 */
package com.tormelin.bookread.text.localviewcache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.BitmapUtil;
import com.tormelin.mainutil.CollectionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Comparator;
import java.util.List;

public class BitmapCacheSaveTask extends AsyncTask<Void, Void, Void> {

    private TextDraw view;

    private final String cacheKey;

    private final String fileName;

    public BitmapCacheSaveTask(TextDraw view, String cacheKey, String fileName) {
        this.view = view;
        this.cacheKey = cacheKey;
        this.fileName = fileName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (view == null) {
            return null;
        }

        long time = System.currentTimeMillis();

        // Size is read at run time; a zero width or height makes createBitmap throw, which is
        // caught below and nothing is written.
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        Bitmap bitmap = null;
        FileOutputStream fileOutputStream = null;
        try {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));

            String cacheFile = ViewCacheManager.buildCacheFile(cacheKey, fileName);

            // compress it
            fileOutputStream = new FileOutputStream(cacheFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the bitmap memory is released and the stream
            // closed either way.
            BitmapUtil.recycle(bitmap);
            IoUtil.closeQuietly(fileOutputStream);
        }

        LogUtil.d("time use in cache bitmap:" + (System.currentTimeMillis() - time));

        try {
            File cacheDir = new File(ViewCacheManager.BITMAP_CACHE_DIR);
            File[] files = cacheDir.listFiles();

            int fileCount = files.length;

            if(fileCount > ViewCacheManager.MAX_CACHE_FILES) {
                List<File> list = CollectionUtil.asList(files);

                // newest first, so only the oldest files are deleted
                CollectionUtil.sort(list, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {
                        return Long.compare(t1.lastModified(), file.lastModified());
                    }
                });

                // With the list sorted newest first, indices from the cap upward are the oldest;
                // e.g. 8 files with a cap of 5 deletes indices 5 to 7.
                for(int i=ViewCacheManager.MAX_CACHE_FILES; i<fileCount; i++) {
                    list.get(i).delete();
                }
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
