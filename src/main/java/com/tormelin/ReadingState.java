/*
 * Keeps process-wide static reading state: the current record and chapter file, the hash of the
 * active activity, and a five-colour highlight palette. queryRecords loads records from the
 * reading database and maps fixed cursor columns into DownloadProgress objects. enterActivity,
 * exitActivity and setCurrent reset or replace the current record and file as a pair.
 */
package com.tormelin;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;

import androidx.annotation.WorkerThread;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;

import java.util.ArrayList;
import java.util.List;

import app.item.DownloadProgress;

public class ReadingState
{
	static DownloadProgress currentRecord;
	/**
	 * Only the hash is kept, so exitActivity compares hash codes instead of holding a reference to
	 * the activity.
	 */
	public static int activeActivityHash;
	static int[] highlightColors = {
		Color.rgb(246, 45, 43),
		Color.rgb(234, 224, 55),
		Color.rgb(43, 243, 246),
		Color.rgb(68, 234, 55),
		Color.rgb(119, 55, 234)};
	/**
	 * Entry i names the colour at index i of the default highlightColors.
	 */
	static String[] highlightColorNames = {"RGB(246,45,43)","RGB(234,224,55)","RGB(43,243,246)","RGB(68,234,55)","RGB(119,55,234)"};


	private static BookChapterInfo currentReadFile;
	
	@WorkerThread
	public static void saveRecord(DownloadProgress dp)
	{
		ReadingDatabase database = DatabaseManager.getReadingDatabase();
		Exception ex = null;
		try
		{
			// Deletes the note whose id equals dp.getStatus(); a failure is logged and not
			// rethrown.
			database.deleteNoteById(dp.getStatus());
		}
		catch (Exception e0)
		{
			ex = e0;
			LogUtil.printException(ex);
		}
	}
	
	public static List<DownloadProgress> getRecordsForFile(BookChapterInfo book)
	{
		// book must be non-null, and its five fields become the query's filters.
		return queryRecords(book.filePath, book.bookId, book.chapterUrl, book.chapterIndex,book.chapterName);
	}
	
	public static List<DownloadProgress> queryRecords(String catalogPath,String bookFileName,String chapterUrl, int dataIndex,String chapterName)
	{
		ReadingDatabase database = DatabaseManager.getReadingDatabase();
		Cursor cursor = null;
		ArrayList<DownloadProgress> records = null;
		Exception ex = null;
		try
		{
			cursor = database.getNoteCursorForFile(catalogPath,bookFileName,chapterUrl,dataIndex,chapterName);
			// Returns null, not an empty list, when no rows match or the query fails.
			if (cursor != null && cursor.getCount() > 0)
			{
				records = new ArrayList<DownloadProgress>();
				DownloadProgress dp;
				
				cursor.moveToFirst();
				// Reads the fixed column positions 0 and 17 to 20, so the mapping depends on the
				// column order of the query's result.
				for (int i = 0; i < cursor.getCount(); i++)
				{
					dp = new DownloadProgress();

					dp.setStatus(cursor.getInt(0));
					dp.setTotalBytes(cursor.getLong(17));
					dp.setDownloadedBytes(cursor.getLong(18));
					dp.setPercent(cursor.getInt(19));
					dp.setFileName(cursor.getString(20));

					records.add(dp);
					cursor.moveToNext();
				}
				
				return records;
			}
		}
		catch (Exception e)
		{
			ex = e;
			LogUtil.printException(ex);
		}
		finally
		{
			// The finally block also closes the cursor when records is returned early.
			if (cursor != null)
				cursor.close();
			cursor = null;
		}
		return null;
	}
	
	public static int[] getHighlightColors()
	{
		return highlightColors;
	}

	public static DownloadProgress getCurrentRecord()
	{
		return currentRecord;
	}

	public static BookChapterInfo getCurrentReadFile()
	{
		return currentReadFile;
	}

	public static void enterActivity(Activity activity)
	{
		activeActivityHash = activity.hashCode();
		setCurrent(null, null);
	}
	
	public static void exitActivity(Activity activity)
	{
		// The state is cleared only if the leaving activity is the one entered last, so a late
		// exit from an older activity does not wipe a newer one's state.
		if (activeActivityHash == activity.hashCode())
		{
			setCurrent(null, null);
		}
	}

	public static void setHighlightColors(int[] colors)
	{
		// Stores the caller's array itself, so later changes to it show through
		// getHighlightColors.
		highlightColors = colors;
	}

	public static void setCurrent(DownloadProgress record, BookChapterInfo file)
	{
		currentRecord = record;
		currentReadFile = file;
	}

}
