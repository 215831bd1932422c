/*
 * Renders one page off the main thread into a bitmap from the shared Bitmap pool, then copies it
 * onto the renderer's cached bitmap on the main thread. doInBackground configures the renderer's
 * shared Paint from AppSettings, waits for a pooled bitmap, and calls drawBackground, drawLayers
 * and drawPageContent in turn, checking for cancellation between them. onPostExecute or
 * onCancelled returns the pooled bitmap to the pool. A completed draw also marks the owner busy
 * and notifies the page listener.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.tormelin.analytics.Analytics;
import com.tormelin.bookread.text.readfile.PageElement;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.Cancellable;
import com.tormelin.common.data.PoolManager;
import com.tormelin.setting.AppSettings;
import com.tormelin.setting.TextLayoutUtil;
import com.tormelin.setting.color.FontFaceHelper;

import java.util.List;

public class PageBitmapTask extends AsyncTask<Void, Void, Bitmap> implements Cancellable {
    PageLayout page;
    private PageRenderer owner;
    private Paint paint;
    private Bitmap target;
    boolean isLandscape = false;

    public PageBitmapTask(PageRenderer owner, Bitmap target, Paint paint, PageLayout page) {
        this.owner = owner;
        this.target = target;
        this.page = page;
        this.paint = paint;

        // When getTop() exceeds getAvailableHeight(), the background pass rotates by -90 degrees
        // and onPostExecute rotates back by +90.
        isLandscape = page.getTop() > page.getAvailableHeight();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        AppSettings appSettings = AppSettings.getInstance();
        paint.setTextSize(appSettings.getTextSizeSetting());
        paint.setColor(appSettings.getTextColor());

        long fontTime = System.currentTimeMillis();
        Typeface typeface = FontFaceHelper.getTypeface(appSettings.getTypefaceName());

        paint.setTypeface(typeface);
        String boldFont = appSettings.getBoldStyle();
        // Any non-null bold style turns on fake bold.
        if (boldFont != null) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        paint.setTextSkewX(TextLayoutUtil.getOffset(appSettings));
        paint.setAntiAlias(true);

        Bitmap pageBitmap = null;
        try {
            // The loop gives up once the check sees 101, leaving retryTime at 102 after 102 obtain
            // attempts and 101 sleeps, about 3.2 seconds of waiting.
            int retryTime = 0;
            // wait for a pooled bitmap, polling every 32 ms
            for (; ; ) {
                pageBitmap = PoolManager.getPool(Bitmap.class).obtain();
                if (pageBitmap != null) {
                    break;
                }
                if (retryTime++ > 100) {
                    break;
                }
                try {
                    Thread.sleep(32);
                } catch (InterruptedException e) {
                }
                // cancel(true) interrupts the sleep, whose exception is ignored; this check then
                // returns before any pooled bitmap is held.
                if (this.isCancelled()) {
                    return null;
                }
            }
            if (pageBitmap == null) {
                Exception exception = new Exception("pagebitmap draw in background error:get cache bitmap  fail!!!!retryTime:" + retryTime + ",createCount:" + PoolManager.getPool(Bitmap.class).getCreatedCount());
                Analytics.reportException(exception);
                LogUtil.d(exception);
                return null;
            }
            Canvas canvas = new Canvas(pageBitmap);

            if (!isCancelled()) {
                if (isLandscape) {
                    canvas.translate(0, pageBitmap.getHeight());
                    canvas.rotate(-90f);
                }
                owner.drawBackground(canvas);
            }

            if (!isCancelled()) {
                owner.drawLayers(canvas, paint, this);
            }
            if (!isCancelled()) {
                owner.drawPageContent(page, canvas);
            }
            // A cancelled task still returns the bitmap, so onCancelled receives it and releases
            // it to the pool.
            if (isCancelled()) {
                return pageBitmap;
            }
        } catch (Throwable e) {
            // After a failure, the partly drawn bitmap is still returned and shown.
            LogUtil.d(e);
            Analytics.reportException(e);
        }
        return pageBitmap;
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        super.onCancelled(bitmap);
        if (bitmap != null) {
            PoolManager.getPool(Bitmap.class).release(bitmap);
        }
    }

    /**
     * When a bitmap arrived, drawBackground clears the target before the copy. The finally block
     * returns the pooled bitmap to the pool even when the cancelled check exits early.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        Canvas canvas = new Canvas(target);
        if (bitmap != null) {
            try {
                if (isCancelled()) {
                    return;
                }

                owner.drawBackground(canvas);
                if (isLandscape) {
                    canvas.save();
                    canvas.translate(page.getTop(), 0);
                    canvas.rotate(90);
                }
                canvas.drawBitmap(bitmap, 0, 0, paint);
                if (isLandscape) {
                    canvas.restore();
                }
            } catch (Exception e) {
                Analytics.reportException(e);
                LogUtil.d(e);
            } finally {
                PoolManager.getPool(Bitmap.class).release(bitmap);
            }
        }
        if (isCancelled()) {
            return;
        }
        page.disabled = false;
        // ViewBasedPage elements are drawn here, on the main thread, straight onto the target over
        // the copied page.
        List<PageElement> elements = owner.specialElements;
        if (elements != null) {
            for (PageElement pageElement : elements) {
                pageElement.draw(canvas, paint);
            }
        }
        // While busy, redraw() starts no task until reset, prepare or a forced startDrawing clears
        // the flag.
        owner.setBusy(true);
        if (page.getListener() != null) {
            page.getListener().onPage(page);
        }
    }
}
