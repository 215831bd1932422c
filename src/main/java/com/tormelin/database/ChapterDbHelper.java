/*
 * Keeps per-book reading data in a private SQLite database with four tables keyed by file path:
 * chapter positions, chapter split state, online book and chapter info, and a hint flag. The
 * connection is static, so all instances share whichever one the last constructor opened. Most
 * methods build SQL by joining escaped file and chapter names and report failure as false, -1 or
 * null instead of throwing. Transactions go through beginTransaction, markTransactionSuccessful
 * and endTransaction, which a per-instance flag keeps from nesting. Setting a split state of 2
 * also deletes book-info rows whose chapter index is -1.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.LogUtil;

import app.sql.SqlUtils;

/**
 * 章节缓冲数据库操作类
 *
 */
public class ChapterDbHelper {
	private final String dbName = "myChapterDB";
	private final String chapterTable = "chapter";
	private final String splitStateTable = "chaptersplitstate";
	private final String bookInfoTable = "book_info_online";
	private final String hintTable = "ro_book_is_hint";
	/**
	 * Shared by every instance. closeDatabase on one instance closes the connection for all of
	 * them.
	 */
	private static SQLiteDatabase database;
	//拼字符串的workspace
	private StringBuffer sqlBuffer = new StringBuffer(1024);
	//是否处于transaction中
	private boolean inTransaction = false;
	/**
	 * If opening fails the handle keeps its old value, possibly null. If opening succeeds but a
	 * CREATE fails, the handle is set while later tables may be missing. Either way the exception
	 * is swallowed.
	 */
	public ChapterDbHelper() {
		try {
			database = ApplicationInit.appContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);			
			database.execSQL("CREATE TABLE IF NOT EXISTS " + chapterTable + " (AbsoluteFileName"
					+ " VARCHAR, MarkPlace VARCHAR,MarkExcursion long,SectOffset int,ChapterName VARCHAR,Percentum int);");
			database.execSQL("CREATE TABLE IF NOT EXISTS " + splitStateTable + " (AbsoluteFileName"
					+ " VARCHAR,ChapterName VARCHAR,State int,SplitNum int);");
			database.execSQL("CREATE TABLE IF NOT EXISTS " + bookInfoTable + " (AbsoluteFileName"
					+ " VARCHAR,ChapterName VARCHAR,bookid VARCHAR,bookname VARCHAR,chapterindex int);");
			//create bookHint table
			database.execSQL("CREATE TABLE IF NOT EXISTS " + hintTable + " (AbsoluteFileName"
					+ " VARCHAR,bookid VARCHAR, isHint int, Reserved_1 int, Reserved_2 VARCHAR);");
			//更新数据库版本
			database.setVersion(0);
			// Reads back the version just set, so this logs 0.
			LogUtil.d("dbversion=" +database.getVersion());
		} catch (Exception e) {
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	////  start and end transaction ////
	/////////////////////////////////////////////////////////////////////////////

	public void beginTransaction(){
		// The flag belongs to the instance, so a second begin on the same instance is ignored
		// rather than nested.
		if(database != null && !inTransaction){
			database.beginTransaction();
			inTransaction = true;
		}
	}

	/**
	 * Unless markTransactionSuccessful ran after begin, ending the transaction rolls back the
	 * changes made since begin.
	 */
	public void endTransaction(){
		if(database != null && inTransaction) {
			database.endTransaction();
			inTransaction = false;
		}
	}

	public void markTransactionSuccessful(){
		// Must come before endTransaction. It has no effect unless this instance began the
		// transaction.
		if(database != null && inTransaction) database.setTransactionSuccessful();
	}

	public void closeDatabase() {
		// The handle stays non-null after closing, so the null checks in other methods do not
		// detect a closed connection.
		if ((database != null) && (database.isOpen())) {
		    try {
				database.close();
			} catch (Exception e) {
				LogUtil.d(e);
			}
			
		}
	}

	/**
	 * 设置分割状态
	 * @param absoluteFileName
	 * @param chapterName
	 * @param state
	 * @param splitNum
	 * @return
	 */
	public boolean updateSplitState(String absoluteFileName, String chapterName, int state, int splitNum) {
		if (database == null) {
			return false;
		}
		try {
			// Changes existing rows only. A row must first be created by insertSplitState.
			database.execSQL("update " + splitStateTable + " set State=" +
					state + " where AbsoluteFileName='" +
					SqlUtils.escapeQuotes(absoluteFileName) + "' and ChapterName='" +
					SqlUtils.escapeQuotes(chapterName) + "';");
			// SplitNum is written only for state 1, so getSplitNum reads a filled value only after
			// this step.
			if(state == 1) {
				database.execSQL("update " + splitStateTable + " set SplitNum=" +
						splitNum + " where AbsoluteFileName='" +
						SqlUtils.escapeQuotes(absoluteFileName) + "' and ChapterName='" +
						SqlUtils.escapeQuotes(chapterName) + "';");

			}

			// For state 2, if the first book-info row for this file and chapter has chapterindex
			// (column 4) equal to -1, the book-info rows for that chapter are deleted.
			if(state == 2) {
				Cursor cursor  = null;
				try {
					cursor = queryBookInfo(absoluteFileName, chapterName);
					if(cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						if(cursor.getInt(4) == -1) {
							deleteBookInfo(absoluteFileName, chapterName);
						}
					}
				} catch (Exception e) {
					// Failures in this cleanup are logged only and do not change the true result.
					LogUtil.d(e);
				}finally {
					if(cursor != null && !cursor.isClosed()){
						cursor.close();
					}
				}

			}
		} catch (Exception e) {
			return false;
		}		
		return true;
	}

	public boolean updateHintState(String absoluteFileName, String bookid, int state) {
		if (database == null) {
			return false;
		}
		try {
			// bookid is bound as a parameter, while the path is escaped and joined into the SQL
			// text.
			database.execSQL("update " + hintTable + " set isHint=" +
					state + " where AbsoluteFileName='" +
					SqlUtils.escapeQuotes(absoluteFileName) + "' and bookId=?;",
					new Object[]{bookid});
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public boolean deleteBookInfo(String absoluteFileName, String chapterName) {
		if (database == null) {
			return false;
		}
		try {
			// A null chapterName widens the delete to every book-info row for the file.
			if(chapterName != null) {
				database.execSQL("delete " + "" +
						" from " + bookInfoTable + " where AbsoluteFileName='" +
						SqlUtils.escapeQuotes(absoluteFileName) + "' and ChapterName='" +
						SqlUtils.escapeQuotes(chapterName) + "';");
			}else {
				database.execSQL("delete " + "" +
						" from " + bookInfoTable + " where AbsoluteFileName='" +
						SqlUtils.escapeQuotes(absoluteFileName) + "';");
			}
			
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public boolean deleteChapter(String absoluteFileName, String chapterName) {
		if (database == null) {
			return false;
		}
		try {
			// A null chapterName removes every chapter row for the file.
			if(chapterName != null) {
				database.execSQL("delete " + "" +
						" from " + chapterTable + " where AbsoluteFileName='" +
						SqlUtils.escapeQuotes(absoluteFileName) + "' and ChapterName='" +
						SqlUtils.escapeQuotes(chapterName) + "';");
			}else {
				database.execSQL("delete " + "" +
						" from " + chapterTable + " where AbsoluteFileName='" +
						SqlUtils.escapeQuotes(absoluteFileName) + "';");
			}
			
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public boolean deleteSplitState(String absoluteFileName) {
		if (database == null) {
			return false;
		}
		try {
			database.execSQL("delete " + "" +
					" from " + splitStateTable + " where AbsoluteFileName='" +
					SqlUtils.escapeQuotes(absoluteFileName) + "';");
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 删除所有书籍章节信息
	 * @return
	 */
	public boolean deleteAllChapters() {
		// There is no null check. A null handle throws NullPointerException, which the catch turns
		// into false.
		try {
			database.execSQL("delete " + "" +
					" from " + chapterTable + ";");
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/** 删除章节数据 **/
	public boolean deleteChaptersOfBook(String AbsoluteFileName) {
		if ( database == null ) {
    		return false;
    	}
		try {
			database.execSQL("delete " + "" +
					" from " + chapterTable + " where AbsoluteFileName='" +
					SqlUtils.escapeQuotes(AbsoluteFileName) + "';");
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public boolean hasChapter(String absoluteFileName, long markExcursion) {
		if (database == null) {
			return false;
		}
		boolean result = false;
		Cursor cursor = null;
		try {
			// The buffer is per-instance state shared with insertChapter, so it is emptied before
			// each use.
			sqlBuffer.delete(0, sqlBuffer.length());
			sqlBuffer.append("select * from ")
					 .append(chapterTable)
					 .append(" where AbsoluteFileName='")
					 .append(SqlUtils.escapeQuotes(absoluteFileName))
					 .append("' And MarkExcursion = ")
					 .append(markExcursion)
					 .append(";");

			cursor = database.rawQuery(sqlBuffer.toString(), null);
			// True when any chapter row has this path and exactly this MarkExcursion value.
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}

		} catch (Exception e) {
			LogUtil.d(e);
		}finally {
			try {
				if(cursor != null){
					cursor.close();
				}
			} catch (Exception e) {
				LogUtil.d(e);
			}

		}
		return result;
	}

	public int getSplitNum(String absoluteFileName, String chapterName) {
		Cursor cursor = null;
		try {
			// A null handle throws inside the try and yields -1.
			cursor = database.rawQuery("select * from " +
					splitStateTable + " where AbsoluteFileName='" +
					SqlUtils.escapeQuotes(absoluteFileName) + "' and ChapterName='" +
					SqlUtils.escapeQuotes(chapterName) + "';", null);	
			if (cursor == null)
				return -1;
			// On an empty result moveToFirst fails and getInt throws, which is caught, so the
			// method returns -1. Column 3 is SplitNum, which insertSplitState leaves unset.
			cursor.moveToFirst();
    		int splitNum = cursor.getInt(3);
    		return splitNum;
		} catch (Exception e) {
			LogUtil.d(e);
		}finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
		return -1;
	}
	
	/**
	 * 章节分割状态
	 * @param absoluteFileName
	 * @param chapterName
	 * @return
	 */
	public int getSplitState(String absoluteFileName,
			String chapterName) {
		Cursor cursor = null;
		try {	
			cursor = database.rawQuery("select * from " +
					splitStateTable + " where AbsoluteFileName='" +
					SqlUtils.escapeQuotes(absoluteFileName) + "' and ChapterName='" +
					SqlUtils.escapeQuotes(chapterName) + "';", null);
			if (cursor == null) {
				return -1;
			}
			int state = -1;
			// Reads State (column 2) from the first matching row. It returns -1 when no row
			// matches or an error occurs.
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				state = cursor.getInt(2);				
			}
			return state;
		} catch (Exception e) {
			LogUtil.d(e);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	public int getHintState(String absoluteFileName, String bookid) {
		if (database == null) {
			return -1;
		}
		Cursor cursor = null;
		int state = -1;
		try {	
			// Filters on bookId and isHint=1 only. Column 2 is isHint, so the result is 1 when
			// such a row exists and -1 otherwise.
			cursor = database.rawQuery("select * from " +
					hintTable + " where isHint=1 and bookId=?;", new String[]{bookid});
			if (cursor == null) {
				return -1;
			}
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				state = cursor.getInt(2);				
			}
		} catch (Exception e) {
			return -1;
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return state;
	}
	/**
	 * 插入书名，章名 章序号
	 * @param absoluteFileName
	 * @param ChapterName
	 * @param bookid
	 * @param bookname
	 * @param chapterindex
	 * @return
	 */
	public boolean insertBookInfo(String absoluteFileName, String ChapterName, String bookid,
			String bookname, int chapterindex) {
		if (database == null) {
			return false;
		}
		try {
			// bookid and bookname are bound as parameters. The path and chapter name are escaped
			// into the SQL text.
			database.execSQL("insert into " + bookInfoTable
					+ "(AbsoluteFileName,ChapterName,bookid,bookname,chapterindex)"
					+ "values('" + SqlUtils.escapeQuotes(absoluteFileName) + "','"
					+ SqlUtils.escapeQuotes(ChapterName) + "',?,?,"
					+ chapterindex + ");",
					new Object[]{bookid, bookname});
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public boolean insertChapter(String AbsoluteFileName, String MarkPlace,
			long MarkExcursion, int SectOffset, String ChapterName,
			int Percentum) {
		if (database == null)
			return false;
		try {
			sqlBuffer.delete(0, sqlBuffer.length());
			// The column list puts Percentum before ChapterName, unlike the table order. The
			// values follow this list, and MarkPlace is bound as the single parameter.
			sqlBuffer.append("insert into ")
					 .append(chapterTable)
					 .append("(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName)")
					 .append("values('")
					 .append(SqlUtils.escapeQuotes(AbsoluteFileName))
					 .append("',?,")
					 .append(MarkExcursion)
					 .append(",")
					 .append(SectOffset)
					 .append(",")
					 .append(Percentum)
					 .append(",'")
					 .append(SqlUtils.escapeQuotes(ChapterName))
					 .append("');");
			database.execSQL(sqlBuffer.toString(), new Object[]{MarkPlace});
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean insertSplitState(String absoluteFileName, String ChapterName,
			int state) {
		if (database == null)
			return false;
		try {
			// State is written as a quoted literal. The int column stores it as a number, so the
			// integer reads in getSplitState see it. SplitNum stays unset.
			database.execSQL("insert into " + splitStateTable
					+ "(AbsoluteFileName,ChapterName,State)"
					+ "values('" + SqlUtils.escapeQuotes(absoluteFileName) + "','"
					+ SqlUtils.escapeQuotes(ChapterName) + "','" + state + "');");
			// This is the same state-2 cleanup as in updateSplitState. The cursor is closed on
			// each branch before and after the delete.
			if(state == 2) {
				Cursor cursor = queryBookInfo(absoluteFileName, ChapterName);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					if(cursor.getInt(4) == -1) {
						cursor.close();
						deleteBookInfo(absoluteFileName, ChapterName);
					}else {
						cursor.close();
					}
					
				} else if (cursor != null) {
					cursor.close();
				}

			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean insertHint(String absoluteFileName, String bookid,
			int hint) {
		if (database == null)
			return false;
		try {
			// The Reserved columns stay unset. The hint is quoted the same way as state in
			// insertSplitState.
			database.execSQL("insert into " + hintTable
					+ "(AbsoluteFileName,bookId,isHint)"
					+ "values('" + SqlUtils.escapeQuotes(absoluteFileName) + "',?,'"
					+ hint + "');",
					new Object[]{bookid});
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean isDatabaseNull(){
		// False also for a connection that has been closed, since closing does not clear the
		// handle.
		return database == null;
	}
	
	// true when the database is missing or the file has no chapter rows; false otherwise or on error
	public boolean hasChapterRecords(String absoluteFileName) {
		if (database == null) {
			return true;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from " +
					chapterTable + " where AbsoluteFileName='" +
					SqlUtils.escapeQuotes(absoluteFileName) + "';", null);				        	
			// If the query throws, the cursor stays null and the method returns false.
			if (cursor.getCount() == 0) {
				cursor.close();
				return true;
			}
		} catch (Exception e) {
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}	
		
	public boolean updateBookPath(String AbsoluteFileName, String newPath) {
        ContentValues	cv    = new ContentValues();
        cv.put("AbsoluteFileName", newPath);
        try {
        	// There is no null check. With a null handle, begin is skipped, update throws
        	// NullPointerException, and the method returns false. Only the chapter and split-state
        	// tables get the new path. The book-info and hint rows keep the old one.
        	beginTransaction();
        	database.update(chapterTable, cv, "AbsoluteFileName=?", new String[]{AbsoluteFileName});
        	database.update(splitStateTable, cv, "AbsoluteFileName=?", new String[]{AbsoluteFileName});
			markTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.d(e);
			return false;
		}finally {
			// If this instance already had a transaction open, begin was skipped above, yet this
			// call still ends that outer transaction.
			endTransaction();
		}
        
        return true;
    }
	
	/**
	 * 批量修改文件路径
	 * @param oldPath
	 * @param newPath
	 */
	public void  renameBookPath(String oldPath, String newPath) {
		// Unlike updateBookPath, this also returns early for a closed connection. Errors are
		// logged and nothing is reported to the caller.
		if ( database == null || !database.isOpen() ) {
			return;
		}
		
		try {
			beginTransaction();
			
			String sqlChapter = "update " + chapterTable + " set AbsoluteFileName=?"
				+ " where AbsoluteFileName =?";		
			database.execSQL(sqlChapter, new Object[]{newPath, oldPath});
			
			String sqlSplit = "update " + splitStateTable + " set AbsoluteFileName=?"
				+ " where AbsoluteFileName =?";
			database.execSQL(sqlSplit, new Object[]{newPath, oldPath});

			markTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.d(e);
		}finally {
			endTransaction();
		}
		
		
	}
	
	/**
	 * 得到所有章节信息
	 * @return
	 */
	public Cursor queryAllChapters() {
		try {	        	
	        // The caller owns the returned cursor and must close it. A null handle throws here and
	        // the method returns null.
	        return database.rawQuery("SELECT * FROM " + chapterTable, null);
		} catch (Exception e) {
		}	
		return null;
	}

	public Cursor queryBookInfo(String AbsoluteFileName, String chapterName) {
		if (database == null) {
			return null;
		}
		try {	        	
			String chapterBookStr = "select * from " +
					bookInfoTable + " where AbsoluteFileName='" +
					SqlUtils.escapeQuotes(AbsoluteFileName) + "'";
			// A null chapterName returns every book-info row for the file. The caller must close
			// the cursor.
			if(chapterName != null){
				chapterBookStr += "and ChapterName='" +
						SqlUtils.escapeQuotes(chapterName) + "'";
			}
			return database.rawQuery(chapterBookStr, null);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	
	public Cursor queryChapters(String AbsoluteFileName) {
    	return queryChapters(AbsoluteFileName, null);
    }
	
	/**
	 * 得到章节信息
	 * @param AbsoluteFileName
	 * @return
	 */
	public Cursor queryChapters(String AbsoluteFileName, String chapterName) {
    	if ( database == null ) {
    		return null;
    	}
		try {	        	
			String chapterStr = "select * from " +
					chapterTable + " where AbsoluteFileName='" +
					SqlUtils.escapeQuotes(AbsoluteFileName) + "'";
			if(chapterName != null){
				chapterStr += "and ChapterName='" +
						SqlUtils.escapeQuotes(chapterName) + "'";
			}
	        // The caller must close the cursor. Null is returned when there is no connection or
	        // the query fails.
	        return database.rawQuery(chapterStr, null);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
    }	
	
	public long getMarkExcursion(String AbsoluteFileName) {
		// There is no try here, so a null handle or a SQL error propagates to the caller.
		Cursor cursor = database.rawQuery("select * from "
				+ chapterTable + " where AbsoluteFileName='"
				+ SqlUtils.escapeQuotes(AbsoluteFileName) + "';", null);
		
		if (cursor != null) {
			try {
				// Only the first row's MarkExcursion (column 2) is returned. With no rows, getLong
				// throws after finally has closed the cursor.
				cursor.moveToFirst();
				Long MarkExcursion = cursor.getLong(2);
				return MarkExcursion;
			} finally {
				cursor.close();
			}
		} else
			return -1;
	}	
	
	/**
	 * 得到段落
	 * @param AbsoluteFileName
	 * @return
	 */
	public int getSectOffset(String AbsoluteFileName) {		
		// Like getMarkExcursion, but it reads SectOffset (column 3) and returns 0 only when the
		// cursor is null. An empty result throws.
		Cursor cursor = database.rawQuery("select * from "
				+ chapterTable + " where AbsoluteFileName='"
				+ SqlUtils.escapeQuotes(AbsoluteFileName) + "';", null);	
		
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				int sectOffset = cursor.getInt(3);
				return sectOffset;
			} finally {
				cursor.close();
			}
		} else
			return 0;
	}
}
