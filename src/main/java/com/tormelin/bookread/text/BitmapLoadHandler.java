/*
 * Runs image downloads, book-list fetches and arbitrary tasks on a cached thread pool, and reports
 * each load back through a callback on the thread that created the handler. Each load posts a
 * prepare message first. If its task runs, the worker then posts one success or failure message,
 * and handleMessage turns these into prepare, onSuccess or onFailure calls. Bitmaps sit in a
 * weakly referenced cache keyed by url, and futures are tracked so release can cancel work,
 * recycle cached bitmaps and shut the pool down. Once released, later loads fail at once.
 */
package com.tormelin.bookread.text;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ImageSize;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Built only through create(). The no-argument Handler constructor binds to the calling thread's
 * Looper, so create() must run on a thread that has one, and every callback runs on that thread.
 */
public class BitmapLoadHandler extends Handler {

    /**
     * Release removes queued success and failure messages but not prepare ones.
     */
    private static final int MSG_PREPARE = 10000;
    private static final int MSG_SUCCESS = 10001;
    private static final int MSG_FAILURE = 10002;

    /**
     * Pairs a load's result with the callback that receives it, carried as Message.obj. The result
     * is null for prepare and failure.
     */
    private static class LoadMessage {
        public ProfileUpdateTask result;
        public LoadCallback callback;

        public LoadMessage(ProfileUpdateTask result, LoadCallback callback) {
            this.result = result;
            this.callback = callback;
        }
    }

    /**
     * Weak references to submitted futures, keyed by the hash code string of the url or runnable.
     * It is a plain HashMap that only the calling-side methods touch; worker tasks never read it.
     */
    private Map<String, Reference<Future<?>>> futures;
    /**
     * Concurrent because worker tasks read and fill it. Weak references let the collector reclaim
     * bitmaps, so a hit still has to be checked for null or recycled.
     */
    private Map<String, Reference<Bitmap>> bitmapCache;
    private ThreadPoolExecutor executor;

    private BitmapLoadHandler() {
        initialize();
    }

    private void initialize() {
        executor = (ThreadPoolExecutor) Executors
                .newCachedThreadPool();
        futures = new HashMap<String, Reference<Future<?>>>();
        bitmapCache = new ConcurrentHashMap<String, Reference<Bitmap>>();
    }

    public static BitmapLoadHandler create() {
        return new BitmapLoadHandler();
    }

    /**
     * Fields are nulled at the end, and that is how the loaders, execute and the success branch of
     * handleMessage detect the released state. Every block is null-guarded, so a second call does
     * nothing.
     */
    public void release() {
        // Queued results are dropped before the cached bitmaps are recycled below.
        removeMessages(MSG_SUCCESS);
        removeMessages(MSG_FAILURE);
        if (futures != null) {
            if (!futures.isEmpty()) {
                Reference<Future<?>> future;
                for (Entry<String, Reference<Future<?>>> mapEntry : futures
                        .entrySet()) {
                    future = mapEntry != null ? mapEntry.getValue() : null;
                    if (future != null) {
                        Future<?> ft = future.get();
                        if (ft != null && (!ft.isCancelled() || !ft.isDone())) {
                            // cancel(true) interrupts a task that is already running.
                            ft.cancel(true);
                        }
                    }
                }
                futures.clear();
            }
            futures = null;
        }
        if (bitmapCache != null) {
            if (!bitmapCache.isEmpty()) {
                for (Entry<String, Reference<Bitmap>> mapEntry : bitmapCache
                        .entrySet()) {
                    if (mapEntry == null) {
                        continue;
                    }
                    Reference<Bitmap> reference = mapEntry.getValue();
                    Bitmap bitmap = reference.get();
                    if (BitmapUtil.isNullOrRecycled(bitmap)) {
                        continue;
                    }
                    // Callers must stop drawing bitmaps received from this handler once release
                    // runs, since the cached ones are recycled here.
                    bitmap.recycle();
                }
                bitmapCache.clear();
            }
            bitmapCache = null;
        }
        if (executor != null) {
            if (!executor.isShutdown()) {
                // shutdown lets queued tasks finish but accepts no new ones. Nulling the field
                // sends later calls into their failure branches.
                executor.shutdown();
            }
            executor = null;
        }
    }

