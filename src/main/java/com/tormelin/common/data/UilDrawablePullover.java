/*
 * Implements IDrawablePullover on Universal Image Loader: the constructor builds caches, a
 * downloader and a decoder and initialises the shared ImageLoader with them, and each pull method
 * then builds DisplayImageOptions and hands the request to that loader. Options are cloned from
 * defaultOptions, either with a placeholder id and cached per id by getOptions, or with a
 * DensityBitmapProcessor that scales the bitmap and applies a density. Results reach callers
 * through DisplayCallback or DrawableCallback listeners, or are set into an ImageView or a view
 * background. Gifs and plain files are read back from the disk cache after a load completes.
 */
package com.tormelin.common.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tormelin.bookshelf.BookCoverManager;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.bitmaps.BitmapConfig;
import com.tormelin.download.DownloadHolder;
import com.tormelin.os.SystemUtil;
import com.nd.net.netengine.ConnectionHelper;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import app.storage.StorageUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.concurrent.Future;

import pl.droidsonroids.gif.GifDrawable;

public class UilDrawablePullover implements IDrawablePullover {

    private static final String TAG = "UILDrawable";

    private final static boolean DEBUG = false;
    /**
     * Options keyed by placeholder id, filled lazily by getOptions; id 0 is never stored because
     * it maps to defaultOptions.
     */
    private SparseArray<DisplayImageOptions> optionsCache = new SparseArray<DisplayImageOptions>();
    // 原始大小
    ImageSize defaultImageSize = new ImageSize(0, 0);
    /**
     * The process-wide ImageLoader singleton; the constructor sets its caches, downloader and
     * decoder through init.
     */
    ImageLoader imageLoader;

    /**
     * Installed as the loader's memory cache so that each put passes through cacheBitmap before it
     * reaches the LRU cache.
     */
    private MemoryCacheWrapper memoryCache;

