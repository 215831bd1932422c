/*
 * Stores appraisal records for local files in a private SQLite database holding one table, and
 * looks a record up by file path and size or deletes every row. The constructor opens the database
 * and creates the table if it is missing. Every instance shares one static handle. Failures are
 * logged or mapped to null instead of being thrown.
 */
package com.tormelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.AppraisedInfo;
import com.tormelin.changdulib.util.LogUtil;

import app.sql.SqlUtils;

public class AppraisedDbHelper {
	private static final String DB_NAME = "AppraisedDB";
	private static final String TABLE_NAME = "AppraisedInfo";
	
	/**
	 * Static, so each new instance reopens the database and replaces this handle for all
	 * instances, and close() on any instance closes it for every one. If opening fails, the
	 * previous value, possibly null, is kept.
	 */
	private static SQLiteDatabase database;
	
	public AppraisedDbHelper() {
		try {
			database = ApplicationInit.appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			// The column order here fixes the indexes that queryAppraisal reads: 0 path, 1 size, 2
			// book id, 3 book name, 4 resource type, 5 appraise time.
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (AbsoluteFileName" + " VARCHAR, "
					+ "Size"      + " long, "
					+ "BookId"    + " VARCHAR, "
					+ "BookName"  + " VARCHAR, "
					+ "ResType"   + " int, "
					+ "AppraiseTime" + " long" + ");");

		} catch (Exception e) {
			LogUtil.d(e);
		}
	}
	
	public void close() {
		if ( database != null && database.isOpen() ) {
			try {
				database.close();
			} catch (Exception e) {
				LogUtil.d(e);
			}
		}
	}
	
	public void closeCursor( Cursor cursor ) {
		if ( cursor != null && !cursor.isClosed() ) {
			try {
				cursor.close();
			} catch (Exception e) {
				LogUtil.d(e);
			}
		}
	}
	
	/** 清空数据 **/
	public void clearAll() {
		// Null means the constructor never obtained a connection, so there is nothing to clear.
		if ( database == null ) {
    		return;
    	}
		try {
			database.execSQL("Delete From " + TABLE_NAME + ";");
    	} catch (Exception e) {
    		LogUtil.d(e);
    	}
	}
	
	public AppraisedInfo queryAppraisal(String AbsoluteFileName, long Size) {
    	if ( database == null ) {
    		return null;
    	}
    	
    	AppraisedInfo ari = null;

        Cursor cursor = null;
        try {
        	StringBuffer buffer = new StringBuffer();
        	buffer.append(" Select * From ").append(TABLE_NAME);
        	// Quotes are escaped and then the result is trimmed, so a stored path with leading or
        	// trailing spaces will not match. Size is appended as a bare number, so both the path
        	// and the byte size must match.
        	buffer.append(" Where AbsoluteFileName = '").append(SqlUtils.escapeQuotes(AbsoluteFileName).trim()).append("' And Size = ").append(Size);
        	cursor = database.rawQuery(buffer.toString(), null);
        	
    		if ( cursor != null && cursor.getCount() > 0 ) {
    			cursor.moveToFirst();
    			// Only the first matching row is read, and the indexes rely on the column order in
    			// the CREATE TABLE above.
    			ari = new AppraisedInfo(cursor.getString(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getLong(5));
        	} 
    	} catch (Exception e) {
    		// Any query or read failure returns null, the same result as when no row is found.
    		ari = null;    		
		}finally {
			closeCursor(cursor);
		}
    	
    	return ari;
    }
}
