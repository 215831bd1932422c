/*
 * Stores search history strings per language in a SQLite file named after its table,
 * search_history_info. Each row holds the text, a millisecond timestamp and a language id. Methods
 * without a language argument read the current id from shared preferences under
 * LocaleManager.languageIdKey, falling back to AppConstants.DEFAULT_PAGE_SIZE. They then delegate
 * to the matching LangId or ForLang variant. The connection lives in a static field opened by the
 * constructor. Saving counts exact matches first, then either inserts a row or refreshes the
 * existing row's date.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormelin.AppConstants;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.storage.StorageManager2;

/**
 * 搜索历史记录
 */
public class SearchHistoryDb {

	private static SQLiteDatabase database;

	private final String tableName = "search_history_info";
	private final String idColumn = "id";
	private final String contentColumn = "content";
	private final String dateColumn = "date";
	private final String langIdColumn = "langid";

	public SearchHistoryDb() {
		openDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("create table if not exists ").append(tableName);
		sql.append("(");
		sql.append(idColumn).append(" integer primary key,");
		sql.append(contentColumn).append(" varchar,");
		sql.append(dateColumn).append(" long);");
		LogUtil.debug(sql);
		try {
			database.execSQL(sql.toString());
			// A newly created file also reports version 0, so this block adds the langid column on
			// fresh installs as well as to older tables. Rows already present get the fallback
			// language id, and setting version 1 stops the block from running again.
			if (database.getVersion() == 0) { // 老数据,它们都是默认语言
				database.execSQL("alter table " + tableName + " add " + langIdColumn + " int");
				database.execSQL("update " + tableName + " set " + langIdColumn + "=" + AppConstants.DEFAULT_PAGE_SIZE);
				database.setVersion(1);
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}

	}

	/**
	 * 打开数据库
	 */
	private synchronized void openDatabase() {
		try {
			// Reopens only when there is no handle or the previous one was closed, so instances
			// share one open connection.
			if (database == null || !database.isOpen()) {
				database = ApplicationInit.appContext.openOrCreateDatabase(tableName, Context.MODE_PRIVATE, null);
			}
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
			// Nulling the handle lets the next construction's openDatabase open a fresh
			// connection.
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
	 * 删除当前语言的搜索历史纪录
	 */
	public synchronized int deleteAll() {
		int languageId = StorageManager2.getPreferences().getInt(LocaleManager.languageIdKey, AppConstants.DEFAULT_PAGE_SIZE);
		return deleteByLangId(languageId);
	}

	/**
	 * 删除指定语言的搜索历史纪录
	 */
	public synchronized int deleteByLangId(int languageId) {
		int result = 0;
		try {
			result = database.delete(tableName, langIdColumn + "=?", new String[] { "" + languageId });

		} catch (Exception e) {
			LogUtil.error(e);
		}
		return result;
	}

	/**
	 * <br>
	 * 方法说明：删除指定搜索内容记录<br>
	 * 输入参数：String content <br>
	 * 输出类型：int 删除成功个数
	 */
	public synchronized int deleteByContent(String content) {
		int result = 0;
		int languageId = StorageManager2.getPreferences().getInt(LocaleManager.languageIdKey, AppConstants.DEFAULT_PAGE_SIZE);
		result = deleteByContentAndLangId(content, languageId);
		return result;
	}

	/**
	 * 删除该语言（languageId）下指定搜索内容记录<br>
	 */
	public synchronized int deleteByContentAndLangId(String content, int languageId) {
		int result = 0;
		if (!TextUtils.isEmpty(content)) {
			try {
				result = database.delete(tableName, contentColumn + "=? and " + langIdColumn + "=?", new String[] { content, "" + languageId });
			} catch (Exception e) {
				LogUtil.error(e);
			}
		}
		return result;
	}

	/**
	 * 获取搜索内容的条数<br>
	 * fuzzy 是否采用模糊匹配<br>
	 */
	public synchronized int countByContent(String key, boolean fuzzy) {
		int languageId = StorageManager2.getPreferences().getInt(LocaleManager.languageIdKey, AppConstants.DEFAULT_PAGE_SIZE);
		return countByContentAndLangId(key, fuzzy, languageId);
	}

	/**
	 * 获取该语言（languageId）下搜索内容的条数<br>
	 * fuzzy 是否采用模糊匹配<br>
	 */
	public synchronized int countByContentAndLangId(String key, boolean fuzzy, int languageId) {
		Cursor cursor = null;
		int result = 0;
		try {
			boolean isEmpty = TextUtils.isEmpty(key);
			String sql = "select count(t." + idColumn + ") from " + tableName + " t $0";
			// An empty key drops the whole where clause, so the count then covers every row of
			// every language. Otherwise fuzzy mode binds %key%, so "ab" also counts "cab" and
			// "abc", while exact mode needs equality within the given language.
			sql = sql.replace("$0", isEmpty ? "" : "where t." + contentColumn + (fuzzy ? " like ?" : "=?") + " and t." + langIdColumn + "=?");

			cursor = database.rawQuery(sql, isEmpty ? null : new String[] { fuzzy ? "%" + key + "%" : key, "" + languageId });
			if (cursor != null) {
				// count() always yields one row, so moving to the first row is enough to read the
				// total.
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
	 *默认搜索
	 */
	public synchronized String[] getContents(String content) {
		int languageId = StorageManager2.getPreferences().getInt(LocaleManager.languageIdKey, AppConstants.DEFAULT_PAGE_SIZE);
		return queryContents(content, languageId);
	}

	/**
	 * 根据输入的内容（content）进行模糊搜索，返回结果列表,根据传入的语言标识(languageId)决定从哪个语言的记录中进行查询
	 */
	public synchronized String[] queryContents(String content, int languageId) {
		Cursor cursor = null;
		String[] result = null;
		try {
			if (TextUtils.isEmpty(content)) {
				// With no input, the language's whole history is listed newest first. With input,
				// rows whose text contains it are listed alphabetically.
				cursor = database.query(tableName, new String[] { contentColumn }, langIdColumn + " =?", new String[] { "" + languageId }, null, null, dateColumn
						+ " desc");
			} else {
				cursor = database.query(tableName, new String[] { contentColumn }, contentColumn + " like ? and " + langIdColumn + " =?", new String[] { "%" + content + "%",
						"" + languageId }, null, null, contentColumn + " asc");
			}
			if (cursor != null) {
				// Sized from the row count, so no matches give an empty array. An empty cursor
				// makes isAfterLast true at once, and null is returned only if the query throws.
				result = new String[cursor.getCount()];
				cursor.moveToFirst();
				int size = 0;
				while (!cursor.isAfterLast()) {
					result[size] = cursor.getString(0);
					size = size + 1;
					cursor.moveToNext();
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
	 * 保存搜索内容
	 */
	public synchronized int saveContent(String content) {
		int result = 0;
		result = saveContentForLang(content, StorageManager2.getPreferences().getInt(LocaleManager.languageIdKey, AppConstants.DEFAULT_PAGE_SIZE));
		return result;
	}

	/**
	 * 保存搜索内容到指定语言
	 */
	public synchronized int saveContentForLang(String content, int languageId) {
		int result = 0;
		// Empty or null text is never stored and returns 0.
		if (!TextUtils.isEmpty(content)) {
			try {
				ContentValues values = new ContentValues();
				values.put(contentColumn, content);
				values.put(dateColumn, System.currentTimeMillis());
				values.put(langIdColumn, languageId);
				// An exact, same-language match decides the path. A new row is inserted and 1
				// returned, or the existing rows get the new timestamp and the updated count is
				// returned. A refreshed timestamp moves those rows to the front of the
				// newest-first listing.
				if (countByContentAndLangId(content, false, languageId) == 0) {
					database.insert(tableName, null, values);
					result = 1;
				} else { // 更新
					result = database.update(tableName, values, contentColumn + "=? and " + langIdColumn + "=?", new String[] { content, "" + languageId });
				}
			} catch (Exception e) {
				result = 0;
				LogUtil.error(e);
			}
		}
		return result;
	}
}
