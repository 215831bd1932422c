/*
 * Keeps a mapping from a download URL to a gift link in a private SQLite database with one table
 * of two text columns, DownloadUrl and GiftHref. The constructor opens the database and creates
 * the table, storing the handle in a static field that every instance shares. An instance must
 * therefore be constructed before saveGift, getGiftHref or deleteByUrl can reach the database.
 * Each method catches its own exceptions and reports failure through its return value.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.mainutil.tutil.AppUtil;

public class DownloadGiftDb {

    private static SQLiteDatabase database;

    private static final String dbName = "DownloadGiftDB";
    private static final String tableName = "DownloadGift";

    public DownloadGiftDb() {
        try {
            StringBuffer sb;
            database = ApplicationInit.appContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            sb = new StringBuffer();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName);
            sb.append(" (");
            sb.append("DownloadUrl").append(" VARCHAR, ");
            sb.append("GiftHref").append(" VARCHAR");
            sb.append(");");
            // IF NOT EXISTS keeps repeat constructions from failing on an existing table. Any
            // failure here is only logged, so database may stay null and later calls then return
            // their failure values.
            database.execSQL(sb.toString());
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * 关闭资源
     */
    public void close() {
        if (database != null && database.isOpen()) {
            try {
                database.close();
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.warn(e);
            }
        }
    }

    public boolean deleteByUrl(String downloadUrl) {

        if (database == null) {
            return false;
        }
        try {
            // Returns true whenever the statement runs, even if no row matched the URL. It returns
            // false only when the handle is null or SQLite throws.
            database.execSQL("Delete FROM " + tableName + " where " + "DownloadUrl" + " = ?;", new String[] { downloadUrl });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getGiftHref(String downloadUrl) {

        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        String result = "";
        try {

            cursor = database.rawQuery("select * from " + tableName
                    + " where " + "DownloadUrl" + " = ?;", new String[] { downloadUrl });

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // select * yields DownloadUrl then GiftHref, so index 1 is the gift link. If
                // several rows share one URL, only the first is read. An unknown URL gives the
                // empty string, while a null handle gives null.
                result = cursor.getString(1);
            }
        } catch (Exception e) {
            LogUtil.error(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public boolean saveGift(String downloadUrl, String giftHref) {

        if (database == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("DownloadUrl", downloadUrl);
            values.put("GiftHref", giftHref);
            if (values.size() > 0) {
                // count() always returns exactly one row, so ct alone decides between updating the
                // existing rows for this URL and inserting a new one.
                cursor = database.rawQuery("select count(" + "DownloadUrl" + ") from " + tableName + " Where "
                        + "DownloadUrl" + " = ?;", new String[] { downloadUrl });
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int ct = cursor.getInt(0);
                    if (ct > 0) {
                        // update
                        database.update(tableName, values, "DownloadUrl" + "=?", new String[] { downloadUrl });
                    } else {
                        // insert
                        database.insert(tableName, null, values);
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.error(e);
            return false;
        } finally {
            closeCursor(cursor);
        }
        // Reached only when no exception was thrown, so this call happens only before a true
        // result.
        AppUtil.setNetworkEnabled(true, ApplicationInit.appContext);
        return true;
    }

}
