/*
 * Stores local search keywords, with no language separation, in a SQLite file named after its
 * table, search_local_info. Its columns hold the text, a version number and a millisecond
 * timestamp. The constructor opens the database into a static field and creates the table, and the
 * synchronized methods then count, list, page, save and delete keywords through that shared
 * handle. saveContent uses the exact-match count to choose between insert and update. Listings
 * come back newest first, or alphabetically when filtered by a substring.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.mainutil.tutil.AppUtil;

/**
 *
 * 本地模糊搜索关键词存储
 * 
 */
public class SearchLocalDb {

	private static SQLiteDatabase database;

	private final String tableName = "search_local_info";
	private final String idColumn = "id";
	private final String contentColumn = "content";
	private final String typeColumn = "type";
	private final String versionColumn = "version";
	private final String dateColumn = "date";

	public SearchLocalDb() {
		openDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("create table if not exists ").append(tableName);
		sql.append("(");
		sql.append(idColumn).append(" integer primary key,");
		sql.append(contentColumn).append(" varchar,");
		sql.append(versionColumn).append(" integer,");
		sql.append(dateColumn).append(" long);");
		LogUtil.debug(sql);
		try {
			database.execSQL(sql.toString());
		} catch (Exception e) {
			LogUtil.error(e);
		}

	}

	/**
	 * 打开数据库
	 */
	private synchronized void openDatabase() {
		try {
			// Opens without checking for an existing handle, replacing the shared one on every
			// construction.
			database = ApplicationInit.appContext.openOrCreateDatabase(tableName, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * 关闭资源
	 */
	public synchronized void close() {
		if (database != null && database.isOpen()) {
			try {
				database.close();
			} catch (Exception e) {
				LogUtil.warn(e);
			}
			database = null;
		}
	}

	public synchronized void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				LogUtil.warn(e);
			}
		}
	}

	/**
	 * 删除所有记录
	 */
	public synchronized int deleteAll() {
		int result = 0;
		try {
			// A null where clause removes every row, and the number of deleted rows is returned.
			result = database.delete(tableName, null, null);
		} catch (Exception e) {
			LogUtil.error(e);
		}

		return result;
	}


	public synchronized int deleteByContent(String content) {
		int result = 0;
		if (!TextUtils.isEmpty(content)) {
			try {
				result = database.delete(tableName, contentColumn + "=?", new String[] { content });
			} catch (Exception e) {
				LogUtil.error(e);
			}
		}

		return result;
	}

	/**
	 * 获取关键字的条数 fuzzy 是否采用模糊
	 */
	public synchronized int countByContent(String key, boolean fuzzy) {
		Cursor cursor = null;
		int result = 0;
		try {
			boolean isEmpty = TextUtils.isEmpty(key);
			String sql = "select count(t." + idColumn + ") from " + tableName + " t $0";
			// An empty key leaves no where clause, so the total row count is returned. Fuzzy mode
			// matches %key%, while exact mode needs equality.
			sql = sql.replace("$0", isEmpty ? "" : "where t." + contentColumn + (fuzzy ? " like ?" : "=?"));

			cursor = database.rawQuery(sql, isEmpty ? null : new String[] { fuzzy ? "%" + key + "%" : key });
			if (cursor != null) {
				cursor.moveToFirst();
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			closeCursor(cursor);
		}

		return result;
	}

	/**
	 * 查找本地匹配的商店列表历史搜索关键词关键字,返回结果列表
	 */
	public synchronized String[] queryContents(String content) {
		Cursor cursor = null;
		String[] result = null;
		try {
			if (TextUtils.isEmpty(content)) {
				// Without a filter, all keywords come back newest first. With a filter, keywords
				// containing the text come back in alphabetical order.
				cursor = database.query(tableName, new String[] { contentColumn }, null, null, null, null, dateColumn + " desc");
			} else {
				cursor = database.query(tableName, new String[] { contentColumn }, contentColumn + " like ?", new String[] { "%" + content + "%" }, null, null,
						contentColumn + " asc");
			}
			if (cursor != null) {
				// An empty cursor skips the loop and yields a zero-length array. Null comes back
				// only when the query throws.
				result = new String[cursor.getCount()];
				cursor.moveToFirst();
				int size = 0;
				while (!cursor.isAfterLast()) {
					result[size] = cursor.getString(0);
					cursor.moveToNext();
					size = size + 1;
				}
			}
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	/**
	 * 分页查找本地匹配的商店列表历史搜索关键词关键字,返回结果列表<br>
	 * content 传入空值时，返回所有；<br>
	 * page 页索引从0开始
	 */
	public synchronized String[] getContentsPage(final String content, final int page, final int pageSize) {
		// Starts as an empty array, so a failed query returns zero results rather than null.
		String[] result = new String[0];
		Cursor cursor = null;
		try {
			// The two trailing placeholders are offset and row count. For example, page 2 with
			// pageSize 10 binds 20 and 10 and returns rows 21 to 30. There is no order by, so row
			// order is whatever SQLite produces.
			String sql = "select t.content from search_local_info t $0 limit ?, ?";
			final boolean isEmpty = TextUtils.isEmpty(content);
			String tc = AppUtil.escapeRegex(content);
			// The pattern is built from AppUtil.escapeRegex's output, and the clause names
			// backslash as LIKE's escape character, so backslash-prefixed characters match
			// literally.
			sql = sql.replace("$0", isEmpty ? "" : "where t.content like ? escape '\\'");
			//pageNo*pageSize,pageSize
			cursor = database.rawQuery(sql, 
					isEmpty ? new String[] {Integer.toString(page * pageSize), Integer.toString(pageSize) }
							: new String[] { "%" + tc + "%",Integer.toString(page * pageSize), Integer.toString(pageSize)  });

			if (cursor != null) {
				result = new String[cursor.getCount()];
				cursor.moveToFirst();
				int size = 0;
				while (!cursor.isAfterLast()) {
					result[size] = cursor.getString(0);
					cursor.moveToNext();
					size = size + 1;
				}
			}
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			closeCursor(cursor);
		}

		return result;
	}

	/**
	 * 保存关键字,已存在同样的关键字时更新
	 */
	public synchronized int saveContent(String content) {
		int result = 0;
		if (!TextUtils.isEmpty(content)) {
			try {
				ContentValues values = new ContentValues();
				values.put(contentColumn, content);
				values.put(dateColumn, System.currentTimeMillis());
				// An exact match of any existing row leads to an update that refreshes its date
				// and returns the updated count. Otherwise the keyword is inserted and 1 is
				// returned.
				if (countByContent(content, false) == 0) {
					database.insert(tableName, null, values);
					result = 1;
				} else { //更新
					result = database.update(tableName, values, contentColumn + "=?", new String[] { content });
				}
			} catch (Exception e) {
				result = 0;
				LogUtil.error(e);
			}
		}

		return result;
	}
}