    public UilDrawablePullover(Context appContext) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The memory cache gets 5% of the maximum heap; a 256 MB heap gives 268435456 × 0.05,
        // about 13421772 bytes.
        int memCacheSize = (int) (maxMemory * (5 / 100f));
        LruMemoryCache memoryCache = new LruMemoryCache(memCacheSize);
        this.memoryCache = new MemoryCacheWrapper(memoryCache);
        imageLoader = ImageLoader.getInstance();
        String tempImgPath = null;
        try {
            // The path is the external cache dir plus the package name. A missing external cache
            // dir or any exception leaves it null, and the fallback below is used.
            File externalCacheDir = appContext.getExternalCacheDir();
            if (externalCacheDir != null) {
                tempImgPath = externalCacheDir + File.separator + appContext.getPackageName() + File.separator ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty path, from a missing external cache dir or a thrown exception, falls
        // back to a tempimg folder resolved by StorageUtils.
        if (TextUtils.isEmpty(tempImgPath) == true) {
            tempImgPath = StorageUtils.resolveFullPath("/tempimg/");
        }
        // Defaults for every request: memory and disk caching on, EXIF orientation honoured, and
        // RGB_565 bitmaps, which use 2 bytes per pixel instead of 4.
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        DiskCache discCache;
        try {
            // An LRU disk cache capped at 1024 × 1024 × 50 = 52428800 bytes, naming files by the
            // url's hash code; if it throws IOException, an unlimited cache on the same directory
            // is used instead.
            discCache = new LruDiskCache(new File(tempImgPath), new HashCodeFileNameGenerator(),
                    1024 * 1024 * 50);
        } catch (IOException e) {
            e.printStackTrace();
            discCache = new UnlimitedDiskCache(new File(tempImgPath));
        }

        // The downloader is given connect and read timeouts of 2000 ms each; the decoder is built
        // with logging off (false).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                .memoryCache(this.memoryCache)
                .diskCache(discCache)
                .imageDownloader(new BaseImageDownloader(appContext, 2000, 2000) {

                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra)
                            throws IOException {
                        HttpURLConnection connection = super.createConnection(url, extra);
                        // Every connection created through the base downloader is passed to
                        // ConnectionHelper.configure with its url before it is returned.
                        ConnectionHelper.configure(url, connection);
                        return connection;
                    }

                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra)
                            throws IOException {
                        // Network uris are read through DownloadHolder rather than the base
                        // downloader's own stream, with defaultOptions passed along.
                        return DownloadHolder.getInstance().openStream(imageUri, defaultOptions);
                    }

                    @Override
                    protected InputStream getStreamFromOtherSource(String imageUri, Object extra)
                            throws IOException {
                        // 先检测本地文件
                        File testFile = new File(imageUri);
                        if (testFile.exists() && testFile.canRead()) {
                            InputStream stream = new FileInputStream(new File(imageUri));
                            return stream;
                        }
                        InputStream is = null;
                        try {
                            if (imageUri.startsWith("asset://")) {

                                imageUri = AssetUrls.stripAssetUrl(imageUri);
                                return appContext.getAssets().open(imageUri);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return is;
                    }
                }).imageDecoder(
                        new BaseImageDecoder(false) {
                            // Both decode paths first read the density from the uri, so a url
                            // built by DensityUrlUtil.appendDensity tags the bitmap with that
                            // density; a missing or unparsable value gives 0, which leaves the
                            // bitmap's own density.
                            @Override
                            public Bitmap decode(ImageDecodingInfo decodingInfo)
                                    throws IOException {
                                int density = DensityUrlUtil.parseDensity(decodingInfo.getImageUri());

                                // 本地解密图片，使用Stream解密
                                if (decodingInfo.getImageUri().endsWith(".bpt")) {
                                    Bitmap bitmap;
                                    // A .bpt uri bypasses the base decoder: the raw stream is read
                                    // by BookCoverManager.readBitmap, and any throwable there
                                    // leaves the bitmap null.
                                    InputStream imageStream = getImageStream(decodingInfo);
                                    DataInputStream in = null;
                                    try {
                                        in = new DataInputStream(imageStream);
                                        bitmap = BookCoverManager.getInstance().readBitmap(in);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        bitmap = null;
                                    } finally {
                                        // Both streams are closed in every case, including after
                                        // an exception in readBitmap.
                                        IoUtils.closeSilently(in);
                                        IoUtils.closeSilently(imageStream);
                                    }

                                    // A null bitmap is only logged here and then returned.
                                    if (bitmap == null) {
                                        L.e("Image can't be decoded [%s]",
                                                decodingInfo.getImageKey());
                                    }

                                    // The density is set only on a decoded bitmap, and only when
                                    // it is positive.
                                    if (density > 0 && bitmap != null) {
                                        bitmap.setDensity(density);
                                    }

                                    return bitmap;
                                }

                                // Every other uri goes to the base decoder and gets the same
                                // density rule.
                                Bitmap bitmap = super.decode(decodingInfo);
                                if (density > 0 && bitmap != null) {
                                    bitmap.setDensity(density);
                                }
                                return bitmap;
                            }
                        }).defaultDisplayImageOptions(defaultOptions).build();
        // Both of the loader's log channels are switched off before init.
        L.writeDebugLogs(false);
        L.writeLogs(false);
        imageLoader.init(config);
    }

    // 放入内存缓存时的回调，目前不做处理
    private void cacheBitmap(String key, Bitmap bitmap) {
    }

    /**
     * 按最大宽高缩放bitmap，并按density与标志位做进一步处理
     */
    public static class DensityBitmapProcessor implements BitmapProcessor {
        /**
         * Both limits must be positive for any scaling; the density-only constructor leaves them
         * 0, so that processor only applies the density step.
         */
        int maxWidth = 0;
        int maxHeight = 0;
        int density = 0;
        /**
         * -1 sets every bit, so by default process takes the applyDensityWithFlags branch with
         * ~flags equal to 0.
         */
        int flags = -1;

        public DensityBitmapProcessor(int maxWidth, int maxHeight, int density) {
            super();
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.density = density;
        }

        public DensityBitmapProcessor(int density) {
            super();
            this.density = density;
        }

        /**
         * pullForImageView passes its orientationDensity here as flag; the six-argument overload
         * passes -1, the same as the default.
         */
        public DensityBitmapProcessor(int maxWidth, int maxHeight, int density,
                                      int flag) {
            super();
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.density = density;
            this.flags = flag;
        }

        @Override
        public Bitmap process(Bitmap bitmap) {
            // Scaling needs both limits positive and the size not already equal to both limits. The
            // larger ratio keeps the aspect. For example, 1200x800 with limits 600x600 gives ratio
            // max(2, 1.33) = 2 and a result of 600x400. A ratio of 1 or less never upscales.
            if (maxWidth > 0 && maxHeight > 0 && (bitmap.getWidth() != maxWidth
                    || bitmap.getHeight() != maxHeight)) {
                float ratia = Math.max((float) bitmap.getWidth() / maxWidth,
                        (float) bitmap.getHeight() / maxHeight);
                // A ratio of 1 or less returns the bitmap untouched; the new size is truncated, so
                // 900x500 with 400x400 limits gives ratio 2.25 and 400x222.
                if (ratia > 1) {
                    bitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            (int) ((float) bitmap.getWidth() / ratia),
                            (int) ((float) bitmap.getHeight() / ratia), true);
                }
            }

            // A non-positive density returns the scaled bitmap and skips every density step.
            if (density <= 0) {
                return bitmap;
            }
            try {
                // Bit 0x10000 selects applyDensityWithFlags, otherwise bit 0x100000 selects
                // applyFlags, both with the inverted flags; with neither bit set only applyDensity
                // runs. When both bits are set, the first test wins.
                if ((flags & 0x10000) == 0x10000) {
                    bitmap = BitmapUtil.applyDensityWithFlags(bitmap, density, ~flags);
                } else if ((flags & 0x100000) == 0x100000) {
                    bitmap = BitmapUtil.applyFlags(bitmap, ~flags);
                } else {
                    bitmap = BitmapUtil.applyDensity(bitmap, density);
                }

            } catch (java.lang.OutOfMemoryError e) {
                // An OutOfMemoryError keeps the bitmap as it was after scaling and asks the VM for
                // a collection.
                e.printStackTrace();
                System.gc();
            }
            return bitmap;
        }

    }

