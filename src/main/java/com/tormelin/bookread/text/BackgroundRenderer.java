/*
 * Keeps one screen-sized background bitmap for the reader and paints it on a worker thread: a
 * solid colour, then an optional image from the assets or a file, then optional book-edge strips.
 * Once painting finishes, a message posted to the main looper tells the registered listeners. The
 * public draw methods copy that cached bitmap onto a caller's canvas, and drawFadeOverlay blends a
 * fade band using a shader built over it. The worker and the draw methods share cachedBitmap and
 * cachedShader through bitmapLock. The draw methods never wait on the lock; they skip drawing
 * while it is held.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.bookread.text.warehouse.PeriodicWorker;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.DrawDecorationHelper;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class BackgroundRenderer
{
    /**
     * Painted by the loader thread and read by the draw methods; loadBackground creates it only
     * when it is null, so after release the next load allocates a fresh one.
     */
    private Bitmap cachedBitmap;
    /**
     * Wraps cachedBitmap with CLAMP tiling and is created alongside it; drawFadeOverlay composes
     * it with a gradient.
     */
    private BitmapShader cachedShader;
    /**
     * Only setSize changes width after construction; height stays the display height taken in the
     * constructor.
     */
    private int width;
    private int height;
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static BackgroundRenderer instance;
    private BackgroundLoader loader;
    /**
     * The message code refreshHandler accepts; it ignores any other code.
     */
    private static final int MSG_REFRESH = 11;
    /**
     * A plain ArrayList with no synchronisation; notifyListeners iterates it on the main thread.
     */
    private List<BackgroundListener> listeners = new ArrayList();

    /**
     * Starts the loader as soon as the singleton is built, so the first getInstance call already
     * begins a background load.
     */
    private BackgroundRenderer()
    {
        int[] size = AppUtil.getDisplaySize();
        width = size[0];
        height = size[1];
        loader = new BackgroundLoader();
        loader.start();
    }

    /**
     * Held while pixels of cachedBitmap are written; the draw methods test isLocked and return
     * without drawing, so a frame drawn during a repaint shows nothing from the cache instead of a
     * half-painted image.
     */
    private ReentrantLock bitmapLock = new ReentrantLock();

    /**
     * Uses the current display size rather than the width and height fields, and tries twice with
     * System.gc between attempts. If both attempts throw OutOfMemoryError it returns null, and
     * loadBackground then stops without painting or notifying.
     */
    private Bitmap createBitmap()
    {
        int[] size = AppUtil.getDisplaySize();
        try
        {
            return Bitmap.createBitmap(size[0], size[1], BITMAP_CONFIG);
        } catch (OutOfMemoryError e)
        {
            System.gc();
            e.printStackTrace();
        }
        try
        {
            return Bitmap.createBitmap(size[0], size[1], BITMAP_CONFIG);
        } catch (OutOfMemoryError e2)
        {
            e2.printStackTrace();
        }
        return null;
    }

    public static synchronized BackgroundRenderer getInstance()
    {
        if (instance == null)
            instance = new BackgroundRenderer();
        return instance;
    }

    /**
     * Bound to the main looper so listeners run on the UI thread even though the loader sends from
     * its own thread.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(@NonNull Message msg) {
            if (msg.what != MSG_REFRESH) {
                return;
            }
            notifyListeners();
        }
    };

    private void notifyListeners()
    {
        // Null entries are skipped rather than failing the loop.
        for (BackgroundListener l : listeners)
        {
            if (null != l)
                l.onBackgroundChanged();
        }
    }

    private class BackgroundLoader extends PeriodicWorker
    {

        /**
         * Any Throwable from loading, including OutOfMemoryError while decoding, is logged and
         * reported here instead of escaping the worker.
         */
        @Override
        protected void doWork()
        {
            try
            {
                loadBackground();
            } catch (Throwable th)
            {
                LogUtil.d(th);
                Analytics.reportError(th);
            }
        }

        /**
         * Paints in a fixed order: fill colour, decoded image, edge strips, then the refresh
         * message. Each isInterrupted check returns early without sending MSG_REFRESH, so
         * listeners are not told about a partly painted bitmap.
         */
        protected void loadBackground()
        {
            bitmapLock.lock();
            if (cachedBitmap == null)
            {
                cachedBitmap = createBitmap();
                if (cachedBitmap != null && !cachedBitmap.isRecycled())
                    cachedShader = new BitmapShader(cachedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
            Bitmap target = cachedBitmap;
            bitmapLock.unlock();
            if (target == null)
                return;

            Canvas canvas = new Canvas(target);
            bitmapLock.lock();
            // Erased under the lock so a draw call cannot copy a half-cleared bitmap.
            target.eraseColor(AppSettings.getSettings().getBackgroundColor());
            bitmapLock.unlock();
            if (isInterrupted())
                return;

            String path = AppSettings.getSettings().getBackgroundPath();
            Bitmap bitmap = null;
            // The literal text "null" is treated the same as no path.
            if (!StringUtil.isEmpty(path) && !path.equals("null"))
            {
                InputStream is = null;
                try
                {
                    // Paths under the custom image folder are read from the file system; every
                    // other path is opened as an asset.
                    if (path.contains("/smiley_image/Custom/"))
                        is = new FileInputStream(new File(path));
                    else
                        is = ApplicationInit.appContext.getAssets().open(path);
                    // If decoding fails this yields null, and the bitmap keeps only the fill
                    // colour.
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e)
                {
                    LogUtil.d(e);
                } finally
                {
                    IoUtil.closeQuietly(is);
                }
            }

            if (null != bitmap) {
                try {
                    if (isInterrupted())
                        return;

                    bitmapLock.lock();
                    try {
                        drawBitmapWithMode(canvas, bitmap, width, height, null, AppSettings.getSettings().getBackgroundName());
                    } finally {
                        bitmapLock.unlock();
                    }
                    if (isInterrupted())
                        return;
                } finally {
                    // Recycled in finally, so the decoded image is freed even when an interrupt
                    // check returns early.
                    BitmapUtil.recycle(bitmap);
                }
            }

            int mode = AppSettings.getSettings().getBackgroundMode();
            // Edge strips are drawn only in background mode 1 with fade enabled.
            boolean isDrawLeftRightBox = (mode == 1 && AppSettings.getSettings().isFadeEnabled());
            if (isInterrupted())
                return;

            if (isDrawLeftRightBox)
                drawLeftBox(canvas, false);

            if (isInterrupted())
                return;


            if (isDrawLeftRightBox)
                drawRightBox(canvas, false);
            refreshHandler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * Stretches the left edge image over a strip as wide as the image and as tall as the canvas;
     * both callers here pass false.
     */
    private void drawLeftBox(Canvas canvas, boolean isHorizontal)
    {
        Bitmap bitmap = null;
        try {
            if (isHorizontal)
                bitmap = BitmapFactory.decodeResource(ApplicationInit.appContext.getResources(), R.drawable.bookbox_hori_left);
            else
                bitmap = BitmapFactory.decodeResource(ApplicationInit.appContext.getResources(), R.drawable.bookbox_left);

            // For example, a 40px-wide image on a 1080x2340 canvas gives the strip (0,0,40,2340).
            RectF rect = new RectF(0, 0, bitmap.getWidth(), canvas.getHeight());
            if (isHorizontal) {
                canvas.rotate(90, canvas.getWidth() / 2, canvas.getWidth() / 2);
                rect.bottom = canvas.getWidth();
            }
            bitmapLock.lock();
            canvas.save();
            canvas.drawBitmap(bitmap, null, rect, null);
            canvas.restore();
            bitmapLock.unlock();
        } finally {
            BitmapUtil.recycle(bitmap);
        }
    }

    private void drawRightBox(Canvas canvas, boolean isHorizontal)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(ApplicationInit.appContext.getResources(), R.drawable.bookbox_right);
        try {
            // With the same 40px image on a 1080px-wide canvas the strip runs from 1040 to 1080.
            RectF rect = new RectF(canvas.getWidth() - bitmap.getWidth(), 0, canvas.getWidth(), canvas.getHeight());
            if (isHorizontal) {
                canvas.rotate(90, canvas.getWidth() / 2, canvas.getWidth() / 2);
                // After the 90-degree rotation the canvas height serves as the horizontal extent,
                // so the strip is placed against it.
                rect.left = canvas.getHeight() - bitmap.getWidth();
                rect.right = canvas.getHeight();
                rect.bottom = canvas.getWidth();
            }

            bitmapLock.lock();
            canvas.save();
            canvas.drawBitmap(bitmap, null, rect, null);
            canvas.restore();
            bitmapLock.unlock();
        } finally {
            BitmapUtil.recycle(bitmap);
        }
    }

    /**
     * Drops the reference only when the bitmap is not already recycled, then interrupts the
     * loader.
     */
    public void release()
    {
        if (cachedBitmap != null && !cachedBitmap.isRecycled())
        {
            cachedBitmap = null;
        }
        cancelLoad();
    }

    public void cancelLoad()
    {
        loader.interrupt();
    }

    public void addListener(BackgroundListener listener)
    {
        listeners.add(listener);
    }

    public void pinActivity(Activity activity) {
        activity.hashCode();
    }

    /**
     * Copies the cache unscaled at the origin; Throwables from drawing, such as a bitmap recycled
     * in between, are logged rather than thrown.
     */
    public void drawBackground(Canvas canvas)
    {
        if (bitmapLock.isLocked())
            return;
        try
        {
            if (cachedBitmap != null && !cachedBitmap.isRecycled())
                canvas.drawBitmap(cachedBitmap, 0, 0, null);
        } catch (Throwable th)
        {
            LogUtil.d(th);
        }
    }

    /**
     * The same rect is used as source and destination, so only that band is copied in place; for
     * example, Rect(0,100,1080,200) redraws rows 100 to 200.
     */
    public void drawBackgroundClipped(Canvas canvas, Rect clipBounds)
    {
        if (clipBounds == null)
            return;
        if (bitmapLock.isLocked())
            return;
        try
        {
            if (cachedBitmap != null && !cachedBitmap.isRecycled())
                canvas.drawBitmap(cachedBitmap, clipBounds, clipBounds, null);
        } catch (Throwable th)
        {
            LogUtil.d(th);
        }
    }

    /**
     * A null srcRect makes Canvas use the whole bitmap, scaled into destRect.
     */
    public void drawBackgroundRegion(Canvas canvas, Rect srcRect, Rect destRect)
    {
        if (destRect == null)
            return;
        if (bitmapLock.isLocked())
            return;
        try
        {
            if (cachedBitmap != null && !cachedBitmap.isRecycled())
                canvas.drawBitmap(cachedBitmap, srcRect, destRect, null);
        } catch (Throwable th)
        {
            LogUtil.d(th);
        }
    }

    public interface BackgroundListener
    {
        void onBackgroundChanged();
    }

    /**
     * Matched against getBackgroundName in drawBitmapWithMode; any other name falls through to
     * stretch.
     */
    public static final String BACKGROUND_STRETCH = "stretch";
    public static final String BACKGROUND_REPEAT = "repeat";
    public static final String BACKGROUND_MIRROR = "mirror";
    public static final String BACKGROUND_MATRIX = "matrix";
    public static final String BACKGROUND_MATRIX_LEFT_TOP = "matrix_left_top";
    public static final String BACKGROUND_MATRIX_RIGHT_TOP = "matrix_right_top";
    public static final String BACKGROUND_MATRIX_MATCH_TOP = "matrix_match_top";

    /**
     * In mode 0 a gradient from transparent to the fade colour with DST_OUT erases existing pixels
     * more strongly toward the bottom of the band. In other modes the gradient is composed with
     * the cached background under SRC_ATOP, so the band shows the background image with the
     * gradient's alpha. If the lock is held or no shader exists, the rect is drawn with the
     * paint's own shader.
     */
    public void drawFadeOverlay(Canvas canvas, android.graphics.Paint p, int top, int height) {
        boolean bFadeEnabled = (AppSettings.getSettings().getBackgroundMode() != 0 && AppSettings.getSettings().isFadeEnabled());
        // With leftOffset 30, rightOffset 40 and width 1080, the translate places the band at
        // screen x 0 to 1010 while the shader samples the background from 30 to 1050.
        int leftOffset = bFadeEnabled ? DrawDecorationHelper.computeOffset(DrawDecorationHelper.getDecorationBounds().left) : 0;
        int rightOffset = bFadeEnabled ? DrawDecorationHelper.getDecorationBounds().right : 0;

        Shader oldShader = p.getShader();
        Xfermode oldMode = p.getXfermode();
        if (AppSettings.getSettings().getBackgroundMode() == 0) {
            p.setShader(new LinearGradient(0, top, 0, top + height, 0, AppSettings.getSettings().getFadeColor(), Shader.TileMode.CLAMP));
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        else if (!bitmapLock.isLocked()) {
            LinearGradient grad = new LinearGradient(0, top, 0, top + height, 0, AppSettings.getSettings().getBackgroundColor(), Shader.TileMode.CLAMP);
            if (cachedShader != null)
                p.setShader(new ComposeShader(grad, cachedShader, PorterDuff.Mode.SRC_ATOP));
        }
        canvas.save();
        canvas.translate(-leftOffset, 0);
        canvas.drawRect(leftOffset, top, width - rightOffset, top + height, p);
        canvas.restore();
        // Restores the caller's shader and xfermode so the paint comes back unchanged.
        p.setShader(oldShader);
        p.setXfermode(oldMode);
    }

    public boolean isStretchMode() {
        String name = AppSettings.getSettings().getBackgroundName();
        // An empty name counts as stretch.
        return StringUtil.isEmpty(name) || name.equals(BACKGROUND_STRETCH);
    }

    /**
     * Only width is stored; a call that changes just the height returns early, and the height
     * argument is never kept. A new width interrupts the loader.
     */
    public void setSize(int width, int height)
    {
        if (width <= 0 || height <= 0 )
            return;

        if (this.width == width) {
            return;
        }

        this.width = width;
        cancelLoad();
    }

    public void drawBitmapWithMode(Canvas canvas, Bitmap bitmap, int width, int height, Paint paint, String mode) {
        if (null == canvas || null == bitmap)
            return;

        switch (mode) {
            case BACKGROUND_REPEAT:
            case BACKGROUND_MIRROR:
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // This is ceiling division: a 1080px width with 256px tiles gives 4 remainder 56,
                // so 5 columns. Mirror draws exactly like repeat, with no flipping.
                int widthCount = width % bitmapWidth == 0 ? width / bitmapWidth : width / bitmapWidth + 1;
                int heightCount = height % bitmapHeight == 0 ? height / bitmapHeight : height / bitmapHeight + 1;
                for (int y = 0; y < heightCount; y++) {
                    for (int x = 0; x < widthCount; x++) {
                        float left = (float) x * bitmapWidth;
                        float top = (float) y * bitmapHeight;
                        if (!bitmap.isRecycled())
                            canvas.drawBitmap(bitmap, left, top, paint);
                    }
                }
                break;
            case BACKGROUND_MATRIX_MATCH_TOP:
                // Fit to canvas width, anchored at the top
                int matchHeight = bitmap.getHeight() * canvas.getWidth() / bitmap.getWidth();
                RectF topRect = new RectF(0, 0, canvas.getWidth(), matchHeight);
                if (!bitmap.isRecycled())
                    canvas.drawBitmap(bitmap, null, topRect, paint);
                break;
            case BACKGROUND_MATRIX:
            case BACKGROUND_MATRIX_LEFT_TOP:
            case BACKGROUND_MATRIX_RIGHT_TOP:
                int r;
                int b;
                // Picks the smaller scale so the whole image fits. On a 1080x2340 canvas with a
                // 1000x1000 image, 1.08 < 2.34, so r=1080 and b=1080.
                if (((float) canvas.getWidth()) / bitmap.getWidth() > ((float) canvas.getHeight()) /bitmap.getHeight()) {
                    b = canvas.getHeight();
                    r = bitmap.getWidth() * b / bitmap.getHeight();
                } else {
                    r = canvas.getWidth();
                    b = bitmap.getHeight() * r / bitmap.getWidth();
                }

                int l = 0, t = 0;
                switch (mode) {

                    case BACKGROUND_MATRIX_LEFT_TOP:

                    case BACKGROUND_MATRIX_MATCH_TOP:

                        break;
                    // Right-aligns: l is the leftover width and r becomes the canvas edge, while t
                    // stays 0.
                    case BACKGROUND_MATRIX_RIGHT_TOP:
                        l = canvas.getWidth() - r;
                        r = canvas.getWidth();
                        break;
                    default:
                        // Centres the fitted rect: continuing the example, t=(2340-1080)/2=630 and
                        // b=1710, with l=0.
                        l = (canvas.getWidth() - r) / 2;
                        t = (canvas.getHeight() - b) / 2;
                        r = canvas.getWidth() - l;
                        b = canvas.getHeight() - t;
                        break;
                }


                RectF dstRect = new RectF(l, t, r, b);

                if (!bitmap.isRecycled())
                    canvas.drawBitmap(bitmap, null, dstRect, paint);
                break;

            case BACKGROUND_STRETCH:
            default:
                // Fills the canvas exactly and ignores the image's aspect ratio.
                RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                if (!bitmap.isRecycled())
                    canvas.drawBitmap(bitmap, null, rect, paint);
                break;
        }
    }

    public void removeListener(BackgroundListener listener)
    {
        listeners.remove(listener);
    }
}
