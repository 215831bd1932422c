/*
 * Keeps one shared reading session per source key and serves a book's chapter list in batches of
 * 100, alongside static helpers that launch the reader for local, online and downloaded files and
 * resolve cached chapter paths. getOrCreate reuses the singleton when the key matches, ignoring
 * case, and otherwise replaces it with a fresh session. loadPage maps a global chapter number to a
 * 1-based batch and an offset and, when that batch is not the loaded one, calls switchChapter to
 * fetch it into chapterCache. It then renumbers the cached items and hands them to a PageLoader.
 * prefetchChapters runs on a thread pool and loads the chapters after the current one, fetching
 * the next batch once it runs past the cached one. loadedIndex, loading, pageTotal and finished
 * are shared between these paths.
 */
package com.tormelin.zone.novelzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.ReaderIntentFactory;
import com.tormelin.bookread.text.TextPageCallback;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.browser.compressfile.ZipExtractor;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.ChapterDownloader;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.utilfile.file.FileUtil;
import com.tormelin.zone.ChapterCache;
import com.tormelin.zone.ResTypeParser;
import com.tormelin.zone.ZoneConstants;
import com.tormelin.zone.sessionmanage.SessionManager;

import pageload.PageLoader;
import pageload.PageResult;
import app.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class NovelZoneSession {

	/**
	 * The single live session; getOrCreate replaces it when the source key differs, and
	 * releaseInstance or resetInstance clears it.
	 */
	private static NovelZoneSession sInstance;
	public final static int STATE_NONE = 0;
	public final static int STATE_LOADING = 1;
	public final static int STATE_DONE = 2;

	private ChapterLoader loader;
	private FinishListener finishListener;
	private String bookName;
	private String bookId;

	private int chapterTotal;
	private int pageTotal;
	private boolean finished;
	private String sourceKey;
	/**
	 * Global chapter number last passed to loadPage, left unchanged when loadPage is called with
	 * islastest set.
	 */
	private int currentIndex;
	private String siteUrl;

	/**
	 * Guards switchChapter against a second fetch while one is running; loadChapters clears it
	 * when it finishes, even after a failure.
	 */
	private boolean loading = false;
	/**
	 * 1-based batch number currently held in chapterCache, or -1 after a failed fetch; loadPage
	 * refetches whenever the requested batch differs.
	 */
	private int loadedIndex;

	private ChapterCache chapterCache = new ChapterCache();

	private ChapterDownloader downloader = null;

	private NovelZoneSession(String key, String url, String bookId, String bookName, FinishListener finishListener) {
		this.sourceKey = key;
		this.siteUrl = url;
		this.bookId = bookId;
		this.bookName = bookName;
		this.finishListener = finishListener;
		loader = new ChapterLoader();
	}

	public interface FinishListener {
		void onFinish();
	}
	
	/**
	 * Any exception from the purchase lookup is logged and turned into null, which
	 * isChapterUnlocked treats as no purchases.
	 */
	private Set<String> getPaidKeys() {

		try {
			return PurchaseHelper.getPurchasedChapters(null, sourceKey, ResTypeParser.resTypeOf(siteUrl), false);
		} catch (Exception e) {
			LogUtil.d(e);
		}
		return null;
	}

	/**
	 * A .txt path opens the reader with any saved position, and a .zip path goes through
	 * ZipExtractor and starts for a result; any other extension launches nothing.
	 */
	public static void openLocalBook(Activity context, String path) {
		Bundle bundle = new Bundle();
		if (path.endsWith(".txt")) {// TXT格式
			ReaderIntentFactory.ReaderLaunchBuilder builder = new ReaderIntentFactory.ReaderLaunchBuilder(context);

			bundle.putString("absolutePath", path);
			// Columns 2 and 3 of the first history row hold the saved location and section offset;
			// when a row exists the builder is marked as coming from history.
			Cursor cursor = DatabaseManager.getHistoryDb().queryHistory(path);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				long l = cursor.getLong(2);
				int sectOffset = cursor.getInt(3);
				bundle.putLong("location", l);
				bundle.putInt("sectOffset", sectOffset);
				builder.setFromHistory(true);

			}
			// The cursor is closed whether or not it had rows.
			if (cursor != null) {
				cursor.close();
			}
			bundle.putString("from", "online");
			Intent intent = builder.build();
			intent.putExtras(bundle);
			context.startActivity(intent);

		} else if (path.endsWith(".zip")) {
			Intent intent = null;
			try {
				// On IOException the method returns without starting anything.
				intent = ZipExtractor.createIntent(context, path, bundle, 0);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (intent != null) {
				context.startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Same flow as openLocalBook, but it also passes the chapter index, site and book ids and the
	 * caller's from value, and sets siteFlag to 1 and ro to true.
	 */
	public static void openBookAtChapter(Activity context, String path, int chapterIndex, String siteID, String bookID, String from) {

		Bundle bundle = new Bundle();
		if (path.endsWith(".txt")) {// TXT格式
			ReaderIntentFactory.ReaderLaunchBuilder builder = new ReaderIntentFactory.ReaderLaunchBuilder(context);

			bundle.putString("absolutePath", path);
			Cursor cursor = DatabaseManager.getHistoryDb().queryHistory(path);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				long l = cursor.getLong(2);
				int sectOffset = cursor.getInt(3);
				bundle.putLong("location", l);
				bundle.putInt("sectOffset", sectOffset);
				builder.setFromHistory(true);

			}
			if (cursor != null) {
				cursor.close();
			}
			bundle.putString("from", from);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("siteID", siteID);
			bundle.putString("bookID", bookID);
			Intent intent = builder.build();
			intent.putExtra("siteFlag", 1);
			intent.putExtra("ro", true);
			intent.putExtras(bundle);

			context.startActivity(intent);
		} else if (path.endsWith(".zip")) {
			Intent intent = null;
			try {
				intent = ZipExtractor.createIntent(context, path, bundle, 0);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (intent != null) {
				context.startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Skips the history lookup and does nothing for a null or empty path. The intent is built
	 * before the bundle is filled, so the extras are attached afterwards by putExtras.
	 */
	public static void openOnlineBook(Activity context, String path, int chapterIndex, String siteID, String bookID, String from, String primevalUrl, String returnMsg, boolean isOffical, int playbookType, int jumpState, boolean isSwitch) {
		Bundle bundle = new Bundle();
		Intent intent = null;
		if (!TextUtils.isEmpty(path) && path.endsWith(".txt")) {// TXT格式

			ReaderIntentFactory.ReaderLaunchBuilder builder = new ReaderIntentFactory.ReaderLaunchBuilder(context);
			intent = builder.build();
			bundle.putString("absolutePath", path);
			bundle.putBoolean("key_auto_scroll", isOffical);
			bundle.putInt("key_auto_playbook", playbookType);
			bundle.putString("from", from);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("siteID", siteID);
			bundle.putString("bookID", bookID);
			bundle.putString("key_primeval_url", primevalUrl);
			bundle.putInt("key_jump_state", jumpState);
			intent.putExtra("siteFlag", 1);
			intent.putExtra("ro", true);
			intent.putExtra("returnMsg", returnMsg);
			intent.putExtras(bundle);
			// When the caller already is the reader, isSwitch jumps to the chapter inside the
			// current book, and otherwise the reader reopens with the new intent; in both cases no
			// new activity starts.
			if (context != null && context instanceof TextViewerActivity) {// 已在阅读器中，无需再启动阅读器
				if (isSwitch) {
					((TextViewerActivity)context).jumpToChapter(chapterIndex);
				} else {
					((TextViewerActivity) context).openWithIntent(null, intent);
				}
				return;
			}

			if (context != null) {
				context.startActivity(intent);
			}
		} else if (!TextUtils.isEmpty(path) && path.endsWith(".zip")) {

			try {
				intent = ZipExtractor.createIntent(context, path, bundle, 0);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (intent != null) {
				context.startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Also accepts .NDE files and shows a toast, without launching, when the path is empty.
	 */
	public static void openDownloadedBook(Activity context, String path, int chapterIndex, String siteID, String bookID,
			String from, String primevalUrl, boolean isOffical, int jumpState,int playbookType, boolean isSwitch) {
		if (TextUtils.isEmpty(path)) {
			ToastUtil.show("down path null error");
			return;
		}
		Bundle bundle = new Bundle();
		if (path.endsWith(".txt") || path.endsWith(".NDE")) {// TXT格式

			ReaderIntentFactory.ReaderLaunchBuilder builder = new ReaderIntentFactory.ReaderLaunchBuilder(context);
			Intent intent = builder.build();
			bundle.putString("absolutePath", path);
			bundle.putBoolean("key_auto_scroll", isOffical);
			bundle.putInt("key_auto_playbook", playbookType);
			bundle.putInt("key_jump_state", jumpState);
			bundle.putString("from", from);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("siteID", siteID);
			bundle.putString("bookID", bookID);
			bundle.putString("key_primeval_url", primevalUrl);
			
			intent.putExtra("siteFlag", 1);
			intent.putExtra("ro", true);
			intent.putExtras(bundle);
			// When AppUtil.isTextViewerActivity accepts the context for this playbook type, the
			// existing reader is reused as in openOnlineBook; otherwise a new activity is started.
			if(AppUtil.isTextViewerActivity(context, playbookType)) {
				if (isSwitch) {
					((TextViewerActivity) context).jumpToChapter(chapterIndex);
				} else {
					((TextViewerActivity)context).openWithIntent(null,intent);
				}
			}else {
			context.startActivity(intent);
			}
		} else if (path.endsWith(".zip")) {
			Intent intent = null;
			try {
				intent = ZipExtractor.createIntent(context, path, bundle, 0);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (intent != null) {
				context.startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * After this, getInstance returns null until getOrCreate builds a session again.
	 */
	public static void releaseInstance() {

		sInstance = null;
	}


	public static void resetInstance() {

		sInstance = null;
	}


	/**
	 * 文件修改时间超过有效期（秒）时视为过期
	 */
	public static boolean isFileExpired(File file) {
		if (file == null || !file.exists() || !file.isFile()) {
			return false;
		}

		// Age in seconds, compared with ApplicationInit.lastLaunchTime; a value of zero or less
		// there means no file counts as expired. For example, a file modified 7200 s ago with
		// lastLaunchTime 3600 is expired.
		long interval = (System.currentTimeMillis() - file.lastModified()) / 1000;

		if (ApplicationInit.lastLaunchTime > 0 && interval > ApplicationInit.lastLaunchTime) {
			return true;
		}
		return false;
	}

	/**
	 * Returns non-zip paths unchanged. For a zip, only the first entry is extracted next to the
	 * archive and renamed to bookZoneItemKey plus that entry's extension, so for example an entry
	 * a.txt with key k becomes k.txt. Any failure closes the extractor and is rethrown.
	 */
	public static String unzipChapterFile(String sessionKey, String zipPath, String bookZoneItemKey) throws Exception {
		String outputPath = zipPath;
		if (zipPath.endsWith(".zip")) {//如果是ZIP后缀文件，先解压出来返回
			String tempPath = StorageUtils.resolvePath(AppUtil.formatPath(zipPath), 0L)
					.getPath();
			ZipExtractor ze = null;
			try {
				ze = new ZipExtractor(tempPath);
				String filename = ze.getEntries().get(0);

				// An entry name without a dot makes substring throw, and that exception is caught
				// and rethrown below.
				String extension = filename.substring(filename.lastIndexOf("."));
				filename = bookZoneItemKey + extension;

				outputPath = tempPath.substring(0, tempPath.lastIndexOf("/")) + "/" + filename;
				// GIF entries keep the archive's own name with .zip swapped for .gif instead of
				// the key-based name.
				if (outputPath.endsWith(".gif")) {
					outputPath = tempPath.replace(".zip", ".gif");
				}
				outputPath = ze.extract(outputPath, true);
				ze.close();
			} catch (Exception ex) {
				LogUtil.d("deCompressZip error @@@@@@@@@");
				if (ze != null) {
					ze.close();
				}
				throw ex;
			}
		}

		return outputPath;
	}

	/**
	 * Walks up to ZoneConstants.getLimit() chapters after pageIndex on a pool thread. It stops
	 * early when the cache is empty, when SessionManager asks to skip preloading, or when the
	 * limit is zero or less.
	 */
	private void prefetchChapters(final Activity activity, final boolean reload, final int pageIndex, final IDrawablePullover pullover) {

		ThreadPools.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				if (chapterCache.isEmpty()) {
					return;
				}
				int currentPosition = pageIndex;
				final ChapterItem[] cs = chapterCache.getChapters();
				final int size = cs.length;
				// The batch after the loaded one; it stays the same for the whole loop.
				int newpage = loadedIndex + 1;
				int limit = ZoneConstants.getLimit();
				try {
					if (SessionManager.getInstance().skipPreload) {
						limit = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (limit <= 0) {
					return;
				}
				PageLoader pageLoader = new PageLoader(ResTypeParser.resTypeOf(siteUrl));
				for (int i = 0; i < limit; i++) {
					currentPosition += 1;
					// Past the last cached index, the next batch is fetched and numbered on its
					// own; a failed or null fetch ends prefetching.
					if (currentPosition > cs[cs.length - 1].getIndex()) {
						// 超出当前页，加载下一页章节
						ChapterItem[] preloadcs;
						try {
							preloadcs = loader.fetchChapters(sourceKey, bookName, bookId, newpage, 100);
						} catch (Exception e) {
							LogUtil.d(e);
							preloadcs = null;
						}
						if (preloadcs == null) {
							return;
						}
						for (int j = 0; j <= preloadcs.length - 1; j++) {
							preloadcs[j].setSourceKey(sourceKey);
							preloadcs[j].setBookName(bookName);
							preloadcs[j].setPageIndex(newpage);
							// Fetched chapters are numbered from their batch number, 100 per batch.
							preloadcs[j].setIndex(((newpage - 1) * 100 + j));
						}
						ChapterItem c = null;
						for (ChapterItem temp : preloadcs) {
							if (temp.getIndex() == currentPosition) {
								c = temp;
								break;
							}
						}
						if (c != null) {
							// Only free chapters, unlocked chapters, or steps that
							// ZoneConstants.isLocked(i) allows are loaded; paid locked chapters
							// are skipped and the loop moves on.
							if (!c.isCharge() || isChapterUnlocked(c) || ZoneConstants.isLocked(i)) {
								pageLoader.load(activity, loader, preloadcs, currentPosition, reload, 0, pullover);
							}
						}
						continue;
					}
					ChapterItem c = null;
					for (ChapterItem temp : cs) {
						if (temp.getIndex() == currentPosition) {
							c = temp;
							break;
						}
					}
					if (c != null) {
						if (!c.isCharge() || isChapterUnlocked(c) || ZoneConstants.isLocked(i)) {
							pageLoader.load(activity, loader, cs, currentPosition, reload, 0, pullover);
						}
					}
				}
			}
		});
	}

	/**
	 * A .zip path is checked as its .txt sibling, and that relative path is returned. For example,
	 * /download/b/c.zip returns /download/b/c.txt if that file exists and is fresh. An expired
	 * file is deleted and yields null, as does a missing one.
	 */
	public static synchronized String getValidCachePath(String sdPath) {
		String path;

		File file;
		if (sdPath.endsWith(".zip")) {
			String unzipChapterPath = sdPath.replace(".zip", ".txt");
			file = new File(StorageUtils.resolveFullPath(unzipChapterPath));
			path = unzipChapterPath;
		} else {
			file = new File(StorageUtils.resolveFullPath(sdPath));
			path = sdPath;
		}

		if (file.exists()) { // 如果不存在，也过滤。
			if (isFileExpired(file)) {
				file.delete();
				return null;
			}
			return path;
		}

		return null;
	}

	/**
	 * Always clears the loading flag, even when the fetch throws. loadedIndex moves only when the
	 * cache holds chapters afterwards; a throw empties the cache and resets it to -1. pageTotal and
	 * finished are read from the loader either way.
	 */
	private void loadChapters(int page, int pageCount) {

		try {
			if (finishListener != null) {
				// The listener is attached before the fetch so the cache can notify it when the
				// new chapters are set.
				chapterCache.setFinishListener(finishListener);
			}
			// Fetches batch page with 100 chapters per batch.
			chapterCache.setChapters(loader.fetchChapters(sourceKey, bookName, bookId, page, 100));
		} catch (Exception e) {
			LogUtil.d(e);
			chapterCache.setChapters(null);
			loadedIndex = -1;
		}

		if (chapterCache.getChapters() != null) {
			loadedIndex = page;
		}

		pageTotal = loader.getPageTotal();
		finished = loader.isFinished();

		loading = false;
	}

	/**
	 * Returns column 4 of the first stored row for the key, or -1 when there is no row or no
	 * cursor.
	 */
	public static int queryStoredIndex(Context context, String sourceKey) {
		int index = -1;
		Cursor contentCursor = DatabaseManager.getContentDb()
				.query(sourceKey, null);

		if (contentCursor != null && contentCursor.getCount() > 0) {
			contentCursor.moveToFirst();
			index = contentCursor.getInt(4);
			contentCursor.close();
			return index;
		}

		if (contentCursor != null) {
			contentCursor.close();
		}
		return index;
	}

	/**
	 * 返回章节的有效缓存路径，不存在或已过期时返回null
	 */
	public static synchronized String getCachedChapterPath(ChapterItem chapter) {
		String tempPath = null;
		if (chapter != null) {
            String tempName = chapter.getBookName();
            // The folder name comes from the chapter's file path, falling back to the book name
            // when that yields an empty name.
            String bookName = FileUtil.getFileName(chapter.getFilePath());
            StringBuilder builder = new StringBuilder("/download/").append(AppUtil.formatPath(!TextUtils.isEmpty(bookName) ? bookName : tempName));
			String chapterName = chapter.getChapterName();

			// GIF names are used as they are, while other names get the chapter's extension
			// appended; a .zip result is then looked up as .txt by getValidCachePath.
			if (!chapterName.endsWith(".gif")) {
				chapterName += chapter.getExtension();
			}
			tempPath = builder
					.append(File.separator)
					.append(chapterName).toString();
			tempPath = getValidCachePath(tempPath);
		}

		return tempPath;
	}

	public static NovelZoneSession getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
		return null;
	}

	public static NovelZoneSession obtainInstance(Context context) {
		return getInstance();
	}

	/**
	 * The key match ignores case. A reused session keeps its cached chapters, loadedIndex and book
	 * name, and only the listener, URL and book id are updated.
	 */
	public static NovelZoneSession getOrCreate(String key, String url, String bookId, String bookName, FinishListener finishListener) {

		if (sInstance != null && sInstance.getSourceKey() != null && sInstance.getSourceKey().equalsIgnoreCase(key)) {
			sInstance.finishListener = finishListener;
			sInstance.siteUrl = url;
			sInstance.bookId=bookId;
			return sInstance;
		} else {
			sInstance = new NovelZoneSession(key, url, bookId, bookName, finishListener);
			return sInstance;
		}
	}

	public int getChapterTotal() {
		return chapterTotal;
	}

	public String getBookId() {
		return bookId;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * A charged chapter priced zero or less is always unlocked. Otherwise the chapter needs its id
	 * or key in the purchased set, which is queried again on every call.
	 */
	public boolean isChapterUnlocked(ChapterItem chapter) {
		if (chapter.isCharge()) {
			if (chapter.getPrice() <= 0) {
				return true;
			}
		}
		boolean result = false;

		Set<String> paids = getPaidKeys();
		if (paids != null)
			if (paids.contains(chapter.getChapterId()) || paids.contains(chapter.getChapterKey())) {
				result = true;
			}

		return result;
	}

	/**
	 * start is a 0-based global chapter number: start 237 gives batch 3 and offset 37. Each cached
	 * item i is renumbered to start - position + i, which is 200 + i here, so item 37 becomes 237.
	 * Without reload it only renumbers and returns null. With reload it returns the PageLoader
	 * result, or null when the offset lies past the cached batch.
	 */
	public synchronized PageResult loadPage(Activity activity, int start, boolean islastest, int pullDownLoad,
			boolean reload, String url, boolean needPre, boolean isAutoBuy, boolean isAutoBuyRequest, boolean isCheck,
			IDrawablePullover iDrawablePullover, Handler h, TextPageCallback callback, int startNum) {

		if (!islastest) {
			currentIndex = start;
		}

		int index = start / 100 + 1;// 从1开始的
		int position = start % 100;

		if (index != loadedIndex) {
			// If a fetch is already running, switchChapter returns at once and the cache keeps the
			// batch it held.
			switchChapter(index, 1);
		}

		if (!reload) {

			if (chapterCache.getChapters() != null) {
				for (int i = 0; i <= chapterCache.getChapters().length - 1; i++) {
					chapterCache.getChapters()[i].setSourceKey(sourceKey);
					chapterCache.getChapters()[i].setBookName(bookName);
					chapterCache.getChapters()[i].setPageIndex(index);

					if (i <= position) {
						chapterCache.getChapters()[i].setIndex((start - (position - i)));
					} else {
						chapterCache.getChapters()[i].setIndex(i - position + (start));
					}

				}
			}

			return null;
		} else {

			if (!chapterCache.isEmpty()) {
				for (int i = 0; i <= chapterCache.getChapters().length - 1; i++) {
					chapterCache.getChapters()[i].setSourceKey(sourceKey);
					chapterCache.getChapters()[i].setBookName(bookName);
					chapterCache.getChapters()[i].setPageIndex(index);
					if (i <= position) {
						chapterCache.getChapters()[i].setIndex((start - (position - i)));
					} else {
						chapterCache.getChapters()[i].setIndex(i - position + (start));
					}
				}

				if (position > chapterCache.getChapters().length - 1) {
					return null;
				}

				PageLoader pageLoader = new PageLoader(ResTypeParser.resTypeOf(siteUrl));
				return pageLoader.load(activity, loader, chapterCache.getChapters(), start,
						needPre, startNum, iDrawablePullover);
			}
		}
		return null;

	}

	/**
	 * pageIndex is passed on as loadChapters' pageCount.
	 */
	public void switchChapter(int index, int pageIndex) {
		if (loading) {
			return;
		}
		loading = true;
		loadChapters(index, pageIndex);
	}

	/**
	 * Prefetches with reload set and no image pullover.
	 */
	public void preloadChapters(Activity activity, int currentIndex) {
		prefetchChapters(activity, true, currentIndex, null);
	}

	public void clearListener() {
		finishListener = null;
		chapterCache.setFinishListener(null);
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setLoadedIndex(int newLoadedIndex) {
		this.loadedIndex = newLoadedIndex;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}

	public void closeDownloader() {
		if (downloader != null) {
			downloader.cancel();
			downloader.release();
		}
	}

	/**
	 * The record is saved under the book name, with the source key as its id and position as the
	 * chapter index.
	 */
	public void saveBookRecord(int position) {
		Book book = new Book();
		book.setName(getBookName());
		try {
			book.setId(String.valueOf(getSourceKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		book.setPageTotal(pageTotal);
		book.setBookId(bookId);
		book.setChapterIndex(position);
		book.setSiteUrl(siteUrl);
		Book.saveRecord(bookName, book);
	}

	public ChapterItem[] getChapters() {
		return chapterCache.getChapters();
	}

	/**
	 * Matches the global index that loadPage or prefetchChapters assigned, so it finds nothing
	 * before the cache has been numbered.
	 */
	public ChapterItem findChapter(int pageIndex) {

		if (chapterCache.isEmpty()) {
			return null;
		}

		if (chapterCache.getChapters().length > 0) {
			for (ChapterItem cs : chapterCache.getChapters()) {
				if (cs.getIndex() == pageIndex) {
					return cs;
				}
			}
		}

		return null;
	}

	public String getSourceKey() {
		return sourceKey;
	}

	public String getBookName() {
		return bookName;
	}

	/**
	 * Prefers the title reported by the loader over the name given at creation.
	 */
	public String getDisplayName() {
		if (loader == null) {
			return bookName;
		}
		return loader.getBookName();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public int getLoadedIndex() {
		return loadedIndex;
	}

	public ChapterLoader getLoader() {
		return loader;
	}
}