    /**
     * Returns null after release; otherwise returns the download task's future, whose outcome
     * arrives only through the callback.
     */
    public Future<?> loadBitmap(final String url, final ImageSize imageSize,
                                final LoadCallback callback) {
        Future<?> future = null;
        // Posted before submission, so prepare is queued ahead of the task's result message for
        // this call.
        sendMessage(obtainMessage(MSG_PREPARE, new LoadMessage(null, callback)));
        if (executor != null) {
            future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(url)) {
                        // Read once into a local because release can null the field while the task
                        // runs.
                        Map<String, Reference<Bitmap>> cache = bitmapCache;
                        if (cache != null
                                && cache.containsKey(url)) {
                            Reference<Bitmap> reference = cache.get(url);
                            Bitmap bitmap = (reference != null) ? reference
                                    .get() : null;
                            // A cleared weak entry or a recycled bitmap falls through to a fresh
                            // download.
                            if (!BitmapUtil.isNullOrRecycled(bitmap)) {
                                ProfileUpdateTask result = new ProfileUpdateTask();
                                // Status "0" is the same success marker that downloadBitmap and
                                // fetchBookList set.
                                result.setStatus("0");
                                result.setBitmap(bitmap);
                                sendMessage(obtainMessage(MSG_SUCCESS,
                                        new LoadMessage(result, callback)));
                                return;
                            }
                        }
                        ProfileUpdateTask result = BookSearchUtils
                                .downloadBitmap(url, imageSize);
                        if (result != null) {
                            boolean success = "0".equals(result.getStatus());
                            if (success) {
                                Object obj = result.getBitmap();
                                if (obj != null) {
                                    if (obj instanceof Bitmap) {
                                        // Only a decoded Bitmap is cached. A "0" status with no
                                        // bitmap is still reported as success, carrying a null
                                        // bitmap.
                                        if (cache != null) {
                                            cache
                                                    .put(url,
                                                            new WeakReference<Bitmap>(
                                                                    (Bitmap) obj));
                                        }
                                    }
                                }
                                sendMessage(obtainMessage(MSG_SUCCESS,
                                        new LoadMessage(result, callback)));
                                return;
                            } else {
                                sendMessage(obtainMessage(MSG_FAILURE,
                                        new LoadMessage(null, callback)));
                            }
                        } else {
                            sendMessage(obtainMessage(MSG_FAILURE,
                                    new LoadMessage(null, callback)));
                        }
                    } else {
                        sendMessage(obtainMessage(MSG_FAILURE, new LoadMessage(
                                null, callback)));
                    }
                }
            });
            if (futures != null) {
                // Keyed by the url's hash code, so a second load of the same url replaces the
                // earlier entry.
                futures.put(String.valueOf(url.hashCode()),
                        new WeakReference<Future<?>>(future));
            }
        } else {
            sendMessage(obtainMessage(MSG_FAILURE, new LoadMessage(null,
                    callback)));
        }
        return future;
    }

    /**
     * Same prepare, submit and report flow as loadBitmap but with no cache. On success the parsed
     * list travels inside the result.
     */
    public Future<?> loadBookList(final String url, final LoadCallback callback) {
        Future<?> future = null;
        sendMessage(obtainMessage(MSG_PREPARE, new LoadMessage(null, callback)));
        if (executor != null) {
            future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    ProfileUpdateTask result = BookSearchUtils
                            .fetchBookList(url);
                    if (result != null) {
                        boolean success = "0".equals(result.getStatus());
                        if (success) {
                            sendMessage(obtainMessage(MSG_SUCCESS,
                                    new LoadMessage(result, callback)));
                        } else {
                            sendMessage(obtainMessage(MSG_FAILURE,
                                    new LoadMessage(null, callback)));
                        }
                    } else {
                        sendMessage(obtainMessage(MSG_FAILURE, new LoadMessage(
                                null, callback)));
                    }
                }
            });
            if (futures != null) {
                futures.put(String.valueOf(url.hashCode()),
                        new WeakReference<Future<?>>(future));
            }
        } else {
            sendMessage(obtainMessage(MSG_FAILURE, new LoadMessage(null,
                    callback)));
        }
        return future;
    }

    /**
     * 提交异步任务并记录其 Future
     */
    public Future<?> execute(final Runnable runnable) {
        // Unlike the loaders, this posts no messages, so the runnable has to report on its own.
        // Null is returned when the runnable is null or the handler has been released.
        Future<?> future = null;
        if (executor != null && runnable != null) {
            future = executor.submit(runnable);
            if (futures != null) {
                futures.put(String.valueOf(runnable.hashCode()),
                        new WeakReference<Future<?>>(future));
            }
        }
        return future;
    }

    /**
     * Each branch ignores a message whose obj is not a LoadMessage or whose callback is null.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PREPARE: {
                Object obj = msg.obj;
                if (obj != null) {
                    if (obj instanceof LoadMessage) {
                        LoadMessage data = (LoadMessage) obj;
                        LoadCallback callback = data != null ? data.callback
                                : null;
                        if (callback != null) {
                            callback.prepare();
                        }
                    }
                }
                break;
            }
            case MSG_SUCCESS: {
                // A null cache means release has run, so late successes are dropped. Prepare and
                // failure messages are still delivered.
                if (bitmapCache == null) {
                    break;
                }
                Object obj = msg.obj;
                if (obj != null) {
                    if (obj instanceof LoadMessage) {
                        LoadMessage data = (LoadMessage) obj;
                        LoadCallback callback = data != null ? data.callback
                                : null;
                        if (callback != null) {
                            callback.onSuccess(data.result);
                        }
                    }
                }
                break;
            }
            case MSG_FAILURE: {
                Object obj = msg.obj;
                if (obj != null) {
                    if (obj instanceof LoadMessage) {
                        LoadMessage data = (LoadMessage) obj;
                        LoadCallback callback = data != null ? data.callback
                                : null;
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * For one load call, prepare is queued before that call's result, and at most one of onSuccess
     * or onFailure follows it.
     */
    public interface LoadCallback {

        void onSuccess(ProfileUpdateTask result);

        void prepare();

        void onFailure();
    }

}