    /**
     * A null callback yields a null listener, which the loader accepts. Otherwise completion
     * passes the bitmap with 0 as the first argument, and failure passes the fail type's ordinal
     * and the cause's message, or an empty string when there is no cause.
     */
    private ImageLoadingListener createLoadingListener(final DisplayCallback callback) {
        if (callback == null)
            return null;
        ImageLoadingListener loadingListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onBitmapLoaded(0, loadedImage, imageUri);
                }
            }

            public void c(String imageUri, View view, Drawable loadedDrawable) {

            }

            @Override
            public void onLoadingFailed(
                    String imageUri, View view, FailReason failReason) {
                if (callback != null) {
                    callback.onError(imageUri, failReason.getType().ordinal(), failReason
                            .getCause() == null ? "" : failReason.getCause().getMessage());
                }
            }
        };
        return loadingListener;
    }

    @Override
    public void cancelDisplayTask(ImageView view) {
        // A null loader or view is ignored, so this can be called before or after a view is bound.
        if (imageLoader != null && view != null) {
            imageLoader.cancelDisplayTask(view);
        }
    }

    @Override
    public void clearCache(Context appContext) {

    }

    @Override
    public void deleteCacheFile(String filepath) {

    }

    @Override
    public void displayGif(final String url, int mid, final ImageView mv) {
        this.displayGif(url, mid, mv, null);
    }

    @Override
    public void displayGif(String url,
                           int mid, ImageView mv, final DisplayCallback displayCallback) {
        prepareRequest(url, mv.getContext());
        ImageLoadingListener listener = null;
        if (displayCallback != null) {
            // The wrapping listener is built only when a callback is given; on failure it falls
            // back to code 0 and an empty message when the reason, its type or its cause is
            // missing.
            listener = new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    displayCallback.onBitmapLoaded(0, bitmap, imageUri);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(
                        String imageUri, View view, FailReason failReason) {
                    String msg = "";
                    int code = 0;
                    if (failReason != null) {
                        if (failReason.getType() != null) {
                            code = failReason.getType().ordinal();
                        }
                        if (failReason.getCause() != null) {
                            msg = failReason.getCause().getMessage();
                        }
                    }
                    displayCallback.onError(imageUri, code, msg);
                }

                public void c(String imageUri, View view, Drawable loadedDrawable) {
                    displayCallback.onDrawableLoaded(imageUri, loadedDrawable);
                }
            };
        }

        DisplayImageOptions options = null;
        // mid 0 leaves options null, so the loader uses the configured defaults; any other id uses
        // the cached placeholder options from getOptions.
        if (mid != 0) {
            options = getOptions(mid);
        }
        // The loader decodes bitmaps only: once it has cached the file, the whole gif is read into a
        // byte array and shown as a GifDrawable, so the full file is held in memory while decoding.
        final ImageLoadingListener gifListener = listener;
        imageLoader.displayImage(url, mv, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The file is the disk-cache entry for this uri, which exists because every option
                // set used here caches on disk; any failure to read or parse it is printed, and
                // the view is left as the loader set it.
                File file = imageLoader.getDiskCache().get(imageUri);
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    ((ImageView) view).setImageDrawable(new GifDrawable(IoUtil.readBytes(in)));
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeSilently(in);
                }
                // The caller's listener is told of completion after the gif step, whether or not
                // that step succeeded.
                if (gifListener != null) {
                    gifListener.onLoadingComplete(imageUri, view, bitmap);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (gifListener != null) {
                    gifListener.onLoadingFailed(imageUri, view, failReason);
                }
            }
        });
    }

    @Override
    public void destroy() {

    }

    @Override
    public void displayGif(String url, ImageView v,
                           DisplayCallback displayCallback) {

        // Placeholder id 0 means no placeholder and the loader's default options.
        this.displayGif(url, 0, v, displayCallback);
    }

    @Override
    public void displayGif(String url, ImageView mv) {

        this.displayGif(url, 0, mv);
    }

    public void showImage(String url, ImageView mv) {
        this.prepareRequest(url, mv.getContext());
        // Displays with the loader's configured default options and no callback.
        imageLoader.displayImage(url, mv);
    }

    @Override
    public void finish() {
    }

    @Override
    public void clearMemoryCache() {
        // Clears the loader's memory cache; the disk cache and optionsCache are left as they are.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Id 0 returns the shared defaults. Any other id copies the defaults, uses mid as loading, empty-uri
     * and fail image, and is built once and then cached.
     */
    private DisplayImageOptions getOptions(int mid) {
        DisplayImageOptions options = null;
        if (mid == 0) // 默认情况
            return defaultOptions;
        options = optionsCache.get(mid);
        if (options == null) {
            options = new DisplayImageOptions.Builder().cloneFrom(defaultOptions)
                    .showImageOnLoading(mid).showImageForEmptyUri(mid).showImageOnFail(mid).build();
            // The same options object is then reused for every later call with this id.
            optionsCache.put(mid, options);
        }

        return options;
    }

    @Override
    public void handleMessage(Message m) {

    }

    @Override
    public void loadFile(String url, final FileLoadCallback callback) {
        // Every failure is reported as a missing file. callback is called without a null check, so
        // it must be non-null.
        // The loader has no file loading: the image is loaded into the disk cache and that file
        // is handed on.
        imageLoader.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                File loadedFile = imageLoader.getDiskCache().get(imageUri);
                // A completed load whose disk-cache file is gone is still reported as missing.
                if (loadedFile != null && loadedFile.exists()) {
                    callback.onFileLoaded(imageUri, loadedFile);
                } else {
                    callback.onFileMissing(imageUri);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onFileMissing(imageUri);
            }
        });
    }

    @Override
    public void loadImage(String url, final DisplayCallback callback) {
        // Unlike the display calls, loadImage has no target view, so the result only reaches
        // callback; a null callback makes the load silent.
        imageLoader.loadImage(url, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onBitmapLoaded(0, loadedImage, imageUri);
                }
            }

            public void c(String imageUri, View view, Drawable loadedDrawable) {
                if (callback != null) {
                    callback.onDrawableLoaded(imageUri, loadedDrawable);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (callback != null) {
                    try {
                        // A failure with a null type or cause throws NullPointerException here,
                        // which is caught and reported as code 0 with the message error.
                        callback.onError(imageUri, failReason == null ? 0 : failReason.getType().ordinal(),
                                failReason == null ? "" : failReason.getCause().getMessage());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        callback.onError(imageUri, 0, "error");
                    }
                }
            }
        });
    }

    @Override
    public void releaseHolderCache() {
    }

    @Override
    public void releaseResource() {

    }

    @Override
    public void setImageCache(SparseArray<SoftReference<Drawable>> cache) {

    }

    /**
     * Thread safe
     */
    @Override
    public Bitmap pullDrawabeSync(Context context, String uri) {

        this.prepareRequest(uri, context);
        // Blocks the calling thread until the loader returns the bitmap, using the default display
        // options.
        return imageLoader.loadImageSync(uri);
    }

    @Override
    public Bitmap pullDrawabeSync(Context context, String uri, int width,
                                  int height) {
        this.prepareRequest(uri, context);
        // Only a positive width and height are used as the target size; otherwise the unsized
        // overload is used.
        if (width > 0 && height > 0) {
            ImageSize imageSize = new ImageSize(width, height);
            return imageLoader.loadImageSync(uri, imageSize);
        }
        return imageLoader.loadImageSync(uri);
    }

    @Override
    public void pause() {
        if (this.imageLoader != null) {
            imageLoader.pause();
        }
    }

    @Override
    public void pauseOnscroll(AbsListView view, AbsListView.OnScrollListener listener) {
        // Replaces the list's scroll listener with one that pauses the loader during scroll and
        // fling and still forwards every event to listener.
        view.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, listener));
    }

    @Override
    public void resume() {
        if (this.imageLoader != null) {
            imageLoader.resume();
        }
    }

    @Override
    public Future<Drawable> pullDrawable(Context context, String url,
                                         DrawableCallback callback) {
        // Zeros mean no placeholder and a 0x0 target size, which are passed on to the sized
        // overload.
        return pullDrawable(context, url, 0, 0, 0, callback);
    }

    @Override
    public Future<Drawable> pullDrawable(Context context, String url,
                                         int errorid, BitmapConfig preConfig, BitmapConfig postConfig,
                                         final DrawableCallback callback) {

        this.prepareRequest(url, context);

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .cloneFrom(defaultOptions);

        // preConfig and postConfig are applied as the loader's pre- and post-processors, so
        // preConfig runs before the bitmap is cached in memory and postConfig after.
        if (preConfig != null) {
            optionsBuilder.preProcessor(new BitmapProcessor() {

                @Override
                public Bitmap process(Bitmap bitmap) {
                    return preConfig.apply(bitmap);
                }
            });
        }
        if (postConfig != null) {
            optionsBuilder.postProcessor(new BitmapProcessor() {

                @Override
                public Bitmap process(Bitmap bitmap) {
                    return postConfig.apply(bitmap);
                }
            });
        }

        // errorid is used for the loading, empty-uri and failure images; 0 shows none.
        optionsBuilder.showImageOnLoading(errorid).showImageForEmptyUri(errorid)
                .showImageOnFail(errorid);
        DisplayImageOptions options = optionsBuilder.build();

        // Failures are reported only when the callback is also a DisplayCallback; a plain
        // DrawableCallback hears only of success.
        imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onBitmapLoaded(0, loadedImage, imageUri);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                          FailReason failReason) {
                if (callback != null && callback instanceof DisplayCallback) {
                    ((DisplayCallback) callback).onError(imageUri, failReason.getType().ordinal(),
                            failReason.getCause() == null ? "" : failReason.getCause().getMessage());
                }
            }

        });
        // No Future is created; callers get null and receive the bitmap only through the callback.
        return null;
    }

    @Override
    public Future<Drawable> pullDrawable(Context context, String url, int errorid,
                                         int wid, int hgh, DrawableCallback callback) {

        this.prepareRequest(url, context);
        // NonViewAware gives the loader a wid by hgh target with crop scaling instead of a view,
        // so the bitmap is sized for that box and handed only to the callback; failures are not
        // reported.
        ImageSize imageSize = new ImageSize(wid, hgh);
        DisplayImageOptions options = getOptions(errorid);
        imageLoader.displayImage(url,
                new NonViewAware(imageSize, ViewScaleType.CROP), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        if (callback != null) {
                            callback.onBitmapLoaded(0, loadedImage, imageUri);
                        }
                    }
                });
        return null;
    }

    @Override
    public void pullForImageView(String url, ImageView mv) {
        this.prepareRequest(url, mv.getContext());

        imageLoader.displayImage(url, mv);
    }

    @Override
    public void pullForImageView(String url, ImageView mv, DisplayCallback displayCallback) {
        this.prepareRequest(url, mv.getContext());
        // Null options mean the configured defaults; the final null is the progress listener.
        imageLoader.displayImage(url, mv, null, createLoadingListener(displayCallback), null);
    }

    @Override
    public void pullForImageView(String url, int mid, ImageView mv) {
        this.prepareRequest(url, mv.getContext());
        pullForImageView(url, mid, 0, 0, 0, mv);
    }

    @Override
    public void pullForImageView(String url, int mid, int wid, int hgh,
                                 int density, ImageView mv) {
        // -1 as orientationDensity gives DensityBitmapProcessor every flag bit, as its default
        // does.
        pullForImageView(url, mid, wid, hgh, density, -1, mv);
    }

    @Override
    public void pullForImageView(String url, Drawable mid, ImageView mv) {
        // Goes through PulloverImageHelper, which calls back into the Drawable overload below with
        // a null callback.
        PulloverImageHelper.pullDrawableInto(this, url, mid, mv);
    }

    @Override
    public void pullForImageView(String url, Drawable mid, ImageView mv, DisplayCallback displayCallback) {

        this.prepareRequest(url, mv.getContext());

        // A Drawable placeholder can't be keyed by id in optionsCache, so fresh options are built
        // on every call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(defaultOptions).showImageOnLoading(mid).showImageForEmptyUri(mid).showImageOnFail(mid)
                .build();
        imageLoader.displayImage(url, mv, options,
                createLoadingListener(displayCallback));
    }

    @Override
    public void pullForImageView(String url, int mid, final int wid, final int hgh,
                                 int density, int orientationDensity, ImageView mv) {

        this.prepareRequest(url, mv.getContext());
        DisplayImageOptions options;
        // Any zero among wid, hgh and density skips the processor and uses the per-id placeholder
        // options; otherwise new options with a DensityBitmapProcessor are built on each call.
        // Negative values still take the processor path, where the processor's own checks then
        // skip scaling or density.
        if (wid == 0 || hgh == 0 || density == 0) {
            options = getOptions(mid);
        } else {
            DensityBitmapProcessor processor = new DensityBitmapProcessor(wid, hgh, density, orientationDensity);
            options = new DisplayImageOptions.Builder()
                    .cloneFrom(defaultOptions).preProcessor(processor)
                    .showImageOnLoading(mid).showImageForEmptyUri(mid)
                    .showImageOnFail(mid).build();
        }
        imageLoader.displayImage(url, mv, options);
    }

    /**
     * 对固定的View进行背景图片的拉去、配置等处理
     *
     * @param url         图片的地址
     * @param mid
     * @param maxWidth    bitmap的最大宽度，超过会被缩放
     * @param maxHeight
     * @param preDensity
     * @param mv
     */
    @Override
    public void pullForViewBg(String url, int mid, final int maxWidth, final int maxHeight,
                              int preDensity, View mv) {
        this.prepareRequest(url, mv.getContext());
        DisplayImageOptions options = null;
        // The same rule as in pullForImageView: a zero limit or density uses getOptions(mid); this
        // processor keeps the default flags of -1.
        if (maxWidth == 0 || maxHeight == 0 || preDensity == 0) {
            options = getOptions(mid);
        } else {
            DensityBitmapProcessor processor = new DensityBitmapProcessor(maxWidth, maxHeight, preDensity);
            options = new DisplayImageOptions.Builder()
                    .cloneFrom(defaultOptions).preProcessor(processor)
                    .showImageOnLoading(mid).showImageForEmptyUri(mid)
                    .showImageOnFail(mid).build();
        }

        // ViewBackgroundAware writes the loaded bitmap, and the placeholders, into the view's
        // background instead of an image.
        imageLoader.displayImage(url, new ViewBackgroundAware(mv), options);
    }

    @Override
    public Future<Drawable> pullDrawable(Context context,
                                         String url, int errorid, final int wid, final int hgh, int density,
                                         final DrawableCallback callback) {

        this.prepareRequest(url, context);
        ImageSize imageSize = new ImageSize(wid, hgh);
        // The processor is always attached, even with zero sizes, in which case it only applies
        // the density; this overload never uses the per-id options cache.
        DensityBitmapProcessor processor = new DensityBitmapProcessor(wid, hgh, density);
        DisplayImageOptions options =
                new DisplayImageOptions.Builder()
                        .cloneFrom(defaultOptions).preProcessor(processor)
                        .showImageOnLoading(errorid).showImageForEmptyUri(errorid)
                        .showImageOnFail(errorid)
                        .build();
        imageLoader.displayImage(url,
                new NonViewAware(imageSize, ViewScaleType.CROP), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        if (callback != null) {
                            callback.onBitmapLoaded(0, loadedImage, imageUri);
                        }

                    }
                });
        return null;
    }

    /**
     * 构建图片加载失败、加载中、正常返回的图片时的选项
     */
    private final DisplayImageOptions defaultOptions;

    // 请求前的预处理，目前不做处理
    private void prepareRequest(String url, Context context) {
    }

    /**
     * Lets the loader use any View as a target by writing bitmaps and drawables into its
     * background through SystemUtil.setBackground; a bitmap is wrapped with the view's resources,
     * so the drawable takes their display density.
     */
    private static class ViewBackgroundAware extends ViewAware {

        public ViewBackgroundAware(View imageView) {
            super(imageView);
        }

        @Override
        protected void setImageBitmapInto(Bitmap bitmap, View view) {
            SystemUtil.setBackground(view, new BitmapDrawable(view.getResources(), bitmap));
        }

        @Override
        protected void setImageDrawableInto(Drawable drawable, View view) {
            SystemUtil.setBackground(view, drawable);
        }
    }

    /**
     * Every call goes straight to the delegate, except put, which calls cacheBitmap first.
     */
    private class MemoryCacheWrapper implements MemoryCache {

        MemoryCache delegate;

        public MemoryCacheWrapper(MemoryCache delegate) {
            this.delegate = delegate;
        }

        @Override
        public Collection<String> keys() {
            return delegate.keys();
        }

        @Override
        public Bitmap get(String key) {
            return delegate.get(key);
        }

        @Override
        public void clear() {
            delegate.clear();
        }

        @Override
        public boolean put(String key, Bitmap value) {
            // cacheBitmap sees every entry before the delegate stores it, and the delegate's
            // result is returned unchanged.
            cacheBitmap(key, value);
            return delegate.put(key, value);
        }

        @Override
        public Bitmap remove(String key) {
            return delegate.remove(key);
        }
    }

    @Override
    public File getFile(String url) {
        if (url == null)
            return null;

        // The key is the url exactly as passed to the loader; a null or deleted file gives null.
        File cacheFile = imageLoader.getDiskCache().get(url);
        if (cacheFile != null && cacheFile.exists()) {
            return cacheFile;
        }
        return null;
    }

    @Override
    public Bitmap getFromMemory(String url) {
        if (url == null)
            return null;

        MemoryCache memoryCache = imageLoader.getMemoryCache();
        // Returns the bitmap of the first matching key that is still present, in the order keys()
        // yields them; an evicted entry is skipped rather than ending the search.
        for (String cacheKey : memoryCache.keys()) {
            // cacheKey以图片地址开头，需要和图片的地址相比较
            if (cacheKey != null && cacheKey.startsWith(url)) {
                Bitmap bitmap = memoryCache.get(cacheKey);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }
}
