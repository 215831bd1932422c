/*
 * Contract for fetching images by URL into Drawables, Bitmaps, ImageViews or view backgrounds.
 * Variants take target sizes, index ranges, default images or BitmapConfig settings. The contract
 * also covers file lookup, GIF display, memory and file cache control, and pausing or resuming
 * loads, including a pause tied to list scrolling. Results reach callers through the nested
 * callbacks: DrawableCallback for loaded images, DisplayCallback which adds error reporting, and
 * FileLoadCallback for file lookups.
 */
package com.tormelin.common.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tormelin.common.bitmaps.BitmapConfig;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.Future;

public interface IDrawablePullover {
	public static interface DrawableCallback {
		public void onDrawableLoaded(String url, Drawable drawable);

		public void onBitmapLoaded(int displayLen, Bitmap bitmap, String key);

	}

	public static interface DisplayCallback extends DrawableCallback {
		public void onError(String url, int code, String message);
	}

	/**
	 * Gives empty bodies for all three DisplayCallback methods, so a subclass overrides only the
	 * events it needs. The class is abstract even though it declares no abstract method.
	 */
	public static abstract class DisplayCallbackAdapter implements
			DisplayCallback {
		@Override
		public void onError(String url, int code, String message) {

		}

		@Override
		public void onDrawableLoaded(String url, Drawable drawable) {

		}

		@Override
		public void onBitmapLoaded(int displayLen, Bitmap bitmap, String key) {

		}

	}

	public void destroy();

	/**
	 * Each pullDrawable variant returns a Future, so the caller can wait for the Drawable or
	 * cancel the load.
	 */
	public Future<Drawable> pullDrawable(Context aContext, String url,
			int targetHeight, int rid, int drawableId, DrawableCallback aCallback);

	public Future<Drawable> pullDrawable(Context aContext, String url,
			int rid, BitmapConfig normalConfig,
			BitmapConfig progressConfig, DrawableCallback aCallback);

	public Future<Drawable> pullDrawable(Context aContext, String url,
			int targetWidth, int targetHeight, int startIndex, int defaultId,
			DrawableCallback aCallback);

	public Future<Drawable> pullDrawable(Context aContext, String url,
			DrawableCallback aCallback);

	public void pullForImageView(String url, Drawable defaultDrawable,
			ImageView aImageView);

	public void pullForImageView(String url, Drawable defaultDrawable,
			ImageView aImageView, DisplayCallback aCallback);

	public void pullForImageView(String url, int startIndex,
			ImageView aImageView);

	public void pullForImageView(String url, int targetWidth, int targetHeight,
			int startIndex, int endIndex, ImageView aImageView);

	public void pullForImageView(String url, int targetWidth, int targetHeight,
			int startIndex, int endIndex, int flag, ImageView aImageView);

	public void pullForImageView(String url, ImageView aImageView);

	void pullForImageView(String url, ImageView aImageView,
			DisplayCallback aCallback);

	void deleteCacheFile(String url);

	void pullForViewBg(String url, int targetWidth, int targetHeight,
			int startIndex, int endIndex, View autoRelease);

	public Bitmap getFromMemory(String key);

	/**
	 * The cache is keyed by int and holds soft references, so the garbage collector may clear
	 * entries under memory pressure.
	 */
	public void setImageCache(SparseArray<SoftReference<Drawable>> aCache);

	/**
	 * Returns the Bitmap directly rather than through a callback, so the caller blocks until it is
	 * available.
	 */
	public Bitmap pullDrawabeSync(Context aContext, String url);

	public File getFile(String aUrl);

	void clearCache(Context ctx);

	/**
	 * 暂停网络图片的加载
	 */
	void pause();

	/**
	 * 恢复网络图片的加载
	 */
	void resume();

	void releaseHolderCache();

	Bitmap pullDrawabeSync(Context aContext, String url, int targetWidth,
			int targetHeight);

	void clearMemoryCache();

	/**
	 * 列表在滚动状态下暂停图片的加载
	 */
	void pauseOnscroll(AbsListView view, AbsListView.OnScrollListener l);

	/**
	 * 释放图片资源
	 */
	void releaseResource();

	void finish();

	void cancelDisplayTask(ImageView displayView);

	void loadFile(String url, FileLoadCallback aCallback);

	void loadImage(String url, DisplayCallback aCallback);

	void displayGif(String url, ImageView imageView);

	void displayGif(String url, ImageView imageView, DisplayCallback aCallback);

	void displayGif(String url, int defaultId, ImageView imageView);

	void displayGif(String url, int defaultId, ImageView imageView,
			DisplayCallback aCallback);

	public void handleMessage(Message msg);
	
	/**
	 * Used by loadFile to report either the File resolved for a URL or that it is missing.
	 */
	public static interface FileLoadCallback {
		public void onFileLoaded(String url, File file);
		
		public void onFileMissing(String url);
	}

}
