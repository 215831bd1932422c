/*
 * Reopens the newest entry in the reading history. tryOpen shows a waiting indicator and loads up
 * to three records from the database into histories. It keeps the first one in latest and chooses
 * a route: a record with a fixed start-time value goes to skipRecord, a real-voice URL goes to
 * openRealVoice, and anything else goes to openFile. openFile reads the shared latest field, so it
 * depends on tryOpen having set it. openFile adds the book to the bookshelf, then either
 * dispatches an action or starts a reader chosen by file extension, passing the saved reading
 * position in extras.
 */
package com.tormelin.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.text.ReaderIntentFactory;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.compressfile.CompressFileContents;
import com.tormelin.browser.compressfile.CompressFileReader;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.browser.sort.FileNameComparator;
import com.tormelin.changdulib.parser.ndb.NdbParser;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.widget.dialog.LoadingDialog;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.mainutil.CompressFileOpener;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.zone.ResTypeParser;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.NovelZoneManager;
import com.tormelin.realvoice.RealVoiceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class RecentHistoryOpener {

	private Activity activity;
	private Resources resources;
	/**
	 * Rebuilt on every loadHistories call and holds at most three records, in the order the
	 * history cursor returns them.
	 */
	private ArrayList<DownloadData.DownloadTaskRecord> histories = null;
	private ReadingDatabase database = DatabaseManager.getInstance();
	/**
	 * Set by tryOpen to the first loaded record; openFile reads it and never sets it itself.
	 */
	private DownloadData.DownloadTaskRecord latest = null;
	private Bundle bundle;

	public RecentHistoryOpener(Activity activity, Bundle bundle) {
		this.activity = activity;
		this.bundle = bundle;
	}

	@SuppressWarnings("deprecation")
	private boolean isRealVoice(DownloadData.DownloadTaskRecord dtr) {
		boolean flag = false;
		try {
			if (dtr.getDownloadUrl().endsWith(RealVoiceActivity.REAL_VOICE_URL_SUFFIX)) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	private void loadHistories() {
		histories = new ArrayList<DownloadData.DownloadTaskRecord>();

		// Scan the recent three books
		Cursor cursor = null;
		try {
			// Every column below is read by a fixed index, so these reads depend on the column
			// order of this cursor; changing that query means changing every index.
			cursor = database.getActiveHistoryCursor();
			int count = cursor.getCount();
			// Caps the scan: 10 rows yield 3 records, 2 rows yield 2, and 0 rows leave histories
			// empty, which tryOpen reports as no history.
			if (count > 3)
				count = 3;

			cursor.moveToFirst();
			for (int i = 0; i < count; ++i) {
				DownloadData.DownloadTaskRecord history = new DownloadData.DownloadTaskRecord();

				String name = cursor.getString(0);
				if (!StringUtil.isEmpty(name)) {
					// An existing resolved path gives its full path; otherwise its location is
					// tried instead.
					app.storage.PathInfo relativePath = app.storage.StorageUtils.resolvePath(name, 0L); 
					if (relativePath.getExists())
						name = relativePath.getFullPath();
					else
						name = relativePath.getLocation();
					
					// When the resolved form is not on disk, the raw stored value is kept. An
					// empty name leaves the local path unset.
					if (new File(name).exists())
						history.setLocalPath(name);
					else
						history.setLocalPath(cursor.getString(0));
				}
				// Several fields carry the reading position instead of download data: downloaded
				// bytes holds the location, chunk count the section offset, error code the actual
				// offset, and total the chapter index, as the bundles in openFile show.
				history.setPercent(cursor.getInt(7));
				history.setFileSize(cursor.getLong(5));
				history.setDownloadedBytes(cursor.getLong(2));
				history.setFileName(cursor.getString(1));
				history.setChunkCount(cursor.getInt(3));
				history.setDisplayName(cursor.getString(8));
				history.setTotal(cursor.getInt(9));
				history.setPackageName(cursor.getString(14));// this field is
																// used for ndaction
				history.setErrorCode(cursor.getInt(15));

				history.setDownloadUrl(cursor.getString(11));
				history.setSavePath(cursor.getString(10));
				// The start time drives routing: isSpecialRecord and openRealVoice both compare
				// it.
				history.setStartTime(cursor.getLong(20));
				histories.add(history);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// A failure part-way stops the scan, but the records already added stay in histories
			// and may still be opened.
			LogUtil.logError(e);
		} finally {
			if (database != null) {
				database.closeCursor(cursor);
			}
		}
	}

	/**
	 * Hides the waiting indicator first, because tryOpen leaves it showing on this path.
	 */
	private void openFile() {
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).hideWaiting();
		}
		String absolutePath = latest.getLocalPath();
		new NdbParser(absolutePath);
		String downloadUrl = latest.getDownloadUrl();
		// Bookshelf registration tries the download URL first, then a book found through the
		// action URL held in packageName, then the bare path.
		if (!TextUtils.isEmpty(downloadUrl)) {
			BookshelfManager.addBook(absolutePath, downloadUrl);
		} else {
			if (!TextUtils.isEmpty(latest.getPackageName())) {
				NdActionBase.NdActionUrl actionUrl = NdActionBase.NdActionUrl.parse(latest.getPackageName());
				if (actionUrl != null) {
					Book book = BookStore.findBook(actionUrl.getUrl());
					if (book != null)
						BookshelfManager.addBook(absolutePath, book.getId());
				}
			} else {
				BookshelfManager.addByPath(absolutePath);
			}
		}

		// A non-empty packageName sends the record to the action dispatcher and skips the
		// file-existence check below.
		if (latest.getPackageName() != null && !latest.getPackageName().equals("")) {
			NdActionDispatcher.forActivity(this.activity).dispatch(this.latest);
		} else {

			File f = new File(absolutePath);
			if (!f.exists()) {
				ToastUtil.showToast(R.string.common_message_fileNotExist);
				return;
			}

			ReaderIntentFactory.ReaderLaunchBuilder launchIntentBuilder = new ReaderIntentFactory.ReaderLaunchBuilder(
					this.activity);
			launchIntentBuilder.setRecordHistory(latest != null);
			
			// Extensions are compared in lower case, so ".TXT" also matches; the literal endings
			// are tested before the resource-based ones.
			if (absolutePath.toLowerCase().endsWith(".txt"))// TXT
			{
				Intent intent = launchIntentBuilder.build();
				Bundle bundle = new Bundle();

				// Every reader bundle uses these keys to restore the saved position.
				bundle.putString("absolutePath", latest.getLocalPath());
				bundle.putLong("location", latest.getDownloadedBytes());
				bundle.putInt("sectOffset", latest.getChunkCount());
				bundle.putInt("actualOffset", latest.getErrorCode());
				NovelZoneManager.refresh();
				intent.putExtras(bundle);
				this.activity.startActivity(intent);
			} else if (absolutePath.toLowerCase().endsWith(".zip")) {
				// On this one device model, the zip branch returns without opening anything and
				// without a message.
				if ("SM-N7507".equalsIgnoreCase(android.os.Build.MODEL)) {
					return;
				}

				CompressFileContents compressedContents = CompressFileReader
						.readContents(latest.getLocalPath());
				// A null result or null lists below end the call silently.
				if (compressedContents == null) {
					return;
				}

				ArrayList<IconifiedFileItem> filesList = new ArrayList<IconifiedFileItem>();
				ArrayList<String> filePathList = new ArrayList<String>();
				ArrayList<String> compressedEntryIdList = new ArrayList<String>();

				ArrayList<String> fileList = compressedContents.getFileList();
				ArrayList<String> filePaths = compressedContents.getFilePaths();

				if (fileList == null) {
					return;
				}

				if (filePaths == null) {
					return;
				}

				// sort the export file list
				Collections.sort(fileList, new FileNameComparator(this.activity));
				String entryName;
				// Only entries with an HTML or text ending become items; i is the entry's position
				// in filePaths.
				for (int i = 0; i < filePaths.size(); i++) {
					entryName = filePaths.get(i);
					if (AppUtil.endsWithAnyResource(entryName,
							R.array.fileEndingHTML)
							|| AppUtil.endsWithAnyResource(entryName,
									R.array.fileEndingText)) {
						IconifiedFileItem item = new IconifiedFileItem(entryName);
						item.setIndex(i);
						filesList.add(item);
					}
				}
				Collections.sort(filesList, new FileNameComparator(this.activity));

				// This stays -1 when no entry id matches the saved chapter index. For example,
				// with sorted ids 4, 1, 7 and a total of 7, filePosition is 2.
				int indexOf = -1;
				for (int i = 0; i < filesList.size(); i++) {
					filePathList.add(filesList.get(i).getFilePath());
					int entryId = filesList.get(i).getEntryId();
					compressedEntryIdList.add(Integer.toString(entryId));
					if (entryId == latest.getTotal()) {
						indexOf = i;
					}
				}

				Intent intent = launchIntentBuilder.build();
				Bundle bundle = new Bundle();

				bundle.putString("chapterName", latest.getDisplayName());
				bundle.putInt("chapterIndex", latest.getTotal());
				bundle.putString("absolutePath", latest.getLocalPath());
				bundle.putLong("location", latest.getDownloadedBytes());
				bundle.putInt("sectOffset", latest.getChunkCount());
				bundle.putInt("actualOffset", latest.getErrorCode());
				bundle.putString("from", "RARBrowser");
				bundle.putStringArrayList("filePathList", filePathList);
				bundle.putStringArrayList("fileList", fileList);
				bundle.putStringArrayList("compressEntryIdList",
						compressedEntryIdList);
				bundle.putInt("filePosition", indexOf);
				bundle.putString("compressFileAbsolutePath",
						latest.getLocalPath());
				intent.putExtras(bundle);
				this.activity.startActivity(intent);
			} else if (absolutePath.toLowerCase().endsWith(".rar")) {
				// Copied into a final local so the callback can use it after this method returns.
				final String chapterName = latest.getDisplayName();
				CompressFileOpener.openCompressedChapter(this.activity, latest.getLocalPath(), latest
						.getDisplayName(), new CompressFileOpener.OpenCallback() {
					@Override
					public void onSuccess() {
						// The read time is updated only on success; a failure leaves the history
						// unchanged.
						DatabaseManager.getInstance().updateReadTime(absolutePath, chapterName);
					}

					@Override
					public void onFailure() {
					}
				});
			} else if (AppUtil.endsWithAnyResource(absolutePath, R.array.fileEndingUMD)) {
				// The UMD viewer receives only the path, not the saved position.
				Intent intent = new Intent(this.activity, UMDContents.class);
				intent.putExtra("absolutePath", latest.getLocalPath());
				intent.putExtra("from", "FileBrowser");
				this.activity.startActivity(intent);
			} else if (AppUtil.endsWithAnyResource(absolutePath, R.array.fileEndingCBR)
					|| AppUtil.endsWithAnyResource(absolutePath, R.array.fileEndingCBZ)) {
				Intent intent = new Intent(this.activity, ComicActivity.class);
				// The comic viewer gets the file as a file URI in the intent data, not in extras.
				intent.setData(Uri.fromFile(new File(absolutePath)));
				this.activity.startActivity(intent);
			} else if (AppUtil.endsWithAnyResource(absolutePath, R.array.fileEndingHTML)) {
				// Open HTML
				Intent intent = launchIntentBuilder.build();
				Bundle bundle = new Bundle();

				bundle.putString("absolutePath", latest.getLocalPath());
				bundle.putLong("location", latest.getDownloadedBytes());
				bundle.putInt("sectOffset", latest.getChunkCount());
				bundle.putInt("actualOffset", latest.getErrorCode());

				intent.putExtras(bundle);
				this.activity.startActivity(intent);
			} else if (absolutePath.toLowerCase().endsWith(".chm")) {
				Intent intent = launchIntentBuilder.build();
				Bundle bundle = new Bundle();

				bundle.putString("absolutePath", latest.getLocalPath());
				bundle.putLong("location", latest.getDownloadedBytes());
				bundle.putInt("sectOffset", latest.getChunkCount());
				bundle.putInt("actualOffset", latest.getErrorCode());
				// CHM and EPUB also pass the chapter index, which the HTML branch leaves out.
				bundle.putInt("chapterIndex", latest.getTotal());

				intent.putExtras(bundle);
				this.activity.startActivity(intent);
			} else if (absolutePath.toLowerCase().endsWith(".epub")) {
				Intent intent = launchIntentBuilder.build();
				Bundle bundle = new Bundle();

				bundle.putString("absolutePath", latest.getLocalPath());
				bundle.putLong("location", latest.getDownloadedBytes());
				bundle.putInt("sectOffset", latest.getChunkCount());
				bundle.putInt("actualOffset", latest.getErrorCode());
				bundle.putInt("chapterIndex", latest.getTotal());

				intent.putExtras(bundle);
				this.activity.startActivity(intent);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void openRealVoice(DownloadData.DownloadTaskRecord history) {
		Intent intent = new Intent(activity, RealVoiceActivity.class);
		// The second-type flag is true only when the record's start time equals
		// ResTypeParser.ID_SECOND.
		intent.putExtra(RealVoiceActivity.KEY_IS_SECOND_TYPE, ResTypeParser.ID_SECOND == history.getStartTime());
		intent.putExtra(RealVoiceActivity.KEY_URL, history.getDownloadUrl());
		activity.startActivity(intent);
	}
	
	private void skipRecord(DownloadData.DownloadTaskRecord history) {
	}

	public boolean isSpecialRecord(DownloadData.DownloadTaskRecord dtr) {
		// tryOpen routes records with this start time to skipRecord instead of opening them.
		return dtr.getStartTime() == 147149L;
	}

	/**
	 * Builds a loading dialog with the loading message; setCancelable(false) stops the back key
	 * from dismissing it.
	 */
	protected Dialog createLoadingDialog(int id) {
		Dialog dialog = null;
		LoadingDialog loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage(activity.getResources()
				.getString(R.string.common_message_isLoading));
		// 操作悬浮框之外的区域是否会有别的Touch动作
		loadingDialog.setOutsideTouchable(true);
		dialog = (Dialog) loadingDialog;
		dialog.setCancelable(false);
		return dialog;
	}

	public boolean open() {
		// With quickCheck false, special and real-voice records are handled instead of rejected.
		return this.tryOpen(false);
	}

	/**
	 * Returns false when there is no history, or when quickCheck meets a special or real-voice
	 * record. Otherwise it returns true, even if openFile then finds no file or no matching
	 * reader.
	 */
	public boolean tryOpen(boolean quickCheck) {

		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).showWaiting(false, 1, true);
		}

		// Histories are reloaded from the database on every call, so each call sees the current
		// newest record.
		loadHistories();
		if (histories == null || histories.isEmpty()) {
			ToastUtil.showToast(R.string.no_history_label);

			if (activity != null && activity instanceof BaseActivity) {
				((BaseActivity) activity).hideWaiting();
			}
			return false;
		}
		// Only the newest record is opened; the other loaded records are not read here.
		latest = histories.get(0);
		if (this.isSpecialRecord(latest)) {
			if (activity != null && activity instanceof BaseActivity) {
				((BaseActivity) activity).hideWaiting();
			}
			// The indicator is already hidden, so an early false return leaves no waiting UI
			// behind.
			if (quickCheck)
				return false;
			
			skipRecord(latest);
		} else if (isRealVoice(latest)) {
			if (activity != null && activity instanceof BaseActivity) {
				((BaseActivity) activity).hideWaiting();
			}
			if (quickCheck)
				return false;
			
			this.openRealVoice(latest);
		} else {
			// openFile hides the indicator itself before opening.
			this.openFile();
		}
		return true;
	}

}
