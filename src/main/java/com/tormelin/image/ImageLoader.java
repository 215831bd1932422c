/*
 * Loads bitmaps for views on a fixed pool of three threads and keeps them in an in-memory LRU
 * cache sized at 20% of the maximum heap. load tags the view with the key, serves cache hits at
 * once, and starts at most one load per key. Later requests for the same key wait in a per-key
 * TaskStack held in pendingLoads. After a load, the task delivers its own result and then hands
 * the cached bitmap to every waiter through the handler. A result is only applied if the view's
 * tag still equals the key, which drops results for views rebound to other keys. viewTasks lets a
 * new request cancel the older task still bound to the same view.
 */
package com.tormelin.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.EmptyStackException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ImageLoader {

	/**
	 * The handler is bound to the looper of the thread that first initialises this class, and
	 * every result is applied on that thread.
	 */
	static Handler mainHandler = new Handler(); 
	private static final float CACHE_RATIO = 0.2f;
	private static final int THREAD_COUNT = 3;
	/**
	 * This shared empty stack marks a key whose load is running with no waiters yet. It is
	 * replaced by a real stack before any waiter is added.
	 */
	private static final TaskStack<ImageTask> placeholderTask = new TaskStack<ImageTask>(0);
	/**
	 * Maps a view to the task loading into it, so that binding the view to another key can cancel
	 * the old task.
	 */
	private static ConcurrentHashMap<View, SoftReference<ImageTask>> viewTasks = new ConcurrentHashMap<View, SoftReference<ImageTask>>();

	/**
	 * The queue is kept so that clearAll and cancelTask can drop tasks that are submitted but not
	 * yet started.
	 */
	private static final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Three core and three maximum threads with an unbounded queue: extra tasks queue up rather
	 * than being rejected.
	 */
	private static ExecutorService executor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT,
			0L, TimeUnit.MILLISECONDS, taskQueue) {
		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
		}

		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			super.beforeExecute(t, r);
		}
	};

	/**
	 * Maps a key with a running load to the tasks waiting for the same key.
	 */
	private static ConcurrentHashMap<String, TaskStack<ImageTask>> pendingLoads = new ConcurrentHashMap<String, TaskStack<ImageTask>>();

	/**
	 * Tasks already running still finish and cache their bitmap, but their waiters are lost
	 * because the pending stacks are cleared.
	 */
	public static final void clearAll() {
		int tasks = taskQueue.size();
		Log.i("hello","清除队列中等在等待加载的  " + tasks+" 个任务 . ");
		viewTasks.clear();
		pendingLoads.clear();
		taskQueue.clear();
		memoryCache.evictAll();
	}

	public static final <V extends View, U> void load(ImageTask<V, U> task) {
		// The key tag set here is the check deliverBitmap later uses to drop stale results.
		task.view.setTag(task.key);
		task.onPreLoad(task.view, task.key);
		
		Bitmap b = getCachedBitmap(task.key);
		// A recycled bitmap in the cache clears everything, and the code then falls through to
		// reload because the recycled bitmap is not used.
		if (b != null && b.isRecycled()) {
			clearAll();
		}
		//缓存中有图片
		if (b != null && !b.isRecycled()) {
			
			// On a cache hit the callback runs synchronously on the caller's thread, not through
			// the handler.
			task.onBitmapLoaded(task.view, task.key, b);
			return;
		}

		//  --------->> view中有task任务 and 正在加载中  ,  停止老任务、执行新任务.
		SoftReference<ImageTask> vt = viewTasks.get(task.view);
		// An older task on this view is cancelled only when no load for the new key is running.
		// Execution then falls through to start the new load.
		if (vt != null && vt.get() != null && !pendingLoads.containsKey(task.key)) {
			vt.get().cancelled = true;
			viewTasks.remove(task.view);

		} 
		//  --------->> 该图片已有加载任务
		else if (pendingLoads.containsKey(task.key)) {
			TaskStack<ImageTask> waitingTasks = pendingLoads.get(task.key);
			// Vector hashes by content, so this matches the placeholder and also any empty stack.
			// In either case a fresh stack replaces the entry, so the shared placeholder never
			// holds tasks.
			if (waitingTasks.hashCode() == placeholderTask.hashCode()) {
				TaskStack<ImageTask> taskss = new TaskStack<ImageTask>();
				pendingLoads.put(task.key, taskss);
				taskss.addTask(task);
			} else {
				waitingTasks.addTask(task);
			}
			return;
		} 
		
		// The key is marked as loading before submitting, so any request arriving meanwhile waits
		// instead of starting a second load.
		pendingLoads.put(task.key, placeholderTask);
		viewTasks.put(task.view, new SoftReference<ImageTask>(task));
		executor.execute(task);
	}
	
	private static LruCache<String, Bitmap> memoryCache;

	/**
	 * Returns null on a miss, and memoryCache is set up by the static block below.
	 */
	public static final Bitmap getCachedBitmap(String k) {
		return memoryCache.get(k);
	}

	/**
	 * Delivery takes two handler hops: this post pops the waiters, and deliverBitmap posts again
	 * per task. Waiters get whatever is cached at that moment, which is null if the load failed,
	 * since null is never cached.
	 */
	protected static final void dispatchBitmap(final String key) {
		final TaskStack<ImageTask> stack = removePending(key);
		if (stack != null && !stack.isEmpty()) {
			
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Waiters are popped from the end, so the most recent request is served first.
					while (!stack.hasNoTasks()) {
						ImageTask t = stack.pop();
						t.deliverBitmap(getCachedBitmap(key));
					}
				}
			});
		}
	}
	
	public static final void putBitmap(String key, Bitmap value) {
		memoryCache.put(key, value);
	}

	protected static final TaskStack<ImageTask> removePending(String key) {
		return pendingLoads.remove(key);
	}
	
	
	
	/**
	 * The running load for this key is abandoned, and its remaining waiters are re-issued through
	 * load. For waiters [A, B], B is popped and starts a new load under the placeholder, then A
	 * finds that key pending and waits on a new stack.
	 */
	protected static final void cancelTask(ImageTask task) {
		if (task == null) {
			return;
		}

		taskQueue.remove(task);
		TaskStack<ImageTask> stack = removePending(task.key);
		
		if (stack != null && !stack.isEmpty()) {
			stack.remove(task);
			while (!stack.hasNoTasks()) {
				ImageTask t = stack.pop();
				load(t);
			}
		}
	}

	/**
	 * loadBitmap runs on a pool thread, while onBitmapLoaded and onProgress run on the handler's
	 * thread.
	 */
	public static abstract class ImageTask<V extends View, U> implements Runnable {
		V view;
		String key;

		/**
		 * volatile because load sets it on the caller's thread while run reads it on a pool
		 * thread.
		 */
		private volatile boolean cancelled;
		
		public ImageTask(String key, V view) {
			this.key = key;
			this.view = view;
		}

		protected void onPreLoad(V v ,String k) {
			
		}

        protected void onProgress(V v ,String k, U... values) {
            
        }
        
		protected abstract Bitmap loadBitmap(V v, String k);
		
		protected abstract void onBitmapLoaded(V v, String k, Bitmap b);
		
		private final void deliverBitmap(final Bitmap bitmap) {
			
			// The tag is checked before posting and again when the post runs, because the view may
			// be rebound to another key in between.
			if (view.getTag().equals(key)) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (view.getTag().equals(key)) {
							onBitmapLoaded(view, key, bitmap);
						}
					}
				});
			}
		}
		
		/**
		 * Meant to be called from loadBitmap on a pool thread; the values reach onProgress on the
		 * handler's thread.
		 */
		protected void publishProgress(final U... values) {
		    mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgress(view, key, values);
                }
            });
		}
		
		public final void cancel() {
			ImageLoader.cancelTask(this);
		}

		@Override
		public void run() {
			// A cancelled task only removes the pending entry, so tasks waiting on its key get no
			// delivery.
			if (!cancelled) {
				try {
					// The cache is checked again because another load may have filled it after
					// this task was queued.
					Bitmap bitmap = getCachedBitmap(key);
					if (bitmap == null) {
						bitmap = loadBitmap(this.view, this.key);
						if (bitmap != null) {
							putBitmap(key, bitmap);
						}
					} 
					deliverBitmap(bitmap);
				} catch (Exception localException) {
					localException.printStackTrace();
					// A failed load still delivers, with a null bitmap, so onBitmapLoaded must
					// accept null.
					deliverBitmap(null);
				} 
				// The waiters are served after this task's own delivery, whether or not the load
				// succeeded.
				dispatchBitmap(key);
			} else {
                removePending(this.key);
			}
			SoftReference<ImageTask> ref = viewTasks.get(view);
			// The entry is removed only if it still points to this task. The two-argument remove
			// also leaves alone an entry that a newer task has replaced.
			if (ref != null && ref.get() == this) {
				viewTasks.remove(view, ref);
			}
		}

	}
	
	static {
		// maxMemory is in bytes, so with a 256 MB heap the cache holds about 53,687,091 bytes,
		// roughly 51 MB of bitmap data.
		int memClass = (int) Runtime.getRuntime().maxMemory();
		Log.i("hello", memClass/1024/1024 + " M");
		memoryCache = new LruCache<String, Bitmap>((int)(memClass*CACHE_RATIO)) {
					protected int sizeOf(String key, Bitmap bitmap) {
						// Each entry is weighed by its pixel bytes, matching the byte-based limit
						// above.
						return bitmap.getRowBytes() * bitmap.getHeight();
					}

                    @Override
                    protected void entryRemoved(boolean evicted, String key,
                            Bitmap oldValue, Bitmap newValue) {

                        // evicted is false when an entry is replaced by a put with the same key or
                        // removed directly; only that case is logged.
                        if (!evicted) {
                            Log.i("hello", "有重复图片添加   " + key);
                        }
                    }
			
		
		
		};
		
	}
	
	
	/**
	 * A Vector used as a stack: addTask pushes at the end, and peek and pop work on the end. The
	 * synchronized methods of Vector and this class guard it across threads.
	 */
	public static class TaskStack<E> extends Vector<E> {

		
		private static final long serialVersionUID = 1224463164541339165L;
        private final static int INITIAL_CAPACITY = 5 ;

        public TaskStack() {
            super(INITIAL_CAPACITY);
        }
        
        public TaskStack(int capacity) {
            super(capacity);
        }
        
        public boolean hasNoTasks() {
            return isEmpty();
        }

        public E addTask(E item) {
        	addElement(item);

            return item;
        }
        
        /**
         * Returns a 1-based distance from the top, or -1 if absent. In [A, B, C], C gives 1 and A
         * gives 3.
         */
        public synchronized int positionFromTop(Object o) {
            final Object[] es = elementData;
            int len = elementCount;
            if (o != null) {
                for (int i = len - 1; i >= 0; i--)
                    if (o.equals(es[i])) {
                        return len - i;
                    }
            } else {
                for (int i = len - 1; i >= 0; i--) {
                    if (es[i] == null) {
                        return len - i;
                    }
                }
            }
            return -1;
        }
        
        public synchronized E peek() {
            try {
            // On an empty stack the index is -1, and the ArrayIndexOutOfBoundsException is turned
            // into EmptyStackException.
            return  (E) elementData[elementCount - 1];
            } catch (IndexOutOfBoundsException ioob) {
            	throw new EmptyStackException();
            }
        }
        
        public synchronized E pop() {
            int len = elementCount;
            if (len == 0) {
                throw new EmptyStackException();
            }
            len--;
            elementCount = len;
            final Object[] es = elementData;
            Object obj = es[len];
            // The slot is cleared so the popped task can be collected, and modCount is bumped so
            // open iterators fail fast.
            es[len] = null;
            modCount++;
            return (E) obj;
        }
        
    }
	
	
}
