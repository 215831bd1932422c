package com.tormelin.database;

import android.database.Cursor;

/**
 * Reading progress per book from the history table: column 1 is the book id, column 8 the
 * percentage read.
 */
public class CursorDatabase {
    CursorDatabase() {
    }

    public Cursor queryAll() {
        return DatabaseManager.historyDb().rawQuery("SELECT AbsoluteFileName, BookID, MarkPlace, MarkExcursion,"
                + " SectOffset, NewUpDate, ReadTime, ReadNum, Percentum FROM histroy WHERE deleteFlag = 0"
                + " AND BookID IS NOT NULL", null);
    }

    public void deleteRecord(String bookId) {
        DatabaseManager.historyDb().delete("histroy", "BookID = ?", new String[]{String.valueOf(bookId)});
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
