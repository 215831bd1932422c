/*
 * Stores a reader's history, per-chapter records, notes and recent smileys in one SQLite database,
 * and offers query, save and delete helpers over it. The constructor opens the database into a
 * static field and brings its schema up to version 14 by user version inside one transaction.
 * Every other method works on that shared handle and, on a missing handle or failed statement,
 * mostly returns null, false, 0 or "" instead of throwing. History and note rows are usually
 * soft-deleted by setting deleteFlag to 1 and stamping LastReadTime, and most reads filter on
 * deleteFlag = 0. Several saves replace rows by deleting matches and then inserting. Rows travel
 * in DownloadTaskRecord and DownloadTaskInfo objects whose fields are reused for unrelated
 * columns, so the saving and reading methods must keep the same field-to-column mapping.
 */
package com.tormelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.parser.ndb.NdbFile;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.SmileyInfo;
import com.tormelin.favorite.HistoryItem;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.realvoice.service.VoiceManagerService;
import com.tormelin.zone.ResTypeParser;

import app.item.DownloadProgress;
import app.item.DownloadTaskInfo;
import app.item.DownloadTaskRecord;
import app.sql.SqlUtils;
import app.storage.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadingDatabase {
	/**
	 * Static, so every instance and caller shares the handle the most recent constructor opened.
	 * Methods test it for null or catch the failure when it is absent; closeDatabase closes it but
	 * leaves the reference in place.
	 */
	private static SQLiteDatabase db = null;
	
	private final static String DB_NAME = "myHistroyDB";
	/**
	 * The migration statements below spell the three table names as literals rather than using
	 * these constants, so a renamed constant would no longer match the ALTER steps.
	 */
	private final static String HISTORY_TABLE = "histroy";
	private final static String CHAPTER_RECORD_TABLE = "chapterRecord";
	private final static String NOTE_TABLE = "BookNote";
	
	private static final String SMILEY_TABLE = "smiley_history";
	/**
	 * tip is the primary key, so a second insert with the same text fails; saveSmiley deletes any
	 * row with matching text before inserting.
	 */
	private static final String CREATE_SMILEY_TABLE_SQL = " create table if not exists smiley_history(tip TEXT primary key, name TEXT, path TEXT, time LONG)";
	
	/**
	 * Package-private: instances are created elsewhere in this package. Each construction reopens
	 * the database and reruns the idempotent CREATE statements before the version check.
	 */
	ReadingDatabase() {
		db = ApplicationInit.appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		
		// Table creation and every migration step share this transaction, so they are committed
		// together or not at all.
		db.beginTransaction();
		// These columns form the version-5 layout. Columns added later, from screen_shot_path on,
		// are not listed here; a fresh database gets them through the sequential steps below,
		// because it starts at version 0, is set to 5 and then climbs to 14.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE+" (" +
				"AbsoluteFileName VARCHAR, MarkPlace VARCHAR," +
				"MarkExcursion long,SectOffset int, NewUpDate int, ReadTime long," +
				" ReadNum int, Percentum int, ChapterName VARCHAR, ChapterIndex int," +
				" SiteID VARCHAR, BookID VARCHAR, SiteFlag int, LastReadTime DateTime," +
				" url VARCHAR, offset int, type int, deleteFlag int DEFAULT 0);");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + CHAPTER_RECORD_TABLE+" (" +
				"AbsoluteFileName VARCHAR, MarkPlace VARCHAR," +
				"MarkExcursion long,SectOffset int, " +
				" NewUpDate int, ReadTime long," +
				" ReadNum int, Percentum int," +
				" ChapterName VARCHAR, " +
				" ChapterIndex int, SiteID VARCHAR, BookID VARCHAR," +
				" SiteFlag int, LastReadTime DateTime, url VARCHAR, offset int, type int);");
		
		// id autoincrements, so a copied or re-saved note always gets a new id. moveNotesToFile
		// reads this table by column position, so the declared order here must stay as it is.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + NOTE_TABLE+" (" +
				"id\tinteger primary key autoincrement, " +
				"AbsoluteFileName VARCHAR, MarkPlace VARCHAR," +
				"MarkExcursion long,SectOffset int, " +
				" NewUpDate int, ReadTime long," +				
				" ReadNum int, Percentum int," +
				" ChapterName VARCHAR, " +
				" ChapterIndex int, SiteID VARCHAR, BookID VARCHAR," +
	            " SiteFlag int, LastReadTime DateTime, " +
	            " url VARCHAR, offset int, noteBeginLocation long, " +
	            "noteEndLocation long, color int, " +
	            " noteContent VARCHAR, type int, deleteFlag int DEFAULT 0);");
		Cursor cursor = null;
		try {
			// Version 0 means the tables were just created with the full version-5 layout, so no
			// ALTER is needed before jumping to 5.
			if (db.getVersion() == 0) {
				db.setVersion(5);
			} else if (db.getVersion() == 1) {
				
				// Brings a version-1 schema to version 5. If any ALTER names a column that already
				// exists, SQLite throws, the catch below skips setTransactionSuccessful, and the
				// whole batch is rolled back.
				db.execSQL("alter table histroy add ReadTime long");
				db.execSQL("alter table histroy add ReadNum int");
				db.execSQL("alter table histroy add Percentum int");
				db.execSQL("alter table histroy add ChapterName VARCHAR");
				db.execSQL("alter table histroy add ChapterIndex int");
				db.execSQL("alter table histroy add SiteID VARCHAR");
				db.execSQL("alter table histroy add BookID VARCHAR");
				db.execSQL("alter table histroy add SiteFlag int");
				db.execSQL("alter table histroy add LastReadTime DateTime");
				db.execSQL("alter table histroy add url VARCHAR");
				db.execSQL("alter table histroy add offset int");
				db.execSQL("alter table histroy add type int");

				db.execSQL("alter table chapterRecord add LastReadTime DateTime");
				db.execSQL("alter table chapterRecord add url VARCHAR");
				db.execSQL("alter table chapterRecord add offset int");
				db.execSQL("alter table chapterRecord add type int");

				db.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
				db.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");

				db.setVersion(5);
			} else if (db.getVersion() == 2) {
				// -1 means no cursor was obtained; that value fails the first test below and leads
				// to the shorter else branch.
				int columnCount = -1;
				// The column count comes from the statement rather than from the data, so it is
				// known even when the table holds no rows.
				cursor = db.rawQuery("SELECT * From histroy Limit 1 ", null);

				if (cursor != null) {
					columnCount = cursor.getColumnCount();
				}

				if (columnCount != -1 && columnCount < 10) { // the table still lacks ChapterIndex and the later columns
					db.execSQL("alter table histroy add ChapterIndex int");
					db.execSQL("alter table histroy add SiteID VARCHAR");
					db.execSQL("alter table histroy add BookID VARCHAR");
					db.execSQL("alter table histroy add SiteFlag int");
					db.execSQL("alter table histroy add LastReadTime DateTime");
					db.execSQL("alter table histroy add url VARCHAR");
					db.execSQL("alter table histroy add offset int");
					db.execSQL("alter table histroy add type int");
				} else {
					// Taken when the table already has 10 or more columns, for example 13:
					// ChapterIndex through SiteFlag exist, so only the four newer columns are
					// added.
					db.execSQL("alter table histroy add LastReadTime DateTime");
					db.execSQL("alter table histroy add url VARCHAR");
					db.execSQL("alter table histroy add offset int");
					db.execSQL("alter table histroy add type int");
				}
				db.execSQL("alter table chapterRecord add LastReadTime DateTime");
				db.execSQL("alter table chapterRecord add url VARCHAR");
				db.execSQL("alter table chapterRecord add offset int");
				db.execSQL("alter table chapterRecord add type int");

				db.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
				db.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");

				db.setVersion(5);
			} else if (db.getVersion() == 3) {
				// Version 3 already has the histroy columns up to SiteFlag; only the four newer
				// history and chapter-record columns and the two deleteFlag columns are missing.
				db.execSQL("alter table histroy add LastReadTime DateTime");
				db.execSQL("alter table histroy add url VARCHAR");
				db.execSQL("alter table histroy add offset int");
				db.execSQL("alter table histroy add type int");

				db.execSQL("alter table chapterRecord add LastReadTime DateTime");
				db.execSQL("alter table chapterRecord add url VARCHAR");
				db.execSQL("alter table chapterRecord add offset int");
				db.execSQL("alter table chapterRecord add type int");

				db.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
				db.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");

				db.setVersion(5);
			}
			else if (db.getVersion()==4)
			{
				// Version 4 lacks only the deleteFlag columns on history and notes.
				db.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
				db.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");

				db.setVersion(5);
			}
			
			// From here the checks are separate ifs, not else-ifs, so one pass walks a database up
			// step by step: for example a database at 5 becomes 6 and 7 with no schema change, 8
			// with screen_shot_path, and so on through 14.
			if (db.getVersion() == 5) {
				db.setVersion(6);
			}
			
			if (db.getVersion() == 6) {
				db.setVersion(7);
			}
			if (db.getVersion() == 7) {
				db.execSQL("alter table histroy add screen_shot_path varchar");
				db.setVersion(8);
			}	
			
			if (db.getVersion() == 8) {
				// The smiley table is created in this step rather than with the other tables, so
				// fresh and upgraded databases both get it here.
				db.execSQL(CREATE_SMILEY_TABLE_SQL);
				db.setVersion(9);
			}	
			if (db.getVersion() == 9) {
				db.execSQL("alter table histroy add real_voice_play_time int");
				db.setVersion(10);
			}	
			if (db.getVersion() == 10) {
				db.execSQL("alter table histroy add extra_flag int DEFAULT 0");
				db.setVersion(11);
			}	
			
			if (db.getVersion() == 11) {
				db.execSQL("alter table histroy add coverUrl varchar ");
				db.setVersion(12);
			}	
			
			if (db.getVersion() == 12) {
				db.execSQL("alter table histroy add chapterId varchar ");
				db.execSQL("alter table histroy add bookName varchar ");
				db.setVersion(13);
			}
			
			if (db.getVersion() == 13) {
				db.execSQL("alter table histroy add videoPosition long ");
				db.execSQL("alter table histroy add videoTotal long ");
				db.setVersion(14);
			}

			// 新添加变动请按照此处版本号升级模式添加
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The error is only logged; the constructor still returns with the database open,
			// working against the schema as it stood before this transaction.
			LogUtil.logError(e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			// Only the version-2 branch assigns the cursor, so it is usually null here.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
		
	public static String getChapterRecordTableName() {
		return CHAPTER_RECORD_TABLE;
	}

	public static String getNoteTableName() {
		return NOTE_TABLE;
	}

    /**
     * Returns null when bookid is null or empty; otherwise returns the name of the directory
     * holding the file. Example: "/sdcard/books/123/ch1.txt" cuts to "/sdcard/books/123", whose
     * last segment is "123". A path with one slash, such as "a/b.txt", gives "a", and a path with
     * no slash is returned whole. absluteFileName must not be null when bookid is set.
     */
    public static String getParentFolderName(String absluteFileName, String bookid)
	{
		if (bookid==null || bookid.equals("")){
    		return null;
		}
		int index = absluteFileName.lastIndexOf("/");
		String parentFolder = absluteFileName;
		if(index >=0){//然后提取文件的前一节，即父目录名
			parentFolder = absluteFileName.substring(0,index);
			index =parentFolder.lastIndexOf("/");
			parentFolder = parentFolder.substring(index+1);
		}
		return parentFolder;
	}

	/**
	 * Reads columnName as an int from the history row of bookId that has the newest LastReadTime,
	 * optionally limited to one chapter. Returns 0 when db is null, nothing matches, or the query
	 * fails. columnName is pasted into the SQL, so it must be a real column name.
	 */
	private int queryHistoryInt(String bookId, int chapterIndex,String columnName){
		if(db==null)
			return 0;
		int queryResult = 0;
		String chapterName = "";
		// -1 is the "any chapter" sentinel: the ChapterIndex condition is added only for other
		// values.
		if (chapterIndex != -1){
			chapterName += " and ChapterIndex =" + chapterIndex;
		}

		Cursor cursor = null;
		try {
			String sql = "SELECT "+columnName+" From histroy WHERE BookID =? "+chapterName
					+ " Order By  LastReadTime desc";
			// String.valueOf turns a null bookId into the text "null", so a null id matches rows
			// whose BookID is that text.
			cursor = db.rawQuery(sql, new String[] { String.valueOf(bookId) });
			if (cursor != null) {
				// There is no deleteFlag filter, so soft-deleted rows can supply the value; the
				// ORDER BY makes the first row the most recently read one.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					queryResult = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if( cursor != null && !cursor.isClosed()) { 
				cursor.close();
			}
		}

		return queryResult;
	}

	/**
	 * Same lookup across every chapter of the book.
	 */
	private int queryHistoryIntByBook(String bookId,String columnName){
		return queryHistoryInt(bookId,-1,columnName);
	}

	/**
	 * Same lookup as queryHistoryInt, but it reads the column as a long, for columns such as
	 * videoPosition that can exceed int range.
	 */
	private long queryHistoryLong(String bookId, int chapterIndex,String columnName){
		if(db==null)
			return 0;
		long queryResult = 0;
		String chapterName = "";
		if (chapterIndex != -1){
			chapterName += " and ChapterIndex =" + chapterIndex;
		}

		Cursor cursor = null;
		try {
			String sql = "SELECT "+columnName+" From histroy WHERE BookID =? "+chapterName
					+ " Order By  LastReadTime desc";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(bookId) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					queryResult = cursor.getLong(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if( cursor != null && !cursor.isClosed()) { 
				cursor.close();
			}
		}

		return queryResult;
	}

	private long queryHistoryLongByBook(String bookId,String columnName){
		return queryHistoryLong(bookId,-1,columnName);
	}

	/**
	 * String form of the same lookup. "" is only the default for no row or an error; a matching
	 * row whose column is NULL returns null from getString.
	 */
	private String queryHistoryString(String bookId, int chapterIndex,String columnName){
		if(db==null)
			return "";
		String queryResult = "";
		String chapterName = "";
		if (chapterIndex != -1){
			chapterName += " and ChapterIndex =" + chapterIndex;
		}

		Cursor cursor = null;
		try {
			String sql = "SELECT "+columnName+" From histroy WHERE BookID =? "+chapterName
					+ " Order By  LastReadTime desc";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(bookId) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					queryResult = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if( cursor != null && !cursor.isClosed()) { 
				cursor.close();
			}
		}

		return queryResult;
	}

	/**
	 * Same string lookup across every chapter of the book.
	 */
	private String queryHistoryStringByBook(String bookId,String columnName){
		return queryHistoryString(bookId,-1,columnName);
	}

	/**
	 * Returns the BookIDs of live history rows that carry a non-empty url, in BookID order, or
	 * null when db is missing, nothing matches or the query fails. Without DISTINCT, a book with
	 * several rows appears several times.
	 */
	public ArrayList<String> getOnlineBookIds() {
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(" Select BookID from " + HISTORY_TABLE + " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) Order By BookID ", null);
			if (null != cursor && cursor.getCount() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				cursor.moveToFirst();
				for ( int i = 0; i<cursor.getCount(); i++ ) {
					list.add(cursor.getString(0));
					cursor.moveToNext();
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				try{
					cursor.close();
				}catch(Exception e){
					LogUtil.printException(e);
				}
			}
		}
		return null;
	}

	/**
	 * Live online rows whose type is 0, in BookID order. The caller owns the returned cursor and
	 * must close it.
	 */
	public Cursor getOnlineBookCursor() {
		if (db == null) {
			return null;
		}
		try{
			String sql = " Select * from "+HISTORY_TABLE+" WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) And type = 0 Order By BookID ";
			Cursor cursor = db.rawQuery(sql, null);
			return cursor;
		} catch(Exception e) {
			return null;
		}
	}

	public Cursor getOnlineBooksCursor(String bookIds) {
		if (db == null) {
			return null;
		}
		try{
			// bookIds is pasted inside IN (...) as given, so it must already be a comma-separated
			// SQL list, for example "'12','34'"; an empty value drops the book filter. Rows are
			// ordered newest read first.
			String sql = " Select * from "+HISTORY_TABLE+" WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) And type = 0" + (TextUtils.isEmpty(bookIds) ? "" : (" And BookID in (" + bookIds + ")")) + " Order By LastReadTime DESC";
			Cursor cursor = db.rawQuery(sql, null);
			return cursor;
		} catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * Sets NewUpDate to -1 on every history row of the file. It returns true whenever the
	 * statement runs, even if no row matched.
	 */
	public boolean markHistoryNotUpdated(String filename) {
		if(db==null)
			return false;
		try{
			// Ndb files are stored under their full path; other paths are stored after
			// removePathPrefix, so the lookup key is reduced the same way.
			if(!new NdbFile(filename).isNdb()) filename = StorageUtils.removePathPrefix(filename);
			String cmd = "update histroy set NewUpDate=-1 where AbsoluteFileName='"+SqlUtils.escapeQuotes(filename)+"';";
			db.execSQL(cmd);
			return true;
		}catch(Exception ex){			
		}
		return false;		
	}
	
	/**
	 * Applies markHistoryNotUpdated to each file inside one transaction. Returns false for a null
	 * or empty list.
	 */
	public boolean markHistoriesNotUpdated(ArrayList<String> filelist) {
		if(db==null)
			return false;
		if(filelist==null || filelist.size()==0)
			return false;
		
		try{
			db.beginTransaction();
			int i;
			for(i=0; i<filelist.size(); i++){
				String filename = filelist.get(i);
				// The inner call catches its own errors, so a failure on one file neither stops
				// the loop nor prevents the commit.
				markHistoryNotUpdated(filename);
			}
			db.setTransactionSuccessful();
			return true;
		}catch(Exception ex){			
		} finally {
			db.endTransaction();
		}
		return false;		
	}

	/**
	 * Returns ChapterIndex, SiteID, BookID and SiteFlag of the chapter records for the file.
	 * Unlike the history helpers, this one strips the path prefix even for Ndb files.
	 */
	public Cursor getChapterRecordCursor(String filename) {
		if(db==null)
			return null;
		try{
			filename = StorageUtils.removePathPrefix(filename);
			String cmd = "select ChapterIndex, SiteID, BookID, SiteFlag from chapterRecord where AbsoluteFileName='"+SqlUtils.escapeQuotes(filename)+"';";
			Cursor cursor = db.rawQuery(cmd, null);
			return cursor;
		}catch (Exception e) {
			return null;
		}
	}

	/**
	 * Looks up the file's BookID in the chapter records and returns the folder name from
	 * getParentFolderName, or null when there is no record, the BookID is empty, or anything
	 * fails.
	 */
	public String getOnlineBookFolderName(String fileName) {
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			String path = !new NdbFile(fileName).isNdb() ? StorageUtils.removePathPrefix(fileName) : fileName;
			cursor = db.rawQuery("select BookID from "+CHAPTER_RECORD_TABLE+" where AbsoluteFileName='"+SqlUtils.escapeQuotes(path)+"'", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The original fileName is passed on, not the prefix-stripped key, so the folder
				// name comes from the full path.
				return getParentFolderName(fileName, cursor.getString(0));
			}
		} catch (Throwable e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Same as getOnlineBookIds, but over live notes that carry a url.
	 */
	public ArrayList<String> getOnlineNoteBookIds() {
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(" Select BookID from " + NOTE_TABLE + " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) Order By BookID ", null);
			if (null != cursor && cursor.getCount() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				cursor.moveToFirst();
				for ( int i = 0; i<cursor.getCount(); i++ ) {
					list.add(cursor.getString(0));
					cursor.moveToNext();
				}
				return list;
			}
		} catch (Exception e) {
			return null;
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * Live online notes of one book. This method neither checks db nor catches errors, so a
	 * failure reaches the caller.
	 */
	public Cursor getOnlineNotesByBook(String bookId) {
		String sql = "SELECT * FROM "+NOTE_TABLE+" WHERE deleteFlag = 0 And (Not url isNull) And url <> '' And BookId = '"+SqlUtils.escapeQuotes(bookId)+"'";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * With no url, notes are matched by file path; with a url, they are matched by BookId, and a
	 * missing bookid is derived from the url first.
	 */
	public Cursor getNotesCursor(String fileName, String bookid, String url) {
		if(db==null)
			return null;
		try{
			Cursor cursor;
			if(url==null || url.equals("")){
				if(!new NdbFile(fileName).isNdb()) fileName = StorageUtils.removePathPrefix(fileName);
				cursor = db.rawQuery("select * from "+NOTE_TABLE+" where deleteFlag = 0 And AbsoluteFileName='"+SqlUtils.escapeQuotes(fileName)+"';", null);
			}else{
				if(StringUtil.isEmpty(bookid)) bookid = AppUtil.extractBookId(url);
				cursor = db.rawQuery("select * from "+NOTE_TABLE+" where deleteFlag = 0 And BookId = '"+SqlUtils.escapeQuotes(bookid)+"';", null);
			}
			return cursor;
		}catch (Exception e) {
			LogUtil.logError(e);
		}
		return null;
	}

	/**
	 * Only live notes of the file that have no url, so notes attached to an online book are left
	 * out.
	 */
	public Cursor getNotesWithoutUrl(String fileName) {
		try{
			fileName = StorageUtils.removePathPrefix(fileName);
			Cursor cursor = db.rawQuery(" SELECT * FROM "+NOTE_TABLE+" where deleteFlag = 0 And (url isNull Or url = '') And AbsoluteFileName='"+SqlUtils.escapeQuotes(fileName)+"';", null);
			return cursor;
		}catch (Exception e) {
		}
		return null;
	}

	/**
	 * ids is a comma-separated list of numeric ids placed inside IN (...), for example "3,7,9".
	 */
	public Cursor getNotesByIds(String ids) {
		try{
			Cursor cursor = db.rawQuery(" SELECT * FROM "+NOTE_TABLE+" where deleteFlag = 0 And id In("+SqlUtils.escapeQuotes(ids)+");", null);
			return cursor;
		}catch (Exception e) {
			LogUtil.logError(e);
		}
		return null;
	}

	/**
	 * Column 9 of SELECT * is ChapterIndex in the table's declared column order. Returns 0 when no
	 * live row matches. db is not checked here.
	 */
	public int getStoredChapterIndex(String fileName) {
		fileName = StorageUtils.removePathPrefix(fileName);
		Cursor cursor = db.rawQuery("select * from "+HISTORY_TABLE+" where deleteFlag = 0 And AbsoluteFileName='"+SqlUtils.escapeQuotes(fileName)+"';", null);
		if (cursor != null) {
			int ret = cursor.moveToFirst() ? cursor.getInt(9) : 0;
			cursor.close();
			return ret;
		}
		return 0;
	}

	/**
	 * Single live note by its autoincrement id; the caller closes the cursor.
	 */
	public Cursor getNoteCursorById(int noteId) {
		if(db==null)
			return null;
		try{
			Cursor cursor = db.rawQuery(" SELECT * FROM "+NOTE_TABLE+" where deleteFlag = 0 And id = "+noteId+" ;", null);
			return cursor;
		}catch (Exception e) {
			LogUtil.logError(e);
		}
		return null;
	}

	/**
	 * The file type decides how a note's position is keyed: online books use BookId and chapter
	 * index; .rar files use the chapter name; .chm, .epub and .zip use the chapter index; other
	 * files match every note of the file. Extensions are compared in lower case, so "Book.EPUB"
	 * takes the chapter-index branch.
	 */
	public Cursor getNoteCursorForFile(String fileName, String bookid, String url, int chapterIndex, String chapterName){
		if(db==null)
			return null;
		try{
			if(!new NdbFile(fileName).isNdb()) fileName = StorageUtils.removePathPrefix(fileName);
			Cursor cursor;
			if(url!=null && !url.equals("")){
				cursor = db.rawQuery("select * from "+NOTE_TABLE+" where deleteFlag = 0 And BookId = '"+SqlUtils.escapeQuotes(bookid)+"' And ChapterIndex = "+chapterIndex+";", null);
			}else if(fileName.toLowerCase().endsWith(".rar")){
				cursor = db.rawQuery("select * from "+NOTE_TABLE+" where deleteFlag = 0 And AbsoluteFileName='"+SqlUtils.escapeQuotes(fileName)+"' And ChapterName = '"+SqlUtils.escapeQuotes(chapterName)+"';", null);
			}else if(fileName.toLowerCase().endsWith(".chm") || fileName.toLowerCase().endsWith(".epub") || fileName.toLowerCase().endsWith(".zip")){
				cursor = db.rawQuery("select * from "+NOTE_TABLE+" where deleteFlag = 0 And AbsoluteFileName='"+SqlUtils.escapeQuotes(fileName)+"' And ChapterIndex = "+chapterIndex+";", null);
			}else{
				cursor = db.rawQuery("select * from "+NOTE_TABLE+" where deleteFlag = 0 And AbsoluteFileName='"+SqlUtils.escapeQuotes(fileName)+"';", null);
			}
			return cursor;
		} catch (Exception e) {
			LogUtil.logError(e);
		}
		return null;
	}

	/**
	 * Percent read for one chapter of the book, taken from its most recently read row; 0 when
	 * there is none.
	 */
	public int getPercentum(String bookid, int chapterIndex) {
		return queryHistoryInt(bookid,chapterIndex,"Percentum");
	}

	public String getMarkPlace(String filePath) {
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			// filePath is used exactly as given, without removePathPrefix, so callers must pass
			// the stored form.
			String sql = "select * from "+HISTORY_TABLE+" where deleteFlag = 0 And AbsoluteFileName='"+SqlUtils.escapeQuotes(filePath)+"'";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				// With no matching row, reading column 1 fails and the Throwable catch turns that
				// into a null result. Column 1 is MarkPlace.
				cursor.moveToFirst();
				String chapterName = cursor.getString(1);
				cursor.close();
				return chapterName;
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	public Cursor getUnfinishedHistory(int limit)
	{
		if (db == null) {
			return null;
		}
		try{
			// A limit of 0 or less returns every row. Rows whose Percentum is NULL are excluded,
			// because NULL < 100 is not true in SQL.
			Cursor cursor = db.rawQuery(" SELECT * FROM "+HISTORY_TABLE+" Where deleteFlag = 0 And Percentum < 100 " + " Order By LastReadTime DESC" + (limit > 0 ? " LIMIT " + limit : "") + ";", null);
			return cursor;
		} catch(Exception e) {
			LogUtil.logException(e);
			return null;
		}
	}

	/**
	 * db is not checked first; when it is null, the resulting exception is caught as a Throwable
	 * and null is returned.
	 */
	public Cursor getActiveHistoryCursor() {
		try {
			Cursor cursor = db.rawQuery("SELECT * FROM "+HISTORY_TABLE+" Where deleteFlag = 0 " + " Order By LastReadTime " + " DESC ", null);
			return cursor;
		} catch(Throwable e) {
			return null;
		}
	}

	public Cursor getHistoryCursorForBook(String bookId, String fileName) {
		try{
			if(!new NdbFile(fileName).isNdb()) fileName = StorageUtils.removePathPrefix(fileName);
			// Matches either an online row of the book or a row of the local file, so one cursor
			// covers both ways a book can be stored. The bookId is trimmed after escaping.
			Cursor cursor = db.rawQuery(" SELECT * FROM "+HISTORY_TABLE+" where deleteFlag = 0 And ((not url isNull And url <> '' And BookId = '" + SqlUtils.escapeQuotes(bookId).trim() + "') Or (AbsoluteFileName='" + SqlUtils.escapeQuotes(fileName) + "'));", null);
			return cursor;
		}catch (Exception e) {
			LogUtil.logError(e);
		}
		return null;
	}

	/**
	 * Live rows of one book and one type; type is the value saveHistory writes from
	 * getDownloadStatus.
	 */
	public Cursor getHistoryCursorByType(String bookId, int type) {
		try{
			Cursor cursor = db.rawQuery(" SELECT * FROM "+HISTORY_TABLE+" where deleteFlag = 0 " + " And type = " + type + " And BookId = '" + SqlUtils.escapeQuotes(bookId).trim() + "' ;", null);
			return cursor;
		}catch (Exception e) {
			LogUtil.logError(e);
			return null;
		}
	}

	/**
	 * Chapter index from the book's most recently read row across all chapters; 0 when there is
	 * none.
	 */
	public int getChapterIndex(String bookid) {
		return queryHistoryIntByBook(bookid,"ChapterIndex");
	}

	/**
	 * The chapter-record table has no deleteFlag column, so every matching row is returned.
	 */
	public Cursor getChapterRecordByIndex(String bookid, int chapterIndex) {
		if(db==null)
			return null;
		try{
			Cursor cursor = db.rawQuery("select * from "+CHAPTER_RECORD_TABLE+" where BookId='"+SqlUtils.escapeQuotes(bookid).trim()+"' and ChapterIndex="+chapterIndex+";", null);
			return cursor;
		} catch (Exception e) {
			return null;
		}
	}

	public Cursor getHistoryByTypeAndBook(String bookId,String filePath, int type) {
		if(db==null)
			return null;
		try{
			// Live rows of the given type and BookID; the caller closes the cursor.
			Cursor cursor = db.rawQuery("select * from "+HISTORY_TABLE+" where deleteFlag = 0 " + " And type = " + type + " And BookID = '" + SqlUtils.escapeQuotes(bookId).trim() + "' ;", null);
			return cursor;
		}catch (Exception e) {
			return null;
		}
	}


	/**
	 * Live rows of a file, found after stripping the path prefix.
	 */
	public Cursor getHistoryCursorByFile(String filePath) {
		if (db == null) {
			return null;
		}
		try {
			filePath = StorageUtils.removePathPrefix(filePath);
			Cursor cursor = db.rawQuery("select * from "+HISTORY_TABLE+" where deleteFlag = 0 And  AbsoluteFileName='"+SqlUtils.escapeQuotes(filePath)+"';", null);
			return cursor;
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return null;
	}
	
	/**
	 * Live rows of the book, unsorted; the caller closes the cursor.
	 */
	public Cursor getHistoryCursorByBook(String bookId) {
		if(db==null)
			return null;
		try{
			Cursor cursor = db.rawQuery("select * from "+HISTORY_TABLE+" where deleteFlag = 0 And BookID='"+SqlUtils.escapeQuotes(bookId)+"';", null);
			return cursor;
		}catch (Exception e) {
			return null;
		}
	}

	/**
	 * Both ids are bound as parameters, and String.valueOf turns a null id into the text "null".
	 * There is no deleteFlag filter, so soft-deleted rows are returned too.
	 */
	public Cursor getHistoryCursorBySite(String bookId, String siteId) {
		if(db==null)
			return null;
		try{
			Cursor cursor = db.rawQuery("select * from "+HISTORY_TABLE+" where SiteID = ? And BookID = ? ;",
					new String[] { String.valueOf(siteId), String.valueOf(bookId) });
			return cursor;
		}catch (Exception e) {
			return null;
		}
	}

	public Cursor getAllHistoryCursor() {
		try {
			// The isOpen check also covers a handle already closed by closeDatabase.
			if(db != null && db.isOpen()) {
				Cursor cursor = db.rawQuery(" SELECT * " + " FROM " + HISTORY_TABLE + " where deleteFlag = 0;", null);
				return cursor;
			}
		} catch(Exception e) {
			LogUtil.logError(e);
			return null;
		}
		return null;
	}

	/**
	 * A null chapter name falls back to every live row of the file.
	 */
	public Cursor getHistoryCursorByChapter(String filePath, String chaptername) {
		if(db==null)
			return null;
		if(chaptername==null){
			return getHistoryCursorByFile(filePath);
		}
		try{
			filePath = StorageUtils.removePathPrefix(filePath);
			Cursor cursor = db.rawQuery("select * from "+HISTORY_TABLE+" where deleteFlag = 0 And AbsoluteFileName='"+SqlUtils.escapeQuotes(filePath)+"' and ChapterName='" + SqlUtils.escapeQuotes(chaptername).trim() + "';", null);
			return cursor;
		}catch (Exception e) {
		}
		return null;
	}

	public Cursor getAudioHistoryCursor() {
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try{
			// Selects rows by one fixed extra_flag value, with no deleteFlag filter; on failure
			// the cursor stays null.
			String sql = " Select * from "+HISTORY_TABLE+" WHERE extra_flag='250252'";
			cursor = db.rawQuery(sql, null);
		} catch(Throwable e) {
			
		}
		return cursor;
	}
	
	public Cursor getVisibleHistoryCursor(boolean descend) {
		try {
			// Only live rows whose extra_flag is 0 or one of two fixed values; rows written by
			// saveListenHistory carry the first of those values.
			String select = "SELECT * FROM "+HISTORY_TABLE+" Where deleteFlag = 0 and (extra_flag = 0 or extra_flag='250250' or extra_flag='250251' ) Order By LastReadTime " + (descend ? " DESC " : "");
			Cursor cursor = db.rawQuery(select, null);
			return cursor;
		} catch(Throwable e) {
			return null;
		}
	}
	/**
	 * 上架语音
	 */
	public Cursor getOnlineListenCursor() {
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try{
			// Matches rows whose extra_flag equals ResTypeParser.ID_FIRST, which saveVoiceRecord
			// writes when assist is false, or a second fixed value. There is no deleteFlag filter.
			String sql = " Select * from "+HISTORY_TABLE+" WHERE extra_flag='"+ResTypeParser.ID_FIRST+"' or  extra_flag='250251'";
			cursor = db.rawQuery(sql, null);
		} catch(Throwable e) {
			
		}
		return cursor;
	}

	/**
	 * Copies the file's live history row into a record using the same field mapping saveHistory
	 * uses when writing: MarkPlace to fileName, MarkExcursion to downloadedBytes, SectOffset to
	 * chunkCount, Percentum to percent, ChapterName to displayName, ReadTime to fileSize,
	 * ChapterIndex to total, offset to errorCode and LastReadTime to appVersion. Returns null when
	 * nothing matches.
	 */
	public DownloadTaskRecord getHistoryRecordByFile(String filePath) {
		if (db == null) {
			return null;
		}
		DownloadTaskRecord info = null;
		Cursor cursor = null;
		try {
			String path = StorageUtils.removePathPrefix(filePath);
			
			cursor = db.rawQuery("select MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,ReadTime, ChapterIndex, offset," +
					"LastReadTime from "+HISTORY_TABLE+" where deleteFlag = 0 And AbsoluteFileName=?", 
					new String[] { path });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					info = new DownloadTaskRecord();
					// The local path is set to the caller's original path, not the stripped key
					// used in the query.
					info.setLocalPath(filePath);
					info.setFileName(cursor.getString(0));
					info.setDownloadedBytes(cursor.getInt(1));
					info.setChunkCount(cursor.getInt(2));
					info.setPercent(cursor.getInt(3));
					info.setDisplayName(cursor.getString(4));
					info.setFileSize(cursor.getLong(5));
					info.setTotal(cursor.getInt(6));
					info.setErrorCode(cursor.getInt(7));
					info.setAppVersion(cursor.getString(8));
				}
			}
		} catch (Throwable e) {
			LogUtil.logError(e);
		} finally {
			closeCursor(cursor);
		}
		
		return info;
	}

	/**
	 * Alias for getHistoryRecordByBook.
	 */
	public DownloadTaskRecord findRecord(String bookId) {
		return getHistoryRecordByBook(bookId);
	}

	/**
	 * Same mapping as getHistoryRecordByFile, keyed by BookID, with localPath taken from the
	 * stored AbsoluteFileName. With several live rows and no ORDER BY, which row comes first is
	 * not defined.
	 */
	public DownloadTaskRecord getHistoryRecordByBook(String bookId) {
		if (db == null) {
			return null;
		}
		DownloadTaskRecord info = null;
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery("select MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,ReadTime, ChapterIndex, offset, AbsoluteFileName ," +
					"LastReadTime from "+HISTORY_TABLE+" where deleteFlag = 0 And BookID=?", 
					new String[] { bookId });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					info = new DownloadTaskRecord();
					info.setLocalPath(cursor.getString(8));
					info.setFileName(cursor.getString(0));
					info.setDownloadedBytes(cursor.getInt(1));
					info.setChunkCount(cursor.getInt(2));
					info.setPercent(cursor.getInt(3));
					info.setDisplayName(cursor.getString(4));
					info.setFileSize(cursor.getLong(5));
					info.setTotal(cursor.getInt(6));
					info.setErrorCode(cursor.getInt(7));
					info.setAppVersion(cursor.getString(9));
				}
			}
		} catch (Throwable e) {
			LogUtil.logError(e);
		} finally {
			closeCursor(cursor);
		}

		return info;
	}

	/**
	 * Chapter name of the book's most recently read row, including soft-deleted rows; "" for an
	 * empty id, no row or an error.
	 */
	public String getChapterName(String bookId) {
		if(TextUtils.isEmpty(bookId)) { return "";}
		if(db==null)
			return "";
		String chapterName = "";

		Cursor cursor = null;
		try {
			String sql = "SELECT ChapterName From "+HISTORY_TABLE+" WHERE BookID =?"
					+ " Order By  LastReadTime desc";
			cursor = db.rawQuery(sql, new String[] { bookId });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					chapterName = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			LogUtil.logError(e);
		} finally {
			if( cursor != null && !cursor.isClosed()) { 
				cursor.close();
			}
		}

		return chapterName;
	}

	/**
	 * Counts every history row, soft-deleted ones included; 0 when the database is missing or
	 * closed.
	 */
	public int getHistoryCount( ) {
		int historyCount = 0;
		if (db != null && db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select count(*) from "+HISTORY_TABLE, null);
				if (null != cursor) {
					if (cursor.getCount() == 1) {
						cursor.moveToFirst();
						historyCount = cursor.getInt(0);
					}
				}
			} catch (Throwable e) {
				LogUtil.logError(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return historyCount;
	}

	/**
	 * Orders by ReadTime, the millisecond stamp updateReadTime writes. limit applies only when
	 * useLimit is true; a null db ends in the catch and null.
	 */
	public Cursor getSortedHistoryCursor(boolean descend, boolean useLimit, int limit) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM "+HISTORY_TABLE+" Where deleteFlag = 0 Order By ReadTime " 
					+ (descend ? " DESC " : "") + (useLimit ? (" Limit " + limit) : ""), null);
		} catch (Exception e) {
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Builds up to limit records, newest ReadTime first. Columns map to localPath, fileName,
	 * downloadedBytes, chunkCount, percent, displayName, downloadUrl (BookID), total
	 * (ChapterIndex), packageName (url) and startTime (extra_flag); ReadTime is selected but not
	 * copied.
	 */
	public ArrayList<DownloadTaskRecord> getRecentHistory(int limit) {
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("select AbsoluteFileName,MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,BookID,ReadTime,ChapterIndex,url ,extra_flag from "+HISTORY_TABLE+" Where deleteFlag = 0 Order By ReadTime DESC limit 0,"+limit, null);
			if(cursor!=null){
				cursor.moveToFirst();
				ArrayList <DownloadTaskRecord> resultList = new ArrayList<DownloadTaskRecord>();
				int readCount = cursor.getCount();
				// Clamps the loop to the rows returned: limit 10 with 4 rows builds 4 records, and
				// a negative limit builds none, which gives an empty list.
				if (readCount < limit) {
					limit = readCount;
				}
				int i;
				for (i = 0; i < limit; i++) {
					DownloadTaskRecord info = new DownloadTaskRecord();
					info.setLocalPath(cursor.getString(0));
					info.setFileName(cursor.getString(1));
					info.setDownloadedBytes(cursor.getInt(2));
					info.setChunkCount(cursor.getInt(3));
					info.setPercent(cursor.getInt(4));
					info.setDisplayName(cursor.getString(5));
					info.setDownloadUrl(cursor.getString(6));					
					info.setTotal(cursor.getInt(8));
					info.setPackageName(cursor.getString(9));
					info.setStartTime(cursor.getInt(10));
					cursor.moveToNext();
					resultList.add(info);
				}
				cursor.close();
				return resultList;
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * LIKE is case-insensitive for ASCII letters in SQLite, which matches the equalsIgnoreCase
	 * check in saveSmiley; % or _ in the text act as wildcards.
	 */
	private void deleteSmiley(SmileyInfo smiley) {
		if (null != smiley && db != null) {
			try {
				db.execSQL("Delete From " + SMILEY_TABLE + " Where tip like '" + SqlUtils.escapeQuotes(smiley.text).trim() + "';");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取表情面板中表情历史记录
	 */
	
	public List<SmileyInfo>  getSmileys() {
        // Reads every smiley row in the order SQLite returns it, mapping tip, name, path and time.
        // The result is empty when db is null and null when the query fails.
        List<SmileyInfo> history = new ArrayList<SmileyInfo>();
        if (db == null) {
            return history;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + SMILEY_TABLE + ";", null);
            if (null != cursor) {
                int record = cursor.getCount();
                if (record > 0) {
                    cursor.moveToFirst();
                    SmileyInfo info = null;
                    for (int i = 0; i < record; i++ ) {
                        info = new SmileyInfo();
                        info.text = cursor.getString(0);
                        info.iconName = cursor.getString(1);
                        info.path = cursor.getString(2);
                        info.timestamp = cursor.getLong(3);
                        
                        history.add(info);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
        	 history = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtil.printException(e);
                }
            }
        }
        return history;
    }

	/**
	 * Soft-deletes one note and stamps LastReadTime, so the change can be picked up later; reads
	 * ignore it from then on.
	 */
	public boolean deleteNoteById(int noteid){
		if(db==null)
			return false;
		try{		
			String cmd = "Update "+NOTE_TABLE+" Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') " +
					"where id = "+noteid+";";
			db.execSQL(cmd);
			return true;
		}catch(Exception ex){			
		}
		return false;
	}
	
	/**
	 * idlist is pasted inside IN (...) and must be a non-null, comma-separated list of ids, such
	 * as "4,9"; an empty string returns false before any SQL runs.
	 */
	public boolean deleteNotesByIds(String idlist){
		if(idlist.equals("")){
			return false;
		}
		if(db==null)
			return false;
		try{		
			String cmd = "Update "+NOTE_TABLE+" Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') " +
					"where id In ("+idlist+");";
			db.execSQL(cmd);
			return true;
		}catch(Exception ex){			
		}
		return false;
	}

	/**
	 * Removes a note row outright rather than soft-deleting it. A BookID that is empty or "0"
	 * switches the match to file path plus begin location. This method does not call
	 * setNetworkEnabled.
	 */
	public boolean deleteNote(String bookId, String fileName, int chapterIndex, long beginLocation){
		if(db==null)
			return false;
		try{
			if(!StringUtil.isEmpty(bookId) && !bookId.equals("0")){
				db.execSQL("DELETE FROM "+NOTE_TABLE+" where BookID = ? AND ChapterIndex = "+chapterIndex+" AND noteBeginLocation = "+beginLocation+";",
						new Object[] { bookId });
			}else{
				db.execSQL("DELETE FROM "+NOTE_TABLE+" where AbsoluteFileName = ? AND noteBeginLocation = "+beginLocation+";",
						new Object[] { String.valueOf(fileName) });
			}
			return true;
		}catch(Exception ex){
			return false;
		}
	}

	/**
	 * Soft-deletes every note of the file. setNetworkEnabled is reached only after the update
	 * succeeds, because a failure returns first.
	 */
	public synchronized boolean deleteNotesByFile(String filename){
		if(db==null)
			return false;
		try{
			if(!new NdbFile(filename).isNdb()) filename = StorageUtils.removePathPrefix(filename);			
			String cmd = "Update "+NOTE_TABLE+" Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') " +
					"where AbsoluteFileName='"+SqlUtils.escapeQuotes(filename)+"';";
			db.execSQL(cmd);
		}catch(Exception ex){
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//删除记录，允许同步
		return true;
	}

	/**
	 * Soft-deletes the notes matching all three site and book keys.
	 */
	public synchronized boolean deleteNotesBySite(int SiteFlag, String SiteID, String BookID){
		if(db==null)
			return false;
		try{			
			String cmd = "Update "+NOTE_TABLE+" Set deleteFlag = 1 "+" , LastReadTime = datetime('now', 'localtime') " +
					" where SiteFlag = "+SiteFlag+" and SiteID = '"+SqlUtils.escapeQuotes(SiteID)+"'"+
					" and BookID = '"+SqlUtils.escapeQuotes(BookID)+"';";
			db.execSQL(cmd);
		}catch(Exception ex){
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//删除记录，允许同步
		return true;
		
	}

	/**
	 * With no url, every note of the local file is soft-deleted; otherwise every note of the book,
	 * with the BookId derived from the url when missing.
	 */
	public synchronized boolean deleteNotesByBook(String filename, String bookid, String url, int chapterIndex,String chapterName){
		if(db==null)
			return false;
		try{
			filename = StorageUtils.removePathPrefix(filename);
			if(url==null || url.equals("")){
				String cmd = "Update "+NOTE_TABLE+" Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') " +
				"where AbsoluteFileName = '"+SqlUtils.escapeQuotes(filename)+"';";
				db.execSQL(cmd);
			}else{
				if (TextUtils.isEmpty(bookid)) {
					bookid = AppUtil.extractBookId(url);
				}
				String cmd = "Update "+NOTE_TABLE+" Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') " +
				"where BookId = '"+SqlUtils.escapeQuotes(bookid)+"';";
				db.execSQL(cmd);
			}
		}catch(Exception ex){
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//删除记录，允许同步
		return true;
	}

	/**
	 * Writes one note, first deleting any note at the same position so that saving again replaces
	 * it rather than duplicating it. Note columns are filled from unrelated DownloadTaskInfo
	 * fields, listed at the insert below.
	 */
	public synchronized boolean saveNote(DownloadTaskInfo downloadInfo){
		if(db==null)
			return false;
		try{
			String fileName = downloadInfo.getLocalPath();
			NdbFile hndbFile = new NdbFile(downloadInfo.getLocalPath());
			if(!hndbFile.isNdb()){
				fileName = StorageUtils.removePathPrefix(downloadInfo.getLocalPath());
				if (downloadInfo.getDownloadUrl() == null || downloadInfo.getDownloadUrl().equals("")) {
					// For a non-Ndb file with no url, the BookId from NdbFile is written back into
					// the caller's object, so the caller sees the change.
					downloadInfo.setDownloadUrl(String.valueOf(hndbFile.getBookId()));
				}
			}
			//删除同名笔记
			if(TextUtils.isEmpty(downloadInfo.getPackageName())) {
				// With no url, the note's position is keyed by file type, following the same rules
				// as getNoteCursorForFile: .rar uses the chapter name and .chm, .epub and .zip use
				// the chapter index, each together with noteBeginLocation.
				if(fileName.toLowerCase().endsWith(".rar")){
					db.execSQL("Delete from "+NOTE_TABLE+" where (url isNull OR url = '') And AbsoluteFileName='"+SqlUtils.escapeQuotes(fileName).trim()+"' And ChapterName = '"+SqlUtils.escapeQuotes(downloadInfo.getDisplayName())+"' And noteBeginLocation = "+downloadInfo.getStartTime()+";");
				}else if(fileName.toLowerCase().endsWith(".chm") || fileName.toLowerCase().endsWith(".epub") || fileName.toLowerCase().endsWith(".zip")){
					db.execSQL("Delete from "+NOTE_TABLE+" where (url isNull OR url = '') And AbsoluteFileName='"+SqlUtils.escapeQuotes(fileName).trim()+"' And ChapterIndex = "+downloadInfo.getTotal()+" And noteBeginLocation ="+downloadInfo.getStartTime()+";");
				}else{
					db.execSQL("Delete from "+NOTE_TABLE+" where (url isNull OR url = '') And AbsoluteFileName='"+SqlUtils.escapeQuotes(fileName).trim()+"'" +
							"  and noteBeginLocation = "+downloadInfo.getStartTime()+";");
				}
			}else {
				// Online note: the old copy is found by BookID, chapter index and begin location.
				db.execSQL("Delete From "+NOTE_TABLE+" Where BookID = '"+SqlUtils.escapeQuotes(downloadInfo.getDownloadUrl()).trim()+"' AND ChapterIndex ="+downloadInfo.getTotal()+" AND noteBeginLocation ="+downloadInfo.getStartTime()+";");
			}
			//保存笔记
			String lastReadTime = null;
			// A stored time carried in md5 is kept, for example when moveNotesToFile re-saves an
			// existing note; otherwise the current local time is used.
			String appVersion = downloadInfo.getMd5();
			if (StringUtil.isEmpty(appVersion)) {
				lastReadTime = "datetime('now', 'localtime')";
			} else {
				lastReadTime = "'"+SqlUtils.escapeQuotes(appVersion)+"'";
			}
			// Column to field: MarkPlace from fileName, MarkExcursion from downloadedBytes,
			// SectOffset from percent, ReadTime from fileSize, Percentum from taskId, ChapterIndex
			// from total, SiteID from savePath, BookID from downloadUrl, SiteFlag from flags, url
			// from packageName, offset from retryCount, note range from startTime and endTime,
			// color from progress, noteContent from mimeType, and type from downloadStatus.
			String cmd="insert into "+NOTE_TABLE
			+"(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,"
			+"ReadTime,"
			+"Percentum,"
			+"ChapterName,"
			+"ChapterIndex,"
			+"SiteID,"
			+"BookID,"
			+"SiteFlag,"
			+"LastReadTime,"
			+"url,"
			+"offset,"
			+"noteBeginLocation,"
			+"noteEndLocation,"
			+"color,"
			+"noteContent,"
			+"type)"
			+ "values('"
			+SqlUtils.escapeQuotes(fileName).trim()+"',"
			+"'"+SqlUtils.escapeQuotes(downloadInfo.getFileName()).trim()+"',"
			+downloadInfo.getDownloadedBytes()+","
			+downloadInfo.getPercent()+","
			+downloadInfo.getFileSize()+","
			+downloadInfo.getTaskId()+","
			+"'"+SqlUtils.escapeQuotes(downloadInfo.getDisplayName())+"',"
			+downloadInfo.getTotal()+","
			+"'"+SqlUtils.escapeQuotes(downloadInfo.getSavePath()).trim()+"',"
			+"'"+SqlUtils.escapeQuotes(downloadInfo.getDownloadUrl()).trim()+"',"
			+downloadInfo.getFlags()+","
			+lastReadTime+","
			+"'"+SqlUtils.escapeQuotes(downloadInfo.getPackageName()).trim()+"',"
			+downloadInfo.getRetryCount()+","
			+downloadInfo.getStartTime()+","
			+downloadInfo.getEndTime()+","
			+downloadInfo.getProgress()+","
			+"'"+SqlUtils.escapeQuotes(downloadInfo.getMimeType()).trim()+"',"
			+downloadInfo.getDownloadStatus()+");";
			db.execSQL(cmd);
		}catch(Exception ex){
			LogUtil.logException(ex);
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//addNote，允许同步
		return true;
	}

	/**
	 * Moves history first, then every note of the old file to the new path, and finally
	 * soft-deletes the old notes. Errors are logged and are not returned.
	 */
	public void moveNotesToFile(String oldFileName, String newFileName){
		try{
			renameHistory(oldFileName,newFileName);
			Cursor cursor = null;
			try{
				// Empty bookid and url select the file-path branch of getNotesCursor, so exactly
				// the old file's live notes are read.
				cursor = getNotesCursor(oldFileName, "", "");
				if(null!=cursor&&cursor.getCount()>0){
					int count = cursor.getCount();
					int i;
					// Rows are walked from last to first, so the copies are inserted in reverse
					// order and each receives a new autoincrement id.
					cursor.moveToLast();
					for(i=0; i<count; i++){
						DownloadTaskInfo downloadInfo = new DownloadTaskInfo();
						// Indices follow NOTE_TABLE's declared order: 0 id, 2 MarkPlace, 3
						// MarkExcursion, 4 SectOffset, 6 ReadTime, 8 Percentum, 9 ChapterName, 10
						// ChapterIndex, 11 SiteID, 12 BookID, 13 SiteFlag, 14 LastReadTime, 15
						// url, 16 offset, 17 and 18 the note range, 19 color, 20 noteContent, 21
						// type and 22 deleteFlag. Each read mirrors the field saveNote writes for
						// that column.
						downloadInfo.setChunkCount(cursor.getInt(0));
						downloadInfo.setDownloadUrl(cursor.getString(12));
						downloadInfo.setTaskId(cursor.getInt(8));
						downloadInfo.setFileSize(cursor.getLong(6));				
						downloadInfo.setDownloadedBytes(cursor.getLong(3));
						downloadInfo.setFileName(cursor.getString(2));
						downloadInfo.setPercent(cursor.getInt(4));
						downloadInfo.setDisplayName(cursor.getString(9));
						downloadInfo.setTotal(cursor.getInt(10));
						downloadInfo.setMd5(cursor.getString(14));
						downloadInfo.setStartTime(cursor.getLong(17));
						downloadInfo.setEndTime(cursor.getLong(18));
						downloadInfo.setProgress(cursor.getInt(19));
						downloadInfo.setMimeType(cursor.getString(20));
						downloadInfo.setPackageName(cursor.getString(15));
						downloadInfo.setDownloadStatus(cursor.getInt(21));
						downloadInfo.setSortOrderCode(cursor.getInt(22));
						downloadInfo.setSavePath(cursor.getString(11));
						downloadInfo.setFlags(cursor.getInt(13));
						downloadInfo.setRetryCount(cursor.getInt(16));
						downloadInfo.setLocalPath(newFileName);
						saveNote(downloadInfo);
						cursor.moveToPrevious();
					}
					// This runs only when at least one note was copied.
					deleteNotesByFile(oldFileName);
				}
			}catch (Exception e) {
				LogUtil.logError(e);
			}finally{
				closeCursor(cursor);
			}
		}catch(Exception e){
			LogUtil.logError(e);
		}
	}

	/**
	 * Re-saves the old file's live history row under the new name through saveHistory, with
	 * NewUpDate forced to 1, and then soft-deletes the old path.
	 */
	public void renameHistory(String oldFileName, String newFileName) {
		if (db == null) {
			return;
		}
		Cursor cursor = null;
		try {
			// The selected column order fixes the indices read below: 6 BookID goes to
			// downloadUrl, 11 type to downloadStatus, 13 SiteID to savePath, 14 SiteFlag to
			// progress and 16 LastReadTime to appVersion. Column 15, NewUpDate, is not read back.
			cursor = db.rawQuery("select AbsoluteFileName,MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,BookID,ReadTime,ChapterIndex,url,offset, type, deleteFlag, SiteID, SiteFlag, NewUpDate, LastReadTime from "+HISTORY_TABLE+" where deleteFlag = 0 And AbsoluteFileName='"
					+ SqlUtils.escapeQuotes(StorageUtils.removePathPrefix(oldFileName)) + "';", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				DownloadTaskRecord info = new DownloadTaskRecord();
				info.setLocalPath(cursor.getString(0));
				info.setFileName(cursor.getString(1));
				info.setDownloadedBytes(cursor.getInt(2));
				info.setChunkCount(cursor.getInt(3));
				info.setPercent(cursor.getInt(4));
				info.setDisplayName(cursor.getString(5));
				info.setDownloadUrl(cursor.getString(6));
				info.setFileSize(cursor.getLong(7));
				info.setTotal(cursor.getInt(8));
				info.setPackageName(cursor.getString(9));
				info.setErrorCode(cursor.getInt(10));
				info.setDownloadStatus(cursor.getInt(11));
				info.setDeleteFlag(cursor.getInt(12));
				info.setSavePath(cursor.getString(13));
				info.setProgress(cursor.getInt(14));
				// Becomes NewUpDate in saveHistory's insert.
				info.setFlags(1);
				info.setAppVersion(cursor.getString(16));
				info.setLocalPath(newFileName);
				// for images the chapter name is the file name
				if (AppUtil.matchesFileEnding(newFileName, R.array.fileEndingImage)) {
					// For image files the display name becomes the last path segment, for example
					// "/a/b/pic.jpg" gives "pic.jpg".
					info.setDisplayName(newFileName.substring(newFileName.lastIndexOf('/') + 1));
				}
				// When the record has a BookID, saveHistory's own delete step removes every row of
				// that type and BookID, the old path's row included; deleteHistoryByFile then
				// soft-deletes any old-path rows that remain.
				saveHistory(info);
				deleteHistoryByFile(oldFileName);
			}
		} catch (Throwable e) {
		}
		closeCursor(cursor);
	}

	/**
	 * Soft-deletes every history row. A null db raises an exception that the catch turns into
	 * false.
	 */
	public synchronized boolean markAllHistoryDeleted() {
		try{
			String cmd = "Update "+HISTORY_TABLE+" Set deleteFlag = 1"+" , LastReadTime = datetime('now', 'localtime');";
			db.execSQL(cmd);
		}catch (Exception e) {
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//删除记录，允许同步
		return true;
	}

	/**
	 * filename is matched exactly as given, without removePathPrefix.
	 */
	public synchronized boolean markHistoryDeleted(String filename) {
		if(db==null)
			return false;
		try{
			String cmd = "Update "+HISTORY_TABLE+" Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') " +
			"where AbsoluteFileName='"+SqlUtils.escapeQuotes(filename)+"';";
			db.execSQL(cmd);
		}catch (Exception e) {
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//删除记录，允许同步
		return true;
	}

	/**
	 * Soft-deletes only the file's rows at the given MarkExcursion.
	 */
	public synchronized boolean markHistoryDeletedAtOffset(String filename, long markExcursion) {
		if(db==null)
			return false;
		try{
			String cmd = "Update "+HISTORY_TABLE+" Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') " +
			"where AbsoluteFileName='"+SqlUtils.escapeQuotes(filename)+"' and MarkExcursion="+markExcursion+";";
			db.execSQL(cmd);
		}catch (Exception e) {
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//删除记录，允许同步
		return true;
	}


	/**
	 * Matches the reduced path against both AbsoluteFileName and bookName, so rows written by the
	 * online save methods that store a bookName equal to it are soft-deleted too.
	 */
	public synchronized boolean deleteHistoryByFile(String filename) {
		if(db==null)
			return false;
		try{
			if(!new NdbFile(filename).isNdb()) filename = StorageUtils.removePathPrefix(filename);
			filename = SqlUtils.escapeQuotes(filename);
			
			String cmd = "Update "
					+ HISTORY_TABLE
					+ " Set deleteFlag = 1" 
					+ " , LastReadTime = datetime('now', 'localtime') "
					+ "where AbsoluteFileName='" + filename  + "' or  bookName='"+filename+"' ;";
			db.execSQL(cmd);
		}catch (Exception e) {
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//删除记录，允许同步
		return true;
	}

	/**
	 * A null chapter name soft-deletes every row of the file; otherwise only that chapter's rows.
	 */
	public boolean deleteHistoryByChapter(String filePath, String chapterName) {
		if(db==null)
			return false;
		try{
			filePath = StorageUtils.removePathPrefix(filePath);
			if(chapterName!=null){
				db.execSQL("Update "+HISTORY_TABLE+" Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') where AbsoluteFileName='"
						+SqlUtils.escapeQuotes(filePath)+"' and ChapterName='"+SqlUtils.escapeQuotes(chapterName)+"';");
			}else{
				db.execSQL("Update "+HISTORY_TABLE+" Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') where AbsoluteFileName='"
						+SqlUtils.escapeQuotes(filePath)+"';");
			}
		}catch (Exception e) {
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//删除记录，允许同步
		return true;
	}

	/**
	 * Soft-deletes the book's rows of one type.
	 */
	public synchronized boolean deleteHistoryByType(int type , String filename ,String bookid) {
		if (db == null) {
			return false;
		}
		try {
			String cmd = "Update "
					+ HISTORY_TABLE
					+ " Set deleteFlag = 1"
					+ " , LastReadTime = datetime('now', 'localtime') "
					+ "where type = " + type + " And BookID = '"
					+ SqlUtils.escapeQuotes(bookid) + "';";
			db.execSQL(cmd);
		} catch (Exception e) {
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);// 删除记录，允许同步
		return true;
	}

	/**
	 * Same update as deleteHistoryByType; SQLite matches column names without regard to case, so
	 * bookId finds BookID.
	 */
	public boolean deleteHistoryByTypeAndBook(int type , String bookid) {
		if (db == null) {
			return false;
		}
		try {
			String cmd = "Update "
					+ HISTORY_TABLE
					+ " Set deleteFlag = 1"
					+ " , LastReadTime = datetime('now', 'localtime') "
					+ "where type =" + type  + " and bookId = '"
					+ SqlUtils.escapeQuotes(bookid) + "';";
			db.execSQL(cmd);
		} catch (Exception e) {
			LogUtil.logException(e);
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);// 删除记录，允许同步
		return true;
	}

	/**
	 * Hard delete from the chapter records: by file when bookid is empty, otherwise by book and
	 * chapter.
	 */
	public synchronized boolean deleteChapterRecord(String bookid, int chapterIndex, String fileName){
		if(db==null)
			return false;
		try{
			if(StringUtil.isEmpty(bookid)){
				fileName = StorageUtils.removePathPrefix(fileName);
				String cmd = "Delete From "+CHAPTER_RECORD_TABLE+" where AbsoluteFileName='"+SqlUtils.escapeQuotes(fileName)+"';";
				db.execSQL(cmd);
			}else{
				String cmd = "Delete From "+CHAPTER_RECORD_TABLE+" where bookId='"+SqlUtils.escapeQuotes(bookid).trim()+"' and " +
						" ChapterIndex="+chapterIndex+";";
				db.execSQL(cmd);
			}
		}catch (Exception e) {
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//删除记录，允许同步
		return true;
	}


	/**
	 * Plain insert with no prior delete, so saving the same chapter twice leaves two rows. The
	 * field mapping matches saveHistory, minus type, NewUpDate and chapterId, and LastReadTime is
	 * always the current time.
	 */
	public synchronized boolean saveChapterRecord(DownloadTaskRecord record){
		if(db==null)
			return false;
		try{
			String fileName = StorageUtils.removePathPrefix(record.getLocalPath());
			String cmd="insert into "+CHAPTER_RECORD_TABLE+"" +
					"(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset," +
					"ReadTime,Percentum," +
					"ChapterName," +
					"ChapterIndex,SiteID,BookID,SiteFlag," +
					"LastReadTime" +
					",url,offset" +
					")values('"+SqlUtils.escapeQuotes(fileName).trim()+"',"+
							"'"+SqlUtils.escapeQuotes(record.getFileName()).trim()+"',"+record.getDownloadedBytes()+","+record.getChunkCount()+","+
							record.getFileSize()+","+
							record.getPercent()+","+
							"'"+SqlUtils.escapeQuotes(record.getDisplayName())+"',"+
							record.getTotal()+","+
							"'"+SqlUtils.escapeQuotes(record.getSavePath()).trim()+"',"+
							"'"+SqlUtils.escapeQuotes(record.getDownloadUrl()).trim()+"',"+record.getProgress()+","+
							"datetime('now', 'localtime')"+","+
							"'"+SqlUtils.escapeQuotes(record.getPackageName()).trim()+"',"+record.getErrorCode()+
							");";
			
			db.execSQL(cmd);
			
			LogUtil.logMessage("add ChapterRecord success");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//添加记录，允许同步
		return true;   
	}
	
	/**
	 * Replaces every row of the book, soft-deleted ones included, with one online-reading row.
	 * LastReadTime is set to now.
	 */
	public boolean replaceOnlineHistory(String bookid,int percentum,String chaptername,int extra,String url,String chapterId,int chapterIndex,
			String bookName,String coverUrl){
		if(db==null)
			return false;
		try{
			String cmd = "Delete From "+HISTORY_TABLE+" Where BookID = ?;";
			db.execSQL(cmd, new Object[] { String.valueOf(bookid) });
			
			cmd="insert into "+HISTORY_TABLE+"(BookID , Percentum ,url , ChapterName , " +
				"extra_flag , chapterId  , ChapterIndex ,bookName,coverUrl ,LastReadTime  ) " +
				"values (?,?,?,?,?,?,?,?,?,datetime('now', 'localtime'));";
			// Every value is bound as text, so a null argument is stored as the text "null";
			// numeric text is converted by the integer affinity of columns such as Percentum.
			db.execSQL(cmd, new Object[] { String.valueOf(bookid), String.valueOf(percentum), String.valueOf(url),
					String.valueOf(chaptername), String.valueOf(extra), String.valueOf(chapterId),
					String.valueOf(chapterIndex), String.valueOf(bookName), String.valueOf(coverUrl) });
		}catch (Exception e) {
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//添加记录，允许同步
		return true;
	}

	/**
	 * Same replace pattern, storing video position and total instead of Percentum. It does not
	 * call setNetworkEnabled.
	 */
	public boolean saveVideoHistory(String bookid,long videoPosition, long videoTotal,String chaptername,int extra,String url,String chapterId,int chapterIndex,
			String bookName,String coverUrl){
		if(db==null)
			return false;
		try{
			String cmd = "Delete From "+HISTORY_TABLE+" Where BookID = ?;";
			db.execSQL(cmd, new Object[] { String.valueOf(bookid) });
			
			cmd="insert into "+HISTORY_TABLE+"(BookID , videoPosition ,videoTotal , url , ChapterName , " +
				"extra_flag , chapterId  , ChapterIndex ,bookName,coverUrl ,LastReadTime  ) " +
				"values (?,?,?,?,?,?,?,?,?,?,datetime('now', 'localtime'));";
			db.execSQL(cmd, new Object[] { String.valueOf(bookid), String.valueOf(videoPosition), String.valueOf(videoTotal),
					String.valueOf(url), String.valueOf(chaptername), String.valueOf(extra), String.valueOf(chapterId),
					String.valueOf(chapterIndex), String.valueOf(bookName), String.valueOf(coverUrl) });
		}catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * chapterId of the book's most recently read row, or "".
	 */
	public String getChapterId(String bookid) {
		if(db==null)
			return "";
		try{
			return queryHistoryStringByBook(bookid,"chapterId");
		}catch (Exception e) {
		}
		return "";
	}

	/**
	 * videoPosition of the book's most recently read row, or 0.
	 */
	public long getVideoPosition(String bookid) {
		if(db==null)
			return 0;
		try{
			return queryHistoryLongByBook(bookid,"videoPosition");
		}catch (Exception e) {
		}
		return 0;	
	}
	
	/**
	 * videoTotal of the book's most recently read row, or 0.
	 */
	public long getVideoTotal(String bookid) {
		if(db==null)
			return 0;
		try{
			return queryHistoryLongByBook(bookid,"videoTotal");
		}catch (Exception e) {
		}
		return 0;	
	}
	/**
	 * Column 3 of SELECT * is SectOffset in the declared order; 0 when no live row. db is not
	 * checked first.
	 */
	public int getSectOffset(String absFileName) {
		absFileName = StorageUtils.removePathPrefix(absFileName);
		Cursor cursor = db.rawQuery("select * from " + HISTORY_TABLE
				+ " where deleteFlag = 0 And AbsoluteFileName='" + SqlUtils.escapeQuotes(absFileName) + "';", null);
		if (cursor != null) {
			int ret = cursor.moveToFirst() ? cursor.getInt(3) : 0;
			cursor.close();
			return ret;
		}
		return 0;
	}

	/**
	 * Replaces every row of the file, soft-deleted ones included, with a fresh local-reading row
	 * stamped with the current time. Columns not listed stay null or take their defaults.
	 */
	public synchronized boolean replaceHistory(String absFileName, 
			String markPlace, long markExcursion,int sectOffset, long readTime,
			int readNum, int percentum, int chapterIndex, String chapterName){
		if(db==null)
			return false;
		try{
			if(!new NdbFile(absFileName).isNdb()) absFileName = StorageUtils.removePathPrefix(absFileName);
			String cmd = "Delete From "+HISTORY_TABLE+" Where AbsoluteFileName = '"+SqlUtils.escapeQuotes(absFileName).trim()+"';";
			db.execSQL(cmd);
			cmd="insert into "+HISTORY_TABLE+"" +
					"(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset," +
					"ReadTime,ReadNum,Percentum," +
					"ChapterIndex," +
					"ChapterName,"+
					"LastReadTime" +
					")values('"+SqlUtils.escapeQuotes(absFileName).trim()+"',"+
							"'"+SqlUtils.escapeQuotes(markPlace).trim()+"',"+markExcursion+","+sectOffset+","+
							readTime+","+readNum+","+
							percentum+","+chapterIndex+","+
							"'"+SqlUtils.escapeQuotes(chapterName)+"'" +
							", datetime('now', 'localtime') "+
							");";
			db.execSQL(cmd);
		}catch (Exception e) {
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//添加记录，允许同步
		return true;
	}

	/**
	 * Same replacement as replaceHistory, but it sets NewUpDate to 1 and does not store a chapter
	 * index.
	 */
	public synchronized boolean replaceHistoryWithUpdate(String absFileName, 
			String markPlace, long markExcursion,int sectOffset, long readTime,
			int readNum, int percentum, String chapterName){
		if(db==null)
			return false;
		try{
			if(!new NdbFile(absFileName).isNdb()) absFileName = StorageUtils.removePathPrefix(absFileName);
			String cmd = "Delete From "+HISTORY_TABLE+" Where AbsoluteFileName = '"+SqlUtils.escapeQuotes(absFileName).trim()+"';";
			db.execSQL(cmd);
			cmd="insert into "+HISTORY_TABLE+"" +
					"(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset," +
					"ReadTime,ReadNum,Percentum," +
					"ChapterName,"+
					"NewUpDate,"+
					"LastReadTime" +
					")values('"+SqlUtils.escapeQuotes(absFileName).trim()+"',"+
							"'"+SqlUtils.escapeQuotes(markPlace).trim()+"',"+markExcursion+","+sectOffset+","+
							readTime+","+readNum+","+
							percentum+","+
							"'"+SqlUtils.escapeQuotes(chapterName)+"'" +
							",1, datetime('now', 'localtime') "+
							");";
			db.execSQL(cmd);
		}catch (Exception e) {
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//添加记录，允许同步
		return true;
	}

	/**
	 * Inserts all records in one transaction through a single compiled statement. Null or empty
	 * input and a missing db return true. There is no prior delete, so rows already present for
	 * the same file remain.
	 */
	public boolean saveHistoryBatch(ArrayList<DownloadTaskRecord> history_list){
		if(history_list == null || history_list.size() <= 0)
			return true;
		
		if (db == null) {
			return true;
		}
		
		try {
			// Parameter 12 falls back to the current local time through coalesce when it is bound
			// as NULL.
			SQLiteStatement stat = db.compileStatement("insert into "+HISTORY_TABLE+"" +
					"(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset," +
					"ReadTime,Percentum," +
					"ChapterName," +
					"ChapterIndex,SiteID,BookID,SiteFlag," +
					"LastReadTime" +
					",url,offset" +
					",type,NewUpDate" +
					")values(?,?,?,?,?,?,?,?,?,?,?,coalesce(?, datetime('now', 'localtime')),?,?,?,?)");
			
			db.beginTransaction();
			
			for(DownloadTaskRecord t : history_list){
				String absFileName = StorageUtils.removePathPrefix(t.getLocalPath());
				String appVersion = t.getAppVersion();
				// All 16 parameters are bound again for every record, so no value carries over
				// from the previous row.
				if (StringUtil.isEmpty(appVersion)) {
					stat.bindNull(12);
				}else {
					stat.bindString(12, appVersion);
				}
				
				stat.bindString(1, absFileName);
				// bindString rejects null, so optional text fields go through nullToEmpty.
				stat.bindString(2, nullToEmpty(t.getFileName()).trim());
				stat.bindLong(3, t.getDownloadedBytes());
				stat.bindLong(4, t.getChunkCount());
				stat.bindLong(5, t.getFileSize());
				stat.bindLong(6, t.getPercent());
				stat.bindString(7, nullToEmpty(t.getDisplayName()).trim());
				stat.bindLong(8, t.getTotal());
				stat.bindString(9, nullToEmpty(t.getSavePath()).trim());
				stat.bindString(10, nullToEmpty(t.getDownloadUrl()).trim());
				stat.bindLong(11, t.getProgress());
				stat.bindString(13, nullToEmpty(t.getPackageName()).trim());
				stat.bindLong(14, t.getErrorCode());
				stat.bindLong(15, t.getDownloadStatus());
				stat.bindLong(16, t.getFlags());
				
				// A failed insert returns false before setTransactionSuccessful, so endTransaction
				// rolls back the whole batch.
				if(stat.executeInsert() < 0){
					return false;
				}
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.logError(e);
			return false;
		}finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		
		return true;
	}

	/**
	 * Adds bare rows holding only a path and offset 0, in one transaction; the other columns take
	 * their defaults, such as deleteFlag 0. Paths are stored as given, without removePathPrefix.
	 * One failure rolls back every row.
	 */
	public void insertHistoryPlaceholders(ArrayList<String> fileNames){
		if(fileNames == null || fileNames.size() <= 0)
			return;
		
		if (db == null) {
			return;
		}
		
		try {
			SQLiteStatement stat = db.compileStatement(" insert into "+HISTORY_TABLE+"" +
					"(AbsoluteFileName, offset" +
					") values(?,?)");
			
			db.beginTransaction();
			
			for(String fileName : fileNames){
				stat.bindString(1, fileName);
				stat.bindLong(2, 0);
				
				stat.executeInsert();
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.logError(e);
		}finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Removes the rows of each path outright, in one transaction; paths are matched as given.
	 */
	public void deleteHistoriesByFile(ArrayList<String> fileNames){
		if(fileNames == null || fileNames.size() <= 0)
			return;
		
		if (db == null) {
			return;
		}
		
		try {
			SQLiteStatement stat = db.compileStatement(" delete from "+HISTORY_TABLE+" where AbsoluteFileName = ?");
			
			db.beginTransaction();
			
			for(String fileName : fileNames){
				stat.bindString(1, fileName);
				stat.execute();
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.logError(e);
		}finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}


	/**
	 * Replaces a book's history row and inserts the new state. downloadInfo's fields carry
	 * unrelated columns, as listed at the insert below, and the read methods rely on the same
	 * mapping.
	 */
	public synchronized boolean saveHistory(DownloadTaskRecord downloadInfo){
		if(db==null)
			return false;
		try{
			String fileName = downloadInfo.getLocalPath();
			NdbFile hndbFile = new NdbFile(downloadInfo.getLocalPath());
			if(!hndbFile.isNdb()){
				fileName = StorageUtils.removePathPrefix(downloadInfo.getLocalPath());
				if (downloadInfo.getDownloadUrl() == null || downloadInfo.getDownloadUrl().equals("")) {
					downloadInfo.setDownloadUrl(String.valueOf(hndbFile.getBookId()));
				}
			}
			// downloadUrl carries the BookID. It is escaped once here and reused in both the
			// delete and the insert.
			String BookId = SqlUtils.escapeQuotes(downloadInfo.getDownloadUrl()).trim();
			// With no BookID, the old row is found by file; otherwise every row of the same type
			// and BookID is removed, wherever its file lives.
			if (TextUtils.isEmpty(BookId)) {
				db.execSQL("Delete From "+HISTORY_TABLE+" Where AbsoluteFileName = '"+SqlUtils.escapeQuotes(fileName).trim()+"';");
			}else {
				db.execSQL("Delete From "+HISTORY_TABLE+" Where type = " + downloadInfo.getDownloadStatus() +" And BookID = '"+BookId+"';");
			}
			
			// A stored time carried in appVersion is kept; otherwise the current local time is
			// used.
			String lastReadTime = null;
			String appVersion = downloadInfo.getAppVersion();
			if (StringUtil.isEmpty(appVersion)) {
				lastReadTime = "datetime('now', 'localtime')";
			} else {
				lastReadTime = "'"+SqlUtils.escapeQuotes(appVersion)+"'";
			}
			
			// Column to field: MarkPlace from fileName, MarkExcursion from downloadedBytes,
			// SectOffset from chunkCount, ReadTime from fileSize, Percentum from percent,
			// ChapterIndex from total, SiteID from savePath, BookID from downloadUrl, SiteFlag
			// from progress, url from packageName, offset from errorCode, type from
			// downloadStatus, NewUpDate from flags, and chapterId from mimeType.
			db.execSQL("insert into "+HISTORY_TABLE+"" +
					"(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset," +
					"ReadTime,Percentum," +
					"ChapterName," +
					"ChapterIndex,SiteID,BookID,SiteFlag," +
					"LastReadTime" +
					",url,offset" +
					",type,NewUpDate,chapterId"+
					")values(" +
					"'"+SqlUtils.escapeQuotes(fileName).trim()+"',"+
							"'"+SqlUtils.escapeQuotes(downloadInfo.getFileName()).trim()+"',"+
							downloadInfo.getDownloadedBytes()+","+
							downloadInfo.getChunkCount()+","+
							downloadInfo.getFileSize()+","+
							downloadInfo.getPercent()+","+
							"'"+SqlUtils.escapeQuotes(downloadInfo.getDisplayName())+"',"+
							downloadInfo.getTotal()+","+
							"'"+SqlUtils.escapeQuotes(downloadInfo.getSavePath()).trim()+"',"+
							"'"+BookId+"',"+downloadInfo.getProgress()+","+
							lastReadTime+","+
							"'"+SqlUtils.escapeQuotes(downloadInfo.getPackageName()).trim()+"',"+downloadInfo.getErrorCode()+","+
							" "+downloadInfo.getDownloadStatus()+","+
							downloadInfo.getFlags()+",'"+SqlUtils.escapeQuotes(downloadInfo.getMimeType())+"'"+
							");");
			// The flag is true unless the url names an online read or listen action. Example: url
			// "ndaction:readonline(...)" with path "x.txt" gives false, while the same url with a
			// path ending in ".ndl" gives true.
			boolean t = TextUtils.isEmpty(downloadInfo.getPackageName()) ||( !downloadInfo.getPackageName().contains("ndaction:readonline") && !downloadInfo.getPackageName().contains("ndaction:listenonline"));
			t = t || downloadInfo.getLocalPath().endsWith(".ndl");
			// Receives the escaped, trimmed full local path, not the prefix-stripped key written
			// above.
			DatabaseManager.getInstance().updateHistoryState(SqlUtils.escapeQuotes(downloadInfo.getLocalPath()).trim(), downloadInfo.getDownloadUrl(), t);
		}catch(Exception ex){
			LogUtil.logError(ex);
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//添加记录，允许同步
		return true;
	}

	/**
	 * Sets ReadTime to the current milliseconds and NewUpDate to 1; a null chapter name updates
	 * every row of the file.
	 */
	public synchronized boolean updateReadTime(String filename, String chaptername) {
		if(db==null)
			return false;
		try{
			if(!new NdbFile(filename).isNdb()) filename = StorageUtils.removePathPrefix(filename);
			if(chaptername!=null){
				db.execSQL("update "+HISTORY_TABLE+" Set ReadTime = "+System.currentTimeMillis()+" , NewUpDate = 1" +
						", LastReadTime = datetime('now', 'localtime') " +
						" where AbsoluteFileName='"+SqlUtils.escapeQuotes(filename)+"' and ChapterName='"+SqlUtils.escapeQuotes(chaptername)+"';");
			}
			else{
				db.execSQL("update "+HISTORY_TABLE+" Set ReadTime = "+System.currentTimeMillis()+" , NewUpDate = 1" +
						", LastReadTime = datetime('now', 'localtime') " +
						" where AbsoluteFileName='"+SqlUtils.escapeQuotes(filename)+"';");
			}
		}catch(Exception e){
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//添加记录，允许同步
		return true;
	}

	/**
	 * Writes the chapter name into both ChapterName and MarkPlace, together with index, percent
	 * and the current time.
	 */
	public synchronized boolean updateReadProgress(String filename, String chaptername, int chapterIndex, int percentum) {
		if(db==null)
			return false;
		try{
			if(!new NdbFile(filename).isNdb()) filename = StorageUtils.removePathPrefix(filename);
			db.execSQL("update "+HISTORY_TABLE+" Set ReadTime = "+System.currentTimeMillis()+", ChapterIndex = "+chapterIndex+", ChapterName = '"+SqlUtils.escapeQuotes(chaptername)+"', MarkPlace = '"+SqlUtils.escapeQuotes(chaptername)+"', NewUpDate = 1 , Percentum = "+percentum+", LastReadTime = datetime('now', 'localtime') " +
					" where AbsoluteFileName='"+SqlUtils.escapeQuotes(filename)+"';");
		}catch(Exception e){
			return false;
		}
		AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);//添加记录，允许同步
		return true;
	}

	/**
	 * DownloadProgress carries the note: getFileName is the new text and getStatus the note id.
	 */
	public boolean updateNoteContent(DownloadProgress info){
		if(db==null || info==null)
			return false;	
		try{
			db.execSQL(" Update "+NOTE_TABLE+" Set noteContent = '"+SqlUtils.escapeQuotes(info.getFileName())+"' " +
					", LastReadTime = datetime('now', 'localtime')  Where id = "+info.getStatus()+";");
		}catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Unlike updateNoteContent, this leaves LastReadTime unchanged. getPercent carries the color
	 * and getStatus the note id.
	 */
	public boolean updateNoteColor(DownloadProgress info){
		if(db==null || info==null)
			return false;	
		try{
			db.execSQL(" Update "+NOTE_TABLE+" Set color = "+info.getPercent()+" Where id = "+info.getStatus()+";");
		}catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Replaces every row of the book with one voice-playback row. Empty id or chapter index does
	 * nothing, and errors are swallowed.
	 */
	public void saveVoiceRecord( String bookId , String chapterIndex, String chapterName ,int time ,boolean assist) {
		if (TextUtils.isEmpty(bookId) ||TextUtils.isEmpty(chapterIndex) ) {
			return;
		}
		if(db==null)
			return;
		// The url is built from the book id with RealVoiceActivity.BOOK_ID_PREFIX removed, and 3
		// or 1 chosen by assist.
		String s =String.format(VoiceManagerService.URL_FORMAT, bookId.replace(RealVoiceActivity.BOOK_ID_PREFIX, ""), assist? 3:1);
		try{
			// Delete and insert are separate statements outside a transaction, so a failed insert
			// leaves the book with no row.
			db.execSQL("Delete From "+HISTORY_TABLE+" WHERE BookID =?", new Object[] { bookId });
			db.execSQL("insert into "+HISTORY_TABLE+" ( BookID , ChapterIndex ,real_voice_play_time , ChapterName , LastReadTime ,extra_flag , url ) " +
					"values( ?,? , ? , ? , datetime('now', 'localtime') ,? , ? );",
					new Object[] { bookId, chapterIndex, String.valueOf(time), String.valueOf(chapterName),
							String.valueOf(assist ? ResTypeParser.ID_SECOND : ResTypeParser.ID_FIRST), s });
		}catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Play time of the file's row, matched by exact path and including soft-deleted rows; 0 when
	 * empty, missing or failing.
	 */
	public int getVoicePlayTime(String absFileName) {
		int time =0;
		if (TextUtils.isEmpty(absFileName) ) {
			return time;
		}
		if(db==null)
			return time;
		Cursor cursor = null;
		try{
			String sql = "select real_voice_play_time from "+HISTORY_TABLE+" where AbsoluteFileName='"+SqlUtils.escapeQuotes(absFileName)+"';";
			cursor = db.rawQuery(sql, null);
			if(null!=cursor&&cursor.getCount()>0){
				cursor.moveToFirst();
				time = cursor.getInt(0);
			}
		}catch (Exception e) {
		}finally{
			if( cursor != null && !cursor.isClosed()) { 
				cursor.close();
			}
		}
		return time;
	}
	
	/**
	 * A time of 0 is ignored, so this method cannot reset the stored value to 0.
	 */
	public void updateVoicePlayTime(String absFileName,int time ) {
		if (TextUtils.isEmpty(absFileName) || time==0  ) {
			return;
		}
		if(db==null)
			return;
		try{
			db.execSQL("Update "+HISTORY_TABLE+" Set real_voice_play_time = "+time+" where AbsoluteFileName='"+SqlUtils.escapeQuotes(absFileName)+"';");
		}catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Returns {chapterIndex, playTime} from the book's most recently read row; the default {1, 0}
	 * means chapter 1 at time 0.
	 */
	public int[] getVoiceProgress(String bookId, String filePath) {
		int[] voiceProgress ={1,0} ;
		if (TextUtils.isEmpty(bookId)) {
			return voiceProgress;
		}
		if(db==null)
			return voiceProgress;

		Cursor cursor = null;
		try {
			String sql = "SELECT real_voice_play_time , ChapterIndex From "+HISTORY_TABLE+" WHERE BookID =?"
					+ " Order By  LastReadTime desc";
			cursor = db.rawQuery(sql, new String[] { bookId });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The query order is time first, then chapter, so the indices are crossed when
					// filling the array.
					voiceProgress[1] = cursor.getInt(0);
					voiceProgress[0] = cursor.getInt(1);
				}
			}
		} catch (Exception e) {
			LogUtil.logError(e);
		} finally {
			if( cursor != null && !cursor.isClosed()) { 
				cursor.close();
			}
		}
		return voiceProgress;
	}

	/**
	 * Sets NewUpDate to -1 on the file's notes, using the same path rule as markHistoryNotUpdated.
	 */
	public synchronized boolean markNoteNotUpdated(String filename) {
		if (db == null) {
			return false;
		}
		try {
			if(!new NdbFile(filename).isNdb()) filename = StorageUtils.removePathPrefix(filename);
			String cmd = "update "+NOTE_TABLE+" set NewUpDate=-1 where AbsoluteFileName='"+SqlUtils.escapeQuotes(filename)+"';";
			db.execSQL(cmd);
			return true;
		} catch (Exception ex) {
			return false;
		}

	}

	/**
	 * Runs markNoteNotUpdated for each file in one transaction. Errors inside it are caught there,
	 * so the batch still commits and returns true.
	 */
	public boolean markNotesNotUpdated(ArrayList<String> filelist) {
		if (db == null) {
			return false;
		}
		if (filelist == null || filelist.size() == 0) {
			return false;
		}
		try {
			db.beginTransaction();
			int i;
			for (i = 0; i < filelist.size(); i++) {
				String filename = filelist.get(i);
				markNoteNotUpdated(filename);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Keeps at most maxRecent smileys: a matching old entry is removed before the insert, because
	 * tip is the primary key.
	 */
	public boolean saveSmiley(final SmileyInfo smiley ,int maxRecent) {
		if (smiley == null || null == db) {
			return false;
		}
		List<SmileyInfo> smileyInfoList = getSmileys();
        int record = 0;
        if (smileyInfoList == null) {
        	smileyInfoList = new ArrayList<SmileyInfo>();
        } else {
        	record = smileyInfoList.size();
        }
        boolean contain = false;
        for (SmileyInfo info : smileyInfoList) {
            // equalsIgnoreCase pairs with deleteSmiley's LIKE match, so differences only in case
            // count as the same smiley.
            if (info.text.equalsIgnoreCase(smiley.text)) {
                deleteSmiley(info);
                contain = true;
            }
        }
        
        // Removes the last row returned by getSmileys to make room. Example: maxRecent 3 with 3
        // rows and new text leaves 3 rows after the insert.
        if (!contain && record >= maxRecent) {
            deleteSmiley(smileyInfoList.get(record - 1));
        }

		try {
			db.execSQL("insert into " + SMILEY_TABLE + "(tip, name,path,time)values('" + SqlUtils.escapeQuotes(smiley.text).trim()
					+ "','" + SqlUtils.escapeQuotes(smiley.iconName).trim() + "','" + SqlUtils.escapeQuotes(smiley.path) + "',"
					+ smiley.timestamp + ");");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Clearing the list also empties the list object getSmileys returned.
			smileyInfoList.clear();
		}
		
		return true;
	}

	/**
	 * One key string per live online note: escaped BookID, chapter, begin and end joined with no
	 * separator. Example: "12", 3, 45 and 67 give "1234567".
	 */
	public ArrayList<String> getNoteSummaries() {
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(" Select BookID, ChapterIndex, noteBeginLocation, noteEndLocation from "+NOTE_TABLE+" WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) Order By BookID ", null);
			if(cursor!=null && cursor.getCount()>0){
				ArrayList<String> noteSummaries = new ArrayList<String>();
				int i;
				cursor.moveToFirst();
				for(i=0; i<cursor.getCount(); i++){
					noteSummaries.add(SqlUtils.escapeQuotes(cursor.getString(0)) + cursor.getInt(1) + cursor.getLong(2) + cursor.getLong(3));
					cursor.moveToNext();
				}
				return noteSummaries;
			}
		} catch(Exception e) {
			return null;
		} finally {
			closeCursor(cursor);
		}

		return null;
	}

	/**
	 * Runs each statement in turn, optionally in one transaction. Without one, each statement
	 * commits on its own.
	 */
	public void executeBatch(List<StringBuffer> sql,boolean beginTransaction){
		if (null == sql || sql.size() == 0|| db == null) {
			return;
		}
		try {
		if (beginTransaction) {
			db.beginTransaction();
		}
		for (StringBuffer string : sql) {
			// Each failing statement is skipped silently, so the transaction still commits the
			// ones that succeeded.
			try {
				db.execSQL(string.toString());
			} catch (Exception e) {
			}
		}
		if (beginTransaction) {
			db.setTransactionSuccessful();
		}
		} catch (Exception ex) {
			LogUtil.logError(ex);
		} finally {
			if (db != null && beginTransaction) {
			try {
			db.endTransaction();
			} catch (Exception e) {
			e.printStackTrace();
			}
			}
		}
	}

	/**
	 * Safe to call with null or an already-closed cursor; a close failure is only logged.
	 */
	public void closeCursor(Cursor cursor) {
		if(cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch(Exception e) {
				LogUtil.printException(e);
			}
		}
	}
	/**
	 * Used before bindString, which does not accept null.
	 */
	private static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}
	/**
	 * The static field keeps the closed handle; isDatabaseOpen and the isOpen checks then report
	 * closed, while helpers that test only for null still call into it and fall into their catch
	 * blocks.
	 */
	public void closeDatabase() {
		if (null != db && db.isOpen()) {
			try {
				db.close();
			} catch (Exception e) {
				LogUtil.printException(e);
			}
		}
		
	}
	public static String getDbName() {
		return DB_NAME;
	}
	public static String getHistoryTableName() {
		return HISTORY_TABLE;
	}

	/**
	 * Copies each live row of the old file to the new path with INSERT ... SELECT, then
	 * soft-deletes the old rows. Columns outside the list, such as extra_flag or coverUrl, take
	 * defaults or null in the copy.
	 */
	public void copyHistoryToFile(String oldAbsoluteFileName, String newAbsoluteFileName) {
		if (db != null && db.isOpen()) {
			try {
				String insertExpress = "insert into " + HISTORY_TABLE
				+ "(AbsoluteFileName,MarkPlace,MarkExcursion,SectOffset,NewUpDate,ReadTime,ReadNum,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,type,deleteFlag,screen_shot_path)"
				+ " select ?"
				+ ",MarkPlace,MarkExcursion,SectOffset,NewUpDate,ReadTime,ReadNum,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,type,deleteFlag,SCREEN_SHOT_PATH"
				+ " from " + HISTORY_TABLE + " where AbsoluteFileName =? and deleteFlag=0";
				db.execSQL(insertExpress, new Object[] { String.valueOf(newAbsoluteFileName), String.valueOf(oldAbsoluteFileName) });
				
				// Only rows still live are marked, and unlike copyNotesToFile LastReadTime is not
				// changed.
				String markDeleteExpress = "update " + HISTORY_TABLE + " set deleteFlag = 1 where AbsoluteFileName = ? and deleteFlag=0";
				db.execSQL(markDeleteExpress, new Object[] { String.valueOf(oldAbsoluteFileName) });
			} catch (Exception e) {
				LogUtil.logError(e);
			}
		}
	}

	/**
	 * Copies live notes to the new path; id is not listed, so every copy gets a new autoincrement
	 * id.
	 */
	public void copyNotesToFile(String oldAbsoluteFileName, String newAbsoluteFileName) {
		if (db != null && db.isOpen()) {
			try {
				String insertExpress = "insert into " + NOTE_TABLE + "(AbsoluteFileName,MarkPlace,MarkExcursion"
				+ ",SectOffset,NewUpDate,ReadTime,ReadNum,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag"
				+ ",LastReadTime,url,offset,noteBeginLocation,noteEndLocation,color,noteContent,type,deleteFlag)"
				+ " select ?"
				+ ",MarkPlace,MarkExcursion,SectOffset,NewUpDate,ReadTime,ReadNum,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag"
				+ ",LastReadTime,url,offset,noteBeginLocation,noteEndLocation,color,noteContent,type,deleteFlag"
				+ " from " + NOTE_TABLE + " where AbsoluteFileName =? and deleteFlag=0";
				db.execSQL(insertExpress, new Object[] { String.valueOf(newAbsoluteFileName), String.valueOf(oldAbsoluteFileName) });
				
				// Old notes are soft-deleted with a fresh LastReadTime.
				String markDeleteExpress = "update " + NOTE_TABLE + " set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') where AbsoluteFileName = ? and deleteFlag=0";
				db.execSQL(markDeleteExpress, new Object[] { String.valueOf(oldAbsoluteFileName) });
			} catch (Exception e) {
				LogUtil.logError(e);
			}
		}
	}

	/**
	 * True when db is missing or no live row has the reduced path. An error, including a null
	 * cursor, yields false, so the chapter is then treated as present.
	 */
	public boolean isNotInHistory(String chapterPath) {
		if(db == null){
			return true;
		}
		Cursor cursor = null;
		try {
			String path = StorageUtils.removePathPrefix(chapterPath);
			String sql = "select * from " + HISTORY_TABLE + " where deleteFlag = 0 And AbsoluteFileName='" + SqlUtils.escapeQuotes(path) + "';";
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount() != 0) {
				return false;
			}
		} catch (Exception e) {
			LogUtil.logError(e);
			return false;
		} finally {
			closeCursor(cursor);
		}
		return true;
	}

	/**
	 * Runs one caller-built statement; errors are only logged.
	 */
	public void execSql(String sql) {
		if (db == null) {
			return;
		}
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.logError(e);
		}
	}
	
	/**
	 * Replaces every row of the book with a listening row carrying a fixed extra_flag value, which
	 * getVisibleHistoryCursor includes. Errors are swallowed.
	 */
	public void saveListenHistory(String bookId ,String filePath, String chapterIndex, String chapterName, String url ,String coverUrl) {
		if (TextUtils.isEmpty(bookId) ||TextUtils.isEmpty(chapterIndex) ) {
			return;
		}
		if(db==null)
			return;

		try{
			db.execSQL("Delete From "+HISTORY_TABLE+" WHERE BookID =?", new Object[] { bookId });
			db.execSQL("insert into "+HISTORY_TABLE+" ( BookID ,AbsoluteFileName, ChapterIndex  , ChapterName , LastReadTime , extra_flag , url  ,coverUrl ) " +
					"values( ?,?,?, ? , datetime('now', 'localtime') , '250250' ,? ,?);",
					new Object[] { bookId, String.valueOf(filePath), chapterIndex, String.valueOf(chapterName),
							String.valueOf(url), String.valueOf(coverUrl) });
		}catch (Exception e) {
			e.getMessage();
		}
	}

	public boolean isDatabaseOpen(){
		return (db != null && db.isOpen());
	}

	/**
	 * Fills the caller's map from live rows, newest ReadTime first; it returns false when db is
	 * missing or the query fails.
	 */
	public boolean getHistoryMap(HashMap<String, HistoryItem> map) {
		if(db==null)
			return false;
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("select AbsoluteFileName,BookID,ReadTime from "+HISTORY_TABLE+" Where deleteFlag = 0 Order By ReadTime DESC ", null);
			if(cursor!=null){
				cursor.moveToFirst();
				int readCount = cursor.getCount();
				int i;
				for (i = 0; i < readCount; i++) {
					HistoryItem info = new HistoryItem();
					
					info.path = cursor.getString(0);
					info.bookId = cursor.getString(1);
					info.readTime = cursor.getLong(2);
					cursor.moveToNext();
					// Local books are keyed by path and online books by BookID. Later puts
					// overwrite earlier ones, so a key shared by several rows ends up holding the
					// oldest one read.
					if(TextUtils.isEmpty(info.bookId) || info.bookId.equals("0")){
						map.put(info.path , info);
					}else{
						map.put(info.bookId , info);
					}
				}
				cursor.close();
				return true;
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	/**
	 * Removes every row of the book outright. Only SQLException is caught, so a null db or other
	 * runtime error reaches the caller.
	 */
	public boolean deleteHistoryByBook(String BookID) {
		boolean ret = true;
		try {
			db.execSQL("Delete From "+HISTORY_TABLE+" WHERE BookID =?", new Object[] { String.valueOf(BookID) });
		} catch (SQLException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
}
