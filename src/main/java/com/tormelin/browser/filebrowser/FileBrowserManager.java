/*
 * Opens local book files in the matching reader screen, and builds the sorted, filtered file and
 * folder lists that a browser shows. openFile picks a path by the lowercase file extension. Text,
 * HTML, CHM and EPUB files go through ReaderIntentFactory with any saved reading position from
 * DatabaseManager. Archives open either at the saved chapter or in a chooser screen, and other
 * types start their own activities. The static helpers split a listing into folders and files,
 * sort them with a FileSortComparator, turn them into IconifiedFileItem or IconifiedItem rows and
 * merge them in the order set in AppSettings. The static fields currentFile, cachedSortMode and
 * cachedSortComparator are shared by every instance, so getPathSorter hands the same comparator to
 * all callers until the sort mode changes.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.ActionTimer;
import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.bookread.epub.EpubBook;
import com.tormelin.bookread.epub.EpubChapter;
import com.tormelin.bookread.epub.EpubNavigator;
import com.tormelin.bookread.epub.EpubUtil;
import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.text.ReaderIntentFactory;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.compressfile.CompressFileActivity;
import com.tormelin.browser.compressfile.CompressFileContents;
import com.tormelin.browser.compressfile.CompressFileReader;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.browser.iconifiedText.IconifiedItem;
import com.tormelin.browser.sort.DefaultSortComparator;
import com.tormelin.browser.sort.FileNameComparator;
import com.tormelin.browser.sort.FileSortComparator;
import com.tormelin.browser.sort.PathSortComparator;
import com.tormelin.browser.sort.SizeSortComparator;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.XmlUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mainutil.CompressFileOpener;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mainutil.tutil.ReadStatReporter;
import com.tormelin.setting.AppSettings;
import com.tormelin.utilfile.file.FileUtil;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zip.ZipJNIInterface;
import app.item.DownloadTaskRecord;
import app.item.ItemData;
import app.storage.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileBrowserManager
{
	/**
	 * Folder that isVisibleDirectory hides, built by putting the platform separator in front of a
	 * string resource; it is read once when the class loads, so ApplicationInit.appContext must
	 * already be set by then.
	 */
	private static final String FONT_DIR = File.separator + ApplicationInit.appContext.getString(R.string.path_font);

	public static final String EXTRA_FROM_EXTERNAL = "isFromExternal";
	
	public static final int MAX_ITEMS = 12;
	
	/** 文件夹和文件按系统默认排序 */
	public static final int SORT_DEFAULT = 0;
	
	/**文件夹和文件按文件名排序 */
	public static final int SORT_PATH = 1;
	
	/** 文件夹和文件按大小排序  */
	public static final int SORT_SIZE = 2;

	private static final String TAG = "e";
	
	/**
	 * Set to the file being opened at the start of openFile and reset to null when that call
	 * finishes or returns early for an archive without entries; a throwable that escapes openFile
	 * leaves it set.
	 */
	public static File currentFile = null;
	
	private Activity activity;
	
	private AppSettings settings;
	
	/**
	 * Mode that cachedSortComparator was built for; together they let getPathSorter return the
	 * same comparator until another mode is asked for. It starts at SORT_PATH with a null
	 * comparator, so the first call always builds one.
	 */
	private static int cachedSortMode = SORT_PATH;
	
	private static FileSortComparator<Object> cachedSortComparator = null;
	
	/**
	 * One filter per entry of the list_file string array; slot 0 stays null, which getFileFilter
	 * turns into no filtering.
	 */
	private FileFilter[] fileFilters;
	
	/**
	 * The flag is not stored; construction is the same as the one-argument form.
	 */
	private FileBrowserManager(Activity activity, boolean isBusinessInteger) {
		this(activity);
	}
	
	private FileBrowserManager(Activity activity) {
		this.activity = activity;
		settings = AppSettings.getInstance();
		
		// Each entry after the first is used as the argument of an ExtensionFileFilter; with a
		// one-entry array the table holds only the null slot.
		String[] array_file = this.activity.getResources().getStringArray(R.array.list_file);
		fileFilters = new FileFilter[array_file.length];
		//从1开始，下标0不设置过滤器
		for (int i = 1; i < array_file.length; i++) {
			fileFilters[i] = new ExtensionFileFilter(array_file[i]);
		}
	}
	
	/**
	 * Launches the reader for an EPUB and restores the saved position when a history record
	 * exists: cursor columns 2, 3, 15 and 9 become location, sectOffset, actualOffset and
	 * chapterIndex. The book is loaded synchronously to fetch the chapter before the reader
	 * starts. Any throwable, checked or not, leaves the method unchanged through sneakyThrow.
	 */
	private void openEpub(String path, String chapterName, boolean isBusinessValue, String shortcutcode)
	{
		try
		{
			ReaderIntentFactory.ReaderLaunchBuilder builder = new ReaderIntentFactory.ReaderLaunchBuilder(activity);
			
			Bundle args = new Bundle();
			// The dstat value comes from the shortcut code's query parameters, and
			// ReadStatReporter.DEFAULT_DSTAT is used instead when it is missing or empty.
			String dstat = AppUtil.extractQueryParam(shortcutcode, ReadStatReporter.KEY_DSTAT);
			args.putString("epub_dstat", 
					TextUtils.isEmpty(dstat) ? ReadStatReporter.DEFAULT_DSTAT : dstat);
			args.putString("from", "filebrowser");
			args.putString("absolutePath", path);
			
			Cursor c = null;
			try
			{
				// With a chapter name the record is looked up by file and chapter; without one, by
				// file alone. A lookup failure is only logged, so the reader still opens, just
				// without a saved position and without history recording.
				if (chapterName != null)
				{
					args.putString("chapterName", chapterName);
					try
					{
						c = DatabaseManager.getInstance().getHistoryCursorByChapter(path, chapterName);
						if (c.getCount() > 0)
						{
							c.moveToFirst();
							args.putLong("location", c.getLong(2));
							args.putInt("sectOffset", c.getInt(3));
							args.putInt("actualOffset", c.getInt(15));
							args.putInt("chapterIndex", c.getInt(9));
							builder.setRecordHistory(true);
						}
					}
					catch (Exception e)
					{
						LogUtil.logException(e);
					}
					finally
					{
						DatabaseManager.getInstance().closeCursor(c);
					}
				}
				else
				{
					try
					{
						c = DatabaseManager.getInstance().getHistoryCursorByFile(path);
						if (c != null && c.getCount() > 0)
						{
							c.moveToFirst();
							args.putLong("location", c.getLong(2));
							args.putInt("sectOffset", c.getInt(3));
							args.putInt("actualOffset", c.getInt(15));
							args.putInt("chapterIndex", c.getInt(9));
							builder.setRecordHistory(true);
						}
					}
					catch (Exception e)
					{
						LogUtil.logException(e);
					}
					finally
					{
						DatabaseManager.getInstance().closeCursor(c);
					}
				}
			}
			catch (Exception e)
			{
				LogUtil.logException(e);
			}
			
			// Without a saved record this falls back to chapter index 0.
			int chapterIndex = args.getInt("chapterIndex", 0);
			String epubFilePath = EpubUtil.getEpubFilePath(path);
			
			// A wait indicator is shown only when the path from EpubUtil.getEpubFilePath is null
			// or missing, and only if the activity is a BaseActivity; the finally below hides it
			// even when loading throws.
			boolean showWait = false;
			if(epubFilePath == null || !new File(epubFilePath).exists())
			{
				if(activity instanceof BaseActivity)
				{
					((BaseActivity) activity).showWaiting(false, 0);
					showWait = true;
				}
			}
			
			EpubBook book;
			EpubChapter chapter;
			try
			{
				book = EpubUtil.loadBook(path);
				chapter = book.getChapter(chapterIndex);
			}
			finally
			{
				if(showWait)
				{
					((BaseActivity) activity).hideWaiting();
				}
			}
			
			// Reached only when loadBook and getChapter returned normally; the book's metadata id
			// travels with the other extras.
			args.putString("bookID", book.getMetadata().getId());
			
			final Intent intent = builder.build();
			
			// A null chapter stops the launch and shows the EPUB parse-failure toast instead.
			if (chapter != null)
			{
				// The callback and the false branch attach the same extras to the same intent, so
				// the reader opens either from the callback or directly when openChapter returns
				// false.
				if(!EpubNavigator.openChapter(activity, book, chapterIndex, new EpubNavigator.Callback()
				{
					@Override
					public void run()
					{
						intent.putExtras(args);
						FileBrowserManager.this.activity.startActivity(intent);
					}
				}))
				{
					intent.putExtras(args);
					activity.startActivity(intent);
				}
			}
			else
			{
				ToastUtil.showToast(R.string.epub_parser_fail);
			}
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Launches the text reader for a plain-text or HTML file, passing fileList, the sorted sibling
	 * files of the same type from listSiblingFiles. The history lookup matches openEpub but sends
	 * no chapter index.
	 */
	private void openTextBook(String path, String chapterName, ArrayList<String> fileList, boolean isBusinessValue)
	{
		ReaderIntentFactory.ReaderLaunchBuilder builder = new ReaderIntentFactory.ReaderLaunchBuilder(activity);
		
		Bundle args = new Bundle();
		args.putString("from", "filebrowser");
		args.putString("absolutePath", path);
		args.putStringArrayList("fileList", fileList);
		
		Cursor c = null;
		try
		{
			if (chapterName != null)
			{
				args.putString("chapterName", chapterName);
				// In this branch a null cursor throws at getCount; the catch below logs it and the
				// reader still opens without a saved position.
				c = DatabaseManager.getInstance().getHistoryCursorByChapter(path, chapterName);
				if (c.getCount() > 0)
				{
					c.moveToFirst();
					args.putLong("location", c.getLong(2));
					args.putInt("sectOffset", c.getInt(3));
					args.putInt("actualOffset", c.getInt(15));
					builder.setRecordHistory(true);
				}
				IoUtil.closeQuietly(c);
			}
			else
			{
				c = DatabaseManager.getInstance().getHistoryCursorByFile(path);
				if (c != null && c.getCount() > 0)
				{
					c.moveToFirst();
					args.putLong("location", c.getLong(2));
					args.putInt("sectOffset", c.getInt(3));
					args.putInt("actualOffset", c.getInt(15));
					builder.setRecordHistory(true);
				}
				IoUtil.closeQuietly(c);
			}
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
		finally
		{
			// Closes the cursor when an exception skipped the closeQuietly calls above.
			if (c != null && !c.isClosed())
				c.close();
		}
		args.putString("from", "filebrowser");
		Intent intent = builder.build();
		intent.putExtras(args);
		activity.startActivity(intent);
	}
	
	/**
	 * 遍历collection，将需要显示的文件夹加入到folderItems中。
	 * @param collection 待遍历的集合
	 * @param folderItems 收集到的文件夹
	 * @param file 当前文件
	 * @param sortCollection 处理后是否清空collection
	 * @return 路径与file相同的文件夹名，没有则为null
	 */
	public static String collectDirectoryFileItems(ArrayList<File> collection, ArrayList<IconifiedFileItem> folderItems, File file, boolean sortCollection ) {
		// Matching compares whole absolute paths and ignores case. searchDirPath stays null when
		// file is null or missing, so then nothing matches. Example: file /sdcard/Books exists and
		// the collection holds that same folder, so the method returns "Books".
		String matchedName = null;
		
		// Only folders passing isVisibleDirectory become items, so internal folders and entries
		// that are not existing directories are dropped; collection order is kept.
		if (collection != null && !collection.isEmpty() && folderItems != null) {
			String searchDirPath = null;
			if ( file != null && file.exists())
				searchDirPath = file.getAbsolutePath().toLowerCase();
			
			String name = null;
			String absolutePath = null;
			
			for (File f : collection) {
				
				if (isVisibleDirectory(f)) { // 跳过不显示的文件夹
					name = f.getName();
					absolutePath = f.getAbsolutePath();
					
					folderItems.add(new IconifiedFileItem(name, absolutePath));
					
					if (!TextUtils.isEmpty(searchDirPath) && searchDirPath.toLowerCase().equals(f.getAbsolutePath().toLowerCase()))
						matchedName = name;
				}
			}
		}
		
		// Clearing happens even when folderItems is null or the walk was skipped, so the flag
		// always leaves an emptied collection.
		if ( sortCollection && collection != null)
		{
			collection.clear();
		}
		return matchedName;
	}
	
	/**
	 * Same walk as collectDirectoryFileItems, producing IconifiedItem rows; returns the name of
	 * the visible directory whose path equals file's path, ignoring case, or null.
	 */
	public static String collectDirectoryItems(ArrayList<File> collection, ArrayList<IconifiedItem> imageItems, File file, boolean sortCollection ) {
		String matchedName = null;
		
		if (collection != null && !collection.isEmpty() && imageItems != null) {
			String searchDirPath = null;
			if ( file != null && file.exists())
				searchDirPath = file.getAbsolutePath().toLowerCase();
			
			String name = null;
			String absolutePath = null;
			
			for (File f : collection) {
				
				if (isVisibleDirectory(f)) { // 跳过不显示的文件夹
					name = f.getName();
					absolutePath = f.getAbsolutePath();
					
					imageItems.add(new IconifiedItem(name, absolutePath));
					
					if (!TextUtils.isEmpty(searchDirPath) && searchDirPath.toLowerCase().equals(f.getAbsolutePath().toLowerCase()))
						matchedName = name;
				}
			}
		}
		
		if ( sortCollection && collection != null)
		{
			collection.clear();
		}
		
		return matchedName;
	}
	
	/**
	 * 遍历collection，将图书文件加入到fileItems中。
	 * @param collection 待遍历的集合
	 * @param fileItems 收集到的图书文件
	 * @param file 当前文件
	 * @param sortCollection 处理后是否清空collection
	 * @return 路径与file相同的文件名，没有则为null
	 */
	public static String collectBookFileItems(ArrayList<File> collection, ArrayList<IconifiedFileItem> fileItems, File file, boolean sortCollection ) {
		// The match check runs on every entry, unlike the directory walk. So a non-book file with
		// file's path still sets the returned name, though it adds no item. Example: collection
		// [a.txt, b.doc] with file b.doc gives items [a.txt] and returns "b.doc". isBookFile is
		// case-sensitive on the extension, so "A.TXT" is skipped.
		String matchedName = null;
		
		if (collection != null && !collection.isEmpty() && fileItems != null) {
			String searchDirPath = null;
			if ( file != null && file.exists())
				searchDirPath = file.getAbsolutePath().toLowerCase();
			
			String name = null;
			String absolutePath = null;
			
			for (File f : collection) {
				name = f.getName();
				absolutePath = f.getAbsolutePath();

				if (isBookFile(f))
					fileItems.add(new IconifiedFileItem(name, absolutePath));
				
				if (!TextUtils.isEmpty(searchDirPath) && searchDirPath.equals(f.getAbsolutePath().toLowerCase()))
					matchedName = name;
			}
		}

		if (sortCollection && collection != null)
			collection.clear();
		
		return matchedName;
	}
	
	/**
	 * 遍历collection，将图片文件加入到imageItems中。
	 * @param collection 待遍历的集合
	 * @param imageItems 收集到的图片文件
	 * @param file 当前文件
	 * @param sortCollection 处理后是否清空collection
	 * @return 路径与file相同的文件名，没有则为null
	 */
	public static String collectImageItems(ArrayList<File> collection, ArrayList<IconifiedItem> imageItems, File file, boolean sortCollection ) {
		// Same walk as collectBookFileItems with isImageFile as the test, so only lowercase png,
		// jpg and jpeg names become rows, while any entry with file's path still sets the returned
		// name.
		String matchedName = null;
		
		if (collection != null && !collection.isEmpty() && imageItems != null) {
			String searchDirPath = null;
			if ( file != null && file.exists())
				searchDirPath = file.getAbsolutePath().toLowerCase();
			
			String name = null;
			String absolutePath = null;
			
			for (File f : collection) {
				
				name = f.getName();
				absolutePath = f.getAbsolutePath();

				if (isImageFile(f))
					imageItems.add(new IconifiedItem(name, absolutePath));
				
				if (!TextUtils.isEmpty(searchDirPath) && searchDirPath.equals(f.getAbsolutePath().toLowerCase()))
					matchedName = name;
			}
		}

		if (sortCollection && collection != null)
			collection.clear();
		
		return matchedName;
	}
	
	/**
	 * 查找list中路径与title相同（忽略大小写）的位置
	 * @return 找到的下标，没有则为-1
	 */
	public static int indexOfFileItem(ArrayList<IconifiedFileItem> list, String title) {
		// Compares title with each item's path, not its shown name, ignoring case. The first match
		// wins, and a null title or a null or empty list gives -1. Example: paths [/a/x.txt,
		// /a/Y.txt] with title "/A/y.TXT" gives 1.
		if (list != null && list.size() > 0)
		{
			for (int i = 0, cnt = list.size(); i < cnt; ++i) {
				if (title != null && title.toLowerCase().equals(list.get(i).getPath().toLowerCase())) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 和indexOfFileItem方法作用一样，操作的是IconifiedItem列表
	 */
	public static int indexOfItem(ArrayList<IconifiedItem> list, String title) {
		// Same search over IconifiedItem paths, ignoring case; -1 when nothing matches or title is
		// null.
		if (list != null && list.size() > 0)
		{
			for (int i = 0, cnt = list.size(); i < cnt; ++i) {
				if (title != null && title.toLowerCase().equals(list.get(i).getPath().toLowerCase())) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 按设置的顺序将fileList和fromDirList合并到folderList中
	 *
	 * @param folderList
	 * @param fileList
	 * @param fromDirList
	 */
	public static void mergeFileItems(ArrayList<IconifiedFileItem> folderList, ArrayList<IconifiedFileItem> fileList, ArrayList<IconifiedFileItem> fromDirList) {
		// Appends to whatever folderList already holds; a null target does nothing and null or
		// empty parts are skipped.
		if (folderList == null)
			return;

		// A fileOrder of 1 puts files first; every other value, 0 included, puts folders first.
		int fileOrder = AppSettings.getInstance().getFileOrder();

		if (fileOrder == 1) { // 如果是文件在前，文件夹在后
			if (fileList != null && !fileList.isEmpty())
				folderList.addAll(fileList);

			if (fromDirList != null && !fromDirList.isEmpty())
				folderList.addAll(fromDirList);
		} else { // 文件夹在前，文件在后
			if (fromDirList != null && !fromDirList.isEmpty())
				folderList.addAll(fromDirList);
			
			if (fileList != null && !fileList.isEmpty()) 
				folderList.addAll(fileList);
		}
	}
	
	/**
	 * 和mergeFileItems方法作用一样，操作的是IconifiedItem列表
	 * @param folderList
	 * @param fileList
	 * @param dirList
	 */
	public static void mergeItems(ArrayList<IconifiedItem> folderList, ArrayList<IconifiedItem> fileList, ArrayList<IconifiedItem> dirList) {
		if (folderList == null)
			return;
		
		// Same ordering rule as mergeFileItems: 1 means files first, anything else folders first.
		int fileOrder = AppSettings.getInstance().getFileOrder();
		
		if (fileOrder == 1) { // 如果是文件在前，文件夹在后
			if (fileList != null && !fileList.isEmpty())
				folderList.addAll(fileList);

			if (dirList != null && !dirList.isEmpty())
				folderList.addAll(dirList);
		} else { // 文件夹在前，文件在后
			if (dirList != null && !dirList.isEmpty())
				folderList.addAll(dirList);

			if (fileList != null && !fileList.isEmpty())
				folderList.addAll(fileList);
		}
	}

	/**
	 *分别过滤文件夹和文件，并排序
	 * @param file 当前文件夹
	 * @param arrayFileList
	 * @param fileList
	 * @param dirList
	 */
	public static void sortDirectoryContents(File file, File[] arrayFileList, ArrayList<File> fileList, ArrayList<File> dirList) {
		// Does nothing for a null or empty listing, or when either output list is null; entries
		// that are neither directories nor files are dropped.
		if (arrayFileList != null && arrayFileList.length > 0) {
			if (fileList == null || dirList == null)
				return;

			for (File f : arrayFileList) {
				if (f.isDirectory()) {
					// Folders named exactly "legacy", case-sensitive, are left out of dirList in
					// every directory.
					if (!f.getName().equals("legacy"))
						dirList.add(f);
				} else if (f.isFile()) {
					fileList.add(f);
				}
			}
			
			FileSortComparator<Object> sorter = null;
			
			try {
				// A null file throws here; the catch logs it and both lists stay in listing order.
				String dirPath = file.getAbsolutePath();
				AppSettings settings = AppSettings.getInstance();
				
				int sortMode = settings.getSortType();
				// Outside the storage root getPathSorter forces the default mode whatever the
				// setting is; the comparator it returns is released in the finally.
				sorter = getPathSorter(dirPath, sortMode);
				
				Collections.sort(dirList, sorter);
				Collections.sort(fileList, sorter);
			} catch (Exception e) {
				LogUtil.logException(e);
			} finally {
				if (sorter != null)
					sorter.release();
			}
		}
	}
	
	/**
	 *分别过滤文件夹和文件，并排序
	 * @param arrayFileList
	 * @param fileList
	 * @param dirList
	 */
	public static void sortFileList(ArrayList<File> arrayFileList, ArrayList<File> fileList, ArrayList<File> dirList) {
		// Same split as sortDirectoryContents without the "legacy" exclusion. The comparator is
		// new from createSorter, built over the whole input list, so the shared cache is not
		// touched.
		if (arrayFileList != null && !arrayFileList.isEmpty()) {
			if (fileList == null || dirList == null)
				return;

			for (File f : arrayFileList) {
				if (f.isDirectory()) {
					dirList.add(f);
				} else if (f.isFile()) {
					fileList.add(f);
				}
			}
			
			FileSortComparator<Object> sorter = null;
			
			try {
				AppSettings settings = AppSettings.getInstance();
				int sortMode = settings.getSortType();
				sorter = createSorter(arrayFileList, sortMode);
				
				Collections.sort(dirList, sorter);
				Collections.sort(fileList, sorter);
			} catch (Exception e) {
				LogUtil.logException(e);
			} finally {
				if (sorter != null)
					sorter.release();
			}
		}
	}
	
	/**
	 * 判断文件夹是否需要显示，temp、字体、tmp、SettingScheme、smiley_image等内部文件夹不显示。
	 * @param file
	 */
	public static boolean isVisibleDirectory(final File file) {
		// Returns false for null, missing or non-directory files. The path from
		// StorageUtils.removePathPrefix is then tested by prefix, so "/temp" also hides
		// "/temporary". "/tmp" is hidden only as itself, case ignored, or with a following "/".
		// Example: "/tmpfiles" stays visible and "/TMP" is hidden.
		if (file == null || !file.exists() || !file.isDirectory())
			return false;
		
		String dirPath = StorageUtils.removePathPrefix(file.getAbsolutePath());

		return !dirPath.startsWith("/temp") && !dirPath.startsWith(FONT_DIR) && !dirPath.equalsIgnoreCase("/tmp")
				&& !dirPath.startsWith("/tmp/") && !dirPath.startsWith("/SettingScheme")
				&& !dirPath.startsWith("/smiley_image");
	}
	
	/** 判断名称是否以指定资源数组中的某个后缀结尾（忽略大小写） */
	public static boolean hasFileEnding(String name, int arrayId) {
		// Only the name is lowercased, so an array entry with capitals never matches; a null name
		// returns false. The array is read from resources on every call.
		if (name == null)
			return false;
		
		for (String ending : ApplicationInit.appContext.getResources().getStringArray(arrayId)) {
			if (name.toLowerCase().endsWith(ending))
				return true;
		}
		return false;
	}
	
	/**
	 * 获取静态工厂方法
	 */
	public static FileBrowserManager create(Activity activity) {
		return new FileBrowserManager(activity);
	}
	
	/**
	 * 获取静态工厂方法
	 */
	public static FileBrowserManager create(Activity activity, boolean isBusinessValue) {
		return new FileBrowserManager(activity, isBusinessValue);
	}

	/**
	 * Each call builds a new manager through create.
	 */
	public static FileBrowserManager getInstance(Activity activity) {
		return create(activity);
	}
	
	public static FileSortComparator<Object> getPathSorter(String dirPath, int sortMode) {
		// A dirPath outside the directory from StorageUtils.ensureStorageDir always uses
		// SORT_DEFAULT; a null dirPath throws.
		boolean isRoot = dirPath.startsWith(StorageUtils.ensureStorageDir());
		if (!isRoot)
			sortMode = SORT_DEFAULT;
		
		// The comparator is rebuilt only when the mode changes. A PathSortComparator made for one
		// directory is returned again for another directory with the same mode. Example: SORT_SIZE
		// twice reuses one SizeSortComparator, and a later SORT_PATH call replaces it.
		if (cachedSortMode != sortMode || cachedSortComparator == null) {
			
			switch (sortMode) {
			case SORT_SIZE:
				cachedSortComparator = new SizeSortComparator();
				break;
			case SORT_PATH:
				cachedSortComparator = new PathSortComparator(dirPath);
				break;
			default:
				cachedSortComparator = new DefaultSortComparator();
				break;
			}
			
			cachedSortMode = sortMode;
		}
		
		return cachedSortComparator;
	}
	
	/**
	 * Builds a new comparator on every call; any mode other than SORT_SIZE and SORT_PATH gets
	 * DefaultSortComparator.
	 */
	public static FileSortComparator<Object> createSorter(ArrayList<File> collection, int sortMode) {
		FileSortComparator<Object> sorter = null;

		switch (sortMode) {
		case SORT_SIZE:
			sorter = new SizeSortComparator();
			break;
		case SORT_PATH:
			sorter = new PathSortComparator(collection);
			break;
		default:
			sorter = new DefaultSortComparator();
		}
		
		return sorter;
	}
	
	/**
	 * Same choice as the list overload, with PathSortComparator built over the array.
	 */
	public static FileSortComparator<Object> createSorter(File[] collection, int sortMode) {
		FileSortComparator<Object> sorter = null;

		switch (sortMode) {
		case SORT_SIZE:
			sorter = new SizeSortComparator();
			break;
		case SORT_PATH:
			sorter = new PathSortComparator(collection);
			break;
		default:
			sorter = new DefaultSortComparator();
		}
		
		return sorter;
	}
	
	/**
	 * Requires an existing regular file; the extension test uses the name as given, so case
	 * matters.
	 */
	public static boolean isBookFile(File file) {
		if (file == null || !file.exists() || !file.isFile())
			return false;
		
		String name = file.getName();
		return matchesBookExtension(name);
	}
	
	/** 判断是否以txt,ndl,epub,umd,rar,zip,cbr,cbz,html,chm为后缀名的字符串 */
	public static boolean matchesBookExtension(String name)
	{
		// The pattern must match the whole name and is case-sensitive: "a.txt" passes, while
		// "a.TXT" and "a.txt.bak" fail; a null name throws.
		return name.matches(".*\\.(txt|ndl|epub|umd|rar|zip|cbr|cbz|html|chm)$");
	}
	
	public static boolean isImageFile(File file) {
		if (file == null || !file.exists() || !file.isFile())
			return false;
		
		String name = file.getName();
		return matchesImageExtension(name);
	}
	
	public static boolean matchesImageExtension(String name) {
		// Whole-name, case-sensitive match: "c.jpg" passes and "c.JPG" or "c.gif" fail.
		return name.matches(".*\\.(png|jpg|jpeg)$");
	}
	
        public static boolean isChm(String name) {
            return name.toLowerCase().endsWith(".chm");
        }
        
	public static boolean isZipOrRar(String name) {
		// Case-insensitive, so "book.ZIP" counts; a null name throws.
		return name.toLowerCase().endsWith(".zip") || name.toLowerCase().endsWith(".rar");
	}
	
	public static boolean isEpub(String name)
	{
		return name.toLowerCase().endsWith(".epub");
	}
	
	/**
	 * True only for an existing directory whose absolute path is a prefix of File.separator; with
	 * "/" as separator, "/" gives true and "/sdcard" gives false.
	 */
	public static boolean isRootDirectory(File f) {
		if (f == null)
			return false;
		
		boolean isRoot = File.separator.startsWith(f.getAbsolutePath());
		return f.isDirectory() && isRoot;
	}

	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Forwards every result to EpubNavigator.handleActivityResult without checking the request
		// code.
		EpubNavigator.handleActivityResult(requestCode, resultCode, data);
	}

    /**
     * Same history lookup as openEpub, chapter index included, but without the dstat extra, book
     * loading or wait indicator; each cursor is closed by IoUtil.closeQuietly.
     */
    private void openChm(String absolutePath, String chapterName, boolean isBusinessValue) {
    	  ReaderIntentFactory.ReaderLaunchBuilder builder = new ReaderIntentFactory.ReaderLaunchBuilder(activity);
          Bundle args = new Bundle();
          args.putString("from", "filebrowser");
          args.putString("absolutePath", absolutePath);
          
          Cursor c = null;
          try {
              if (chapterName != null) {
                  args.putString("chapterName", chapterName);
                  try {
                      c = DatabaseManager.getInstance().getHistoryCursorByChapter(absolutePath, chapterName);
                      if (c.getCount() > 0) {
                          c.moveToFirst();
                          args.putLong("location", c.getLong(2));
                          args.putInt("sectOffset", c.getInt(3));
                          args.putInt("actualOffset", c.getInt(15));
                          args.putInt("chapterIndex", c.getInt(9));
                          builder.setRecordHistory(true);
                      }
                  } catch (Exception e) {
                      LogUtil.logException(e);
                  } finally {
                      IoUtil.closeQuietly(c);
                  }
              } else {
                  try {
                      c = DatabaseManager.getInstance().getHistoryCursorByFile(absolutePath);
                      if (c != null && c.getCount() > 0) {
                          c.moveToFirst();
                          args.putLong("location", c.getLong(2));
                          args.putInt("sectOffset", c.getInt(3));
                          args.putInt("actualOffset", c.getInt(15));
                          args.putInt("chapterIndex", c.getInt(9));
                          builder.setRecordHistory(true);
                      }
                  } catch (Exception e) {
                      LogUtil.logException(e);
                  } finally {
                      IoUtil.closeQuietly(c);
                  }
              }
          } catch (Exception e) {
              LogUtil.logException(e);
          }
          Intent intent = builder.build();
          intent.putExtras(args);
          activity.startActivity(intent);
    }

	public void open(final File file) {
		// An empty shortcut code is passed on, so openEpub falls back to the default dstat.
		open(file, "");
	}

	public void openFile(final File file) {
		// Loops back through open(File), so this path also checks that the file exists.
		open(file);
	}

	public void openBook(final File file, String shortcutcode) {
		open(file, shortcutcode);
	}

	public void open(final File file, String shortcutcode) {
		// A null or missing file shows a toast; an existing one opens with the business flag off.
		if (file != null && file.exists()) {
			openFile(file, false, shortcutcode);
		} else {
			ToastUtil.showLongToast(R.string.file_not_exist);
		}
	}
	
	public void open(final File file, boolean isBusinessValue) {
		// This overload skips the existence check; a null file throws inside openFile and is
		// rethrown.
		openFile(file, isBusinessValue, "");
	}

	public void openFile(final File file, boolean isBusinessValue, String shortcutcode) {
		try {
			// Dispatches on the lowercase name, and order matters: zip and rar first, then text,
			// HTML, UMD, CBR or CBZ, CHM, EPUB and NDL. A name matching none of these opens
			// nothing. Each branch sends one analytics event before opening.
			ActionTimer.lastActionTime = System.currentTimeMillis();
			
			currentFile = file;

			String fileName = file.getName().toLowerCase();
			final String absolutePath = file.getAbsolutePath();

			if (isZipOrRar(fileName)) {
				try {
					if (fileName.endsWith(".zip")) {
						Analytics.sendEvent(activity, "10036", "\u4e66\u67b6_zip\u4e66\u7c4d");
					} else if (fileName.endsWith(".rar")) {
						Analytics.sendEvent(activity, "10035", "\u4e66\u67b6_rar\u4e66\u7c4d");
					}
					
					// History columns are copied into ItemData. Column 0 is the stored path,
					// replaced by StorageUtils.getExistingPath when that gives one. Column 2 is
					// the location, 3 sectOffset, 8 the chapter name kept as hint, 9 the entry
					// index and 15 actualOffset; columns 1, 5 and 7 are copied too.
					Cursor c = DatabaseManager.getInstance().getHistoryCursorByFile(absolutePath);
					try
					{
						if (c != null && c.getCount() > 0)
						{
							// 如果阅读记录不为空，打开记录对应的章节
							ItemData item = new ItemData();
							c.moveToFirst();
							
							String path = StorageUtils.getExistingPath(c.getString(0));
							if (path == null)
								path = c.getString(0);
							item.setAuthor(path);
							
							item.setScore(c.getInt(7));
							item.setTimestamp(c.getLong(5));
							item.setLastModified(c.getLong(2));
							item.setLabel(c.getString(1));
							item.setRank(c.getInt(3));
							item.setHint(c.getString(8));
							item.setIndex(c.getInt(9));
							item.setCount(c.getInt(15));
							
							if (fileName.endsWith(".zip")) {
								CompressFileContents mCompressFileContents;

								mCompressFileContents = CompressFileReader.open(absolutePath);
								
								ArrayList<IconifiedFileItem> fileItemList = new ArrayList<IconifiedFileItem>();
								
								ArrayList<String> fileList = new ArrayList<String>();
								
								ArrayList<String> entryIDList = new ArrayList<String>();
								ArrayList filelist = mCompressFileContents.getFileList();
								ArrayList<String> mEntryFileNames = mCompressFileContents.getEntryNames();
								
								int record_position = -1;

								// A missing file list or entry list removes the archive from the
								// shelf when the flag is set and returns without opening anything.
								if (filelist == null) {
									if (isBusinessValue)
										BookshelfManager.removeFromShelf(file.getAbsolutePath());
									
									currentFile = null;
									return;
								}
								
								if (mEntryFileNames == null) {
									if (isBusinessValue)
										BookshelfManager.removeFromShelf(file.getAbsolutePath());

									currentFile = null;
									return;
								}
								// The full file list is sorted for the reader's "fileList" extra,
								// apart from the readable entries built next.
								Collections.sort(filelist, new FileNameComparator(ApplicationInit.appContext));
								// Keeps only HTML and text entries, storing each one's position in
								// the unsorted entry list so it survives the sort below.
								for (int i = 0;i < mEntryFileNames.size(); i++)
								{
									String file_entry = mEntryFileNames.get(i);
									if (AppUtil.endsWithAnyResource(file_entry, R.array.fileEndingHTML) || AppUtil.endsWithAnyResource(file_entry, R.array.fileEndingText))
									{
										IconifiedFileItem fileitem = new IconifiedFileItem(file_entry);
										fileitem.setEntryIndex(i);
										fileItemList.add(fileitem);
									}
								}
								Collections.sort(fileItemList, new FileNameComparator(ApplicationInit.appContext));
								// Builds parallel lists: fileList[i] is the i-th readable entry
								// after sorting and entryIDList[i] its original index as text.
								// record_position is the i whose index equals the saved index, or
								// -1. Example: entries [img.png, b.txt, a.txt] with saved index 1,
								// if the comparator puts a.txt first, give fileList [a.txt,
								// b.txt], entryIDList ["2","1"] and record_position 1.
								for (int i = 0; i < fileItemList.size(); i++)
								{
									fileList.add(fileItemList.get(i).getPath());
									int entryIndex = fileItemList.get(i).getEntryIndex();
									entryIDList.add(Integer.toString(entryIndex));
									if (entryIndex == item.getIndex())
										record_position = i;	
								}	
								
								// The saved chapter's extension picks the launch; a hint matching
								// neither list opens nothing. A null hint throws into the catch
								// below, which marks the history deleted and shows the chooser.
								if (endsWithAny(item.getHint(), activity.getResources().getStringArray(R.array.fileEndingText)))
								{
									// resolvePath is called with 0L on the stored path; its
									// returned path is used unless null.
									String fileName_tmp = StorageUtils.resolvePath(
										item.getAuthor(), 0L).getPath();
									if (fileName_tmp == null)
										fileName_tmp = item.getAuthor();

									ReaderIntentFactory.ReaderLaunchBuilder builder = new ReaderIntentFactory.ReaderLaunchBuilder(
										activity);
									Intent intent = builder.build();

									Bundle args = new Bundle();
									args.putString("chapterName", item.getHint());
									args.putString("absolutePath", fileName_tmp);
									args.putLong("location", item.getLastModified());
									args.putInt("sectOffset", item.getRank());
									args.putInt("actualOffset", item.getCount());
									args.putInt("chapterIndex", item.getIndex());
									args.putString("from", "RARBrowser");
									args.putStringArrayList("filePathList", fileList);
									args.putStringArrayList("fileList", filelist);
									args.putStringArrayList("compressEntryIdList", entryIDList);
									args.putInt("filePosition", record_position);
									args.putString("compressFileAbsolutePath", absolutePath);
									intent.putExtras(args);
									activity.startActivity(intent);
								}
								else if (endsWithAny(item.getHint(), ApplicationInit.appContext.getResources().getStringArray(R.array.fileEndingHTML)))
								{
									// 该机型不打开html
									if (!"SM-N7507".equalsIgnoreCase(Build.MODEL))
									{
										// Same launch as the text branch, skipped on one excluded
										// device model.
										String fileName_tmp = StorageUtils.resolvePath(
											item.getAuthor(), 0L).getPath();
										if (fileName_tmp == null)
											fileName_tmp = item.getAuthor();
										
										ReaderIntentFactory.ReaderLaunchBuilder builder = new ReaderIntentFactory.ReaderLaunchBuilder(activity);
										
										Intent intent = builder.build();

										Bundle args = new Bundle();
										args.putString("chapterName", item.getHint());
										args.putString("absolutePath", fileName_tmp);
										args.putLong("location", item.getLastModified());
										args.putInt("sectOffset", item.getRank());
										args.putInt("actualOffset", item.getCount());
										args.putInt("chapterIndex", item.getIndex());
										args.putString("from", "RARBrowser");
										args.putStringArrayList("filePathList", fileList);
										args.putStringArrayList("fileList", filelist);
										args.putStringArrayList("compressEntryIdList", entryIDList);
										args.putInt("filePosition", record_position);
										args.putString("compressFileAbsolutePath", absolutePath);

										intent.putExtras(args);
										activity.startActivity(intent);
									}
								}
								
							} else if (fileName.endsWith(".rar")) {
								// RAR chapters open through CompressFileOpener; only confirming
								// updates the read time for that archive path and chapter.
								CompressFileOpener.openCompressedChapter(activity, item.getAuthor(), item.getHint(), new CompressFileOpener.OpenCallback() {
									
									@Override
									public void onConfirm() {
										// 打开压缩文件后，更新阅读时间
										DatabaseManager.getInstance().updateReadTime(item.getAuthor(), item.getHint());
									}
									
									@Override
									public void onCancel() {
									}
								});
							}
						}
						else
						{
							// 如果阅读记录为空，则跳转到选择文件界面
							Intent intent = new Intent(activity, CompressFileActivity.class);
							intent.putExtra("compressfilepath", absolutePath);
							activity.startActivity(intent);
						}
					}
					catch (Exception e)
					{
						// 按阅读记录打开失败时删除记录，改为打开选择文件界面
						LogUtil.logException(e);
						DatabaseManager.getInstance().markHistoryDeleted(absolutePath);
						
						Intent intent = new Intent(activity, CompressFileActivity.class);
						intent.putExtra("compressfilepath", absolutePath);
						activity.startActivity(intent);
					}
					finally
					{
						// Closes the cursor on every path, including the early returns for
						// archives without entries.
						if (c != null && !c.isClosed())
							c.close();
					}
					
				} catch (Exception e) {
					// Failures outside the cursor block, such as the history query itself, are
					// only logged and nothing opens.
					LogUtil.logException(e);
				}
			} else if (hasFileEnding(fileName, R.array.fileEndingText)) {
				Analytics.sendEvent(activity, "10037", "\u4e66\u67b6_txt\u4e66\u7c4d");
				// Sibling files are gathered by extension group, so a text file opens along with
				// every text-type file in its folder, in the current sort order.
				openTextBook(absolutePath, null, listSiblingFiles(file, R.array.fileEndingText), isBusinessValue);
			} else if (hasFileEnding(fileName, R.array.fileEndingHTML)) {
				Analytics.sendEvent(activity, "10038", "\u4e66\u67b6_html\u4e66\u7c4d");
				openTextBook(absolutePath, null, listSiblingFiles(file, R.array.fileEndingHTML), isBusinessValue);
			} else if (hasFileEnding(fileName, R.array.fileEndingUMD)) {
				Analytics.sendEvent(activity, "10043", "\u4e66\u67b6_umd\u4e66\u7c4d");
				Intent intent = new Intent(activity, UMDContents.class);
				intent.putExtra("absolutePath", absolutePath);
				intent.putExtra("from", "FileBrowser");
				activity.startActivity(intent);
			}else if(hasFileEnding(fileName, R.array.fileEndingCBR) || hasFileEnding(fileName, R.array.fileEndingCBZ)){
				Analytics.sendEvent(activity, "10039", "\u4e66\u67b6_cbr\u548ccbz\u4e66\u7c4d");
				Intent intent = new Intent(activity, ComicActivity.class);
				// Comic archives are passed as a file URI in the intent data, not as extras.
				intent.setData(Uri.fromFile(new File(absolutePath)));
				activity.startActivity(intent);
			} else if (isChm(fileName)) {
				Analytics.sendEvent(activity, "10040", "\u4e66\u67b6_chm\u4e66\u7c4d");
                    openChm(absolutePath, null, isBusinessValue);
			} else if(isEpub(fileName))
			{
				Analytics.sendEvent(activity, "10041", "\u4e66\u67b6_epub\u4e66\u7c4d");
				openEpub(absolutePath,null, isBusinessValue, shortcutcode);
			}
	        else if (BookSaver.isNdlFile(fileName)) {
	        	Analytics.sendEvent(activity, "10042", "\u4e66\u67b6_\u4e66\u57ce\u4e66\u7c4d");
	            openNdlBook(absolutePath, isBusinessValue);
	        }
			// When the flag is set the file leaves the shelf after any open attempt, unrecognised
			// types included.
			if(isBusinessValue){
				BookshelfManager.removeFromShelf(file.getAbsolutePath());
			}
			
			currentFile = null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 按记录的文件类型打开DownloadTaskRecord对应的书籍。
	 * @param record
	 */
	public void openRecord(DownloadTaskRecord record)
	{
		// Record fields are reused as reading state: downloadedBytes as location, chunkCount as
		// sectOffset, errorCode as actualOffset, total as chapter index and displayName as chapter
		// name.
		String fileName = record.getLocalPath();
		
		// 有包名的记录交给NdActionDispatcher处理
		if(null != record.getPackageName() && !record.getPackageName().equals(""))
		{
			NdActionDispatcher.getInstance(activity).openRecord(record);
		}
		else
		{
			// A missing local file shows a toast; a null local path throws from the File
			// constructor.
			if (!new File(fileName).exists()) {
				ToastUtil.showLongToast(R.string.common_message_fileNotExist);
			} else {
				ReaderIntentFactory.ReaderLaunchBuilder builder = new ReaderIntentFactory.ReaderLaunchBuilder(activity);
				// History recording is on for every branch that uses this builder.
				builder.setRecordHistory(true);
				// Extensions here are fixed lowercase strings, not the resource arrays openFile
				// uses, and ".htm" is accepted alongside ".html".
				if (fileName.toLowerCase().endsWith(".txt")) {
					Intent intent = builder.build();
					
					Bundle _args = new Bundle();
					_args.putString("absolutePath", record.getLocalPath());
					_args.putLong("location", record.getDownloadedBytes());
					_args.putInt("sectOffset", record.getChunkCount());
					_args.putInt("actualOffset", record.getErrorCode());
					intent.putExtras(_args);

					activity.startActivity(intent);
				} else if (fileName.toLowerCase().endsWith(".zip")) {
				
					// 该机型不打开zip
					if ("SM-N7507".equalsIgnoreCase(Build.MODEL))
					{
						// On the excluded device model a zip record opens nothing.
						return;
					}
					
					CompressFileContents mCompressFileContents;

					mCompressFileContents = CompressFileReader.open(record.getLocalPath());
					
					ArrayList<IconifiedFileItem> fileItemList = new ArrayList<IconifiedFileItem>();
					
					ArrayList<String> fileList = new ArrayList<String>();
					
					ArrayList<String> entryIDList = new ArrayList<String>();
					ArrayList filelist = mCompressFileContents.getFileList();
					ArrayList<String> mEntryFileNames = mCompressFileContents.getEntryNames();
					
					// Same list building as the zip branch of openFile, but the position is
					// matched against record.getTotal() instead of a history row.
					int record_position = -1;

					// A missing file or entry list ends the call without any message.
					if (filelist == null) {
						return;
					}
					
					if (mEntryFileNames == null) {
						return;
					}
					Collections.sort(filelist, new FileNameComparator(ApplicationInit.appContext));
					for (int i = 0;i < mEntryFileNames.size(); i++)
					{
						String file_entry = mEntryFileNames.get(i);
						if (AppUtil.endsWithAnyResource(file_entry, R.array.fileEndingHTML) || AppUtil.endsWithAnyResource(file_entry, R.array.fileEndingText))
						{
							IconifiedFileItem fileitem = new IconifiedFileItem(file_entry);
							fileitem.setEntryIndex(i);
							fileItemList.add(fileitem);
						}
					}
					Collections.sort(fileItemList, new FileNameComparator(ApplicationInit.appContext));
					for (int i = 0; i < fileItemList.size(); i++)
					{
						fileList.add(fileItemList.get(i).getPath());
						int entryIndex = fileItemList.get(i).getEntryIndex();
						entryIDList.add(Integer.toString(entryIndex));
						if (entryIndex == record.getTotal())
							record_position = i;	
					}	
					
						Intent intent = builder.build();

						Bundle args = new Bundle();
						args.putString("chapterName", record.getDisplayName());
						args.putString("absolutePath", record.getLocalPath());
						args.putLong("location", record.getDownloadedBytes());
						args.putInt("sectOffset", record.getChunkCount());
						args.putInt("actualOffset", record.getErrorCode());
						args.putInt("chapterIndex", record.getTotal());
						args.putString("from", "RARBrowser");
						args.putStringArrayList("filePathList", fileList);
						args.putStringArrayList("fileList", filelist);
						args.putStringArrayList("compressEntryIdList", entryIDList);
						args.putInt("filePosition", record_position);
						args.putString("compressFileAbsolutePath", record.getLocalPath());
						intent.putExtras(args);
						activity.startActivity(intent);
					
				} else if (fileName.toLowerCase().endsWith(".rar")) {
					final String chapterName = record.getDisplayName();
					// The confirm callback updates the read time for fileName, the same local
					// path, and the display name.
					CompressFileOpener.openCompressedChapter(activity, record.getLocalPath(), record.getDisplayName(), new CompressFileOpener.OpenCallback() {
						
						@Override
						public void onConfirm() {
							DatabaseManager.getInstance().updateReadTime(fileName, chapterName);
						}
						
						@Override
						public void onCancel() {
						}
					});
					
				} else if (record.getLocalPath().toLowerCase().endsWith(".umd")) {
					Intent intent = new Intent(activity, UMDContents.class);
					intent.putExtra("absolutePath", record.getLocalPath());
					intent.putExtra("from", "FileBrowser");
					activity.startActivity(intent);
					
				} else if (record.getLocalPath().toLowerCase().endsWith(".html") || record.getLocalPath().toLowerCase().endsWith(".htm")) {
					Intent intent = builder.build();
					
					Bundle _args = new Bundle();
					_args.putString("absolutePath", record.getLocalPath());
					_args.putLong("location", record.getDownloadedBytes());
					_args.putInt("sectOffset", record.getChunkCount());
					_args.putInt("actualOffset", record.getErrorCode());
					
					intent.putExtras(_args);

					activity.startActivity(intent);
				} else if (record.getLocalPath().toLowerCase().endsWith(".chm")) {
					// CHM and EPUB records also pass chapterIndex, while txt and HTML records do
					// not.
					Intent intent = builder.build();
	                Bundle _args = new Bundle();
	                _args.putString("absolutePath", record.getLocalPath());
	                _args.putLong("location", record.getDownloadedBytes());
	                _args.putInt("sectOffset", record.getChunkCount());
	                _args.putInt("actualOffset", record.getErrorCode());
	                _args.putInt("chapterIndex", record.getTotal());
	                intent.putExtras(_args);
	                activity.startActivity(intent);
				} else if (record.getLocalPath().toLowerCase().endsWith(".epub")) {
					Intent intent = builder.build();
	                Bundle _args = new Bundle();
	                _args.putString("absolutePath", record.getLocalPath());
	                _args.putLong("location", record.getDownloadedBytes());
	                _args.putInt("sectOffset", record.getChunkCount());
	                _args.putInt("actualOffset", record.getErrorCode());
	                _args.putInt("chapterIndex", record.getTotal());
	                intent.putExtras(_args);
	                activity.startActivity(intent);
				} else if (record.getLocalPath().toLowerCase().endsWith(".cbr") || record.getLocalPath().toLowerCase().endsWith(".cbz")) {
					Intent intent = new Intent(activity, ComicActivity.class);
					intent.setData(Uri.fromFile(new File(record.getLocalPath())));
					activity.startActivity(intent);
				}
			}
		}
		
	}

	/**
	 * Extracts BookInfo.xml from the NDL archive into a fixed temp path, passing GBK as the
	 * encoding argument. It then opens the readUrl through NdActionDispatcher after
	 * BookSaver.buildReadUrl. If extraction returns false, nothing visible happens. An unparsable
	 * file or empty readUrl shows the NDL error toast and deletes the temp copy. Only Errors are
	 * caught and printed; exceptions reach the caller.
	 */
	public void openNdlBook(final String path, final boolean isBusiness) {
		final String mParam = StorageUtils.resolveFullPath("/temp/BookInfo.xml");
		
		File fileBookInfo = new File(mParam);
        if (!fileBookInfo.exists()) {
            // Creates the temp folder only when BookInfo.xml is absent, so extraction has a folder
            // to write into.
            fileBookInfo.getParentFile().mkdirs();
        }
        
        try {
            boolean ret = ZipJNIInterface.UnZip(path, "BookInfo.xml", mParam, "GBK");
            if (ret) {
				Document doc = XmlUtil.parseFile(fileBookInfo);
				if (doc == null) {
					ToastUtil.showLongToast(R.string.ndl_error);
					fileBookInfo.delete();
					return;
				}

				Element root = doc.getDocumentElement();
				String urlText = XmlUtil.getTagValue(root, "readUrl");
				if (TextUtils.isEmpty(urlText)) {
					ToastUtil.showLongToast(R.string.ndl_error);
					fileBookInfo.delete();
					return;
				}
				urlText = BookSaver.buildReadUrl(urlText);
				NdActionDispatcher.getInstance(activity).openUrl(urlText, false);
            }
        } catch (Error e) {
            e.printStackTrace();
        }
	}

	public File[] listFilesByRange(final File baseDir, final String startWith, final int min, final int max, final ProfileUpdateTask profileTask) {
		// Lists baseDir through FileUtil.listFilesWithTask with a RangeNameFilter built from min,
		// max and startWith, passing profileTask along.
		return FileUtil.listFilesWithTask(baseDir, new RangeNameFilter(min, max, startWith), profileTask);
	}

	public File[] listFilesByPrefixRange(final File baseDir, final String prefix, final int min, final int max, final ProfileUpdateTask profileTask) {
		// Same as listFilesByRange with a RangePrefixFilter over prefix.
		return FileUtil.listFilesWithTask(baseDir, new RangePrefixFilter(min, max, prefix), profileTask);
	}

	public void clearFileCache() {
		FileUtil.clearCache();
	}

	/** 判断字符串是否以指定的数组中的字符串结尾 */
	public boolean endsWithAny(String name, String[] endings)
	{
		// Case-sensitive, unlike hasFileEnding; a null name throws unless endings is empty, and an
		// empty array gives false.
		for (String str : endings)
		{
			if (name.endsWith(str))
			{
				return true;
			}
		}
		return false;
	}

	public FileFilter getFileFilter(int position) { 
		// Position 0 or below means no filter and returns null; a position past the list_file
		// array throws.
		return position > 0 ? fileFilters[position] : null;
	}
	
	/**
	 * 收集和指定文件在同一级目录下的同类型文件列表，比如txt或html文件
	 */
	public ArrayList<String> listSiblingFiles(final File file, final int extension) {
		// A file without a parent path throws here. No matches returns an empty list, never null.
		// Sorting uses this manager's sort type and the shared comparator from getPathSorter; a
		// sort failure is logged and paths keep listing order.
		File parent = file.getParentFile();
		FileFilter filter = new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				return hasFileEnding(pathname.getName(), extension);
			}
		};
		File[] files = parent.listFiles(filter);
		
		ArrayList<String> paths = null;
		if (files != null && files.length > 0) {
			paths = new ArrayList<String>(files.length);
			FileSortComparator<Object> sorter = null;

			try {
				String dirPath = parent.getAbsolutePath();
				sorter = getPathSorter(dirPath, settings.getSortType());
				Arrays.sort(files, sorter);
			} catch (Exception e) {
				LogUtil.logException(e);
			} finally {
				if (sorter != null)
					sorter.release();
			}
			
			for (int i = 0; i < files.length; i++) {
				paths.add(files[i].getAbsolutePath());
			}
		} else {
			paths = new ArrayList<String>(0);
		}
		
		return paths;
	}
	
	/**
	 * 根据文件类型过滤器收集目标文件夹下的指定文件
	 */
	public File[] listFilesByFilter(final File baseDir, int position, boolean autoSort) {
		// Position 0 hands a null filter to FileUtil.listFilesFiltered.
		FileFilter fileFilter = getFileFilter(position);
		return FileUtil.listFilesFiltered(baseDir, fileFilter, autoSort);
	}
	
	public File[] listFilesByName(final File baseDir, final String suffix, boolean autoSort) {
		// Filters with a NameFilter built from suffix and lets FileUtil sort when autoSort is set.
		return FileUtil.listFilesFiltered(baseDir, new NameFilter(suffix), autoSort);
	}
	
	public File[] listFilesByNameAndExtensions(final File baseDir, final String suffix, boolean autoSort, final String[] filters) {
		// Same as listFilesByName, with filters passed on as the allowed extensions.
		return FileUtil.listFilesWithExtensions(baseDir, new NameFilter(suffix), autoSort, filters);
	}

	/** 原样抛出异常，不需要声明受检异常 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is unchecked, so the throwable passes through unchanged
		// even when it is checked; the RuntimeException return type lets callers write throw
		// sneakyThrow(t) so the compiler sees the branch end.
		throw (T) thrown;
	}
}
