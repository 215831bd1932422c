/*
 * Exports reading history as XML when any broadcast arrives. onReceive stores the context and
 * starts a HistoryBackupTask with this receiver. buildHistoryXml walks every HistoryDb row and
 * writes one item element per row, with a 1-based rowid and escaped text fields.
 */
package com.tormelin.favorite.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.db.DbManager;
import com.tormelin.db.HistoryDb;

/**
 * History 的备份
 */
public class HistoryBackupReceiver extends BroadcastReceiver {
	/** 请求导出，准备导出文件 */
	static final String pendingQueryPath = FileBrowser.backupDir + "query.p";
	/** 请求导出，导出成功的文件 */
	static final String successQueryPath = FileBrowser.backupDir + "query.s";
	/** 请求导出，导出失败的文件 */
	static final String failureQueryPath = FileBrowser.backupDir + "query.f";

	static final String historyXmlPath = FileBrowser.backupDir + "history.xml";

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		new HistoryBackupTask(this)
				.execute(0);
	}

	/** 把阅读历史导出为XML字符串，没有记录时返回 null */
	static String buildHistoryXml(HistoryBackupReceiver receiver) {
		// The database is initialised here, since this may run without any earlier setup call.
		DbManager.init();
		Cursor cursor = HistoryDb.queryAll();
		String xml = "<data>";
		int count = cursor.getCount();
		cursor.moveToFirst();
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				xml += "<item>";
				// rowid is the cursor position plus one, not a stored id. For example, the third
				// row gets 3.
				xml += "<rowid>" + (i + 1) + "</rowid>";
				// Columns 0 and 8 are trimmed without a null check, so they must be non-null. Only
				// column 1 is checked below, and column 4 is never exported.
				xml += "<bookname>" + escapeXml(cursor.getString(0).trim())
						+ "</bookname>";
				xml += "<chaptername>"
						+ escapeXml(cursor.getString(8).trim())
						+ "</chaptername>";
				xml += "<contentsnap>";
				if (cursor.getString(1) != null) {
					xml += escapeXml(cursor.getString(1).trim());
				}
				xml += "</contentsnap>";
				xml += "<markexcursion>" + cursor.getLong(2)
						+ "</markexcursion>";
				xml += "<sectoffset>" + cursor.getInt(3) + "</sectoffset>";
				xml += "<lastreadtimer>" + cursor.getLong(5)
						+ "</lastreadtimer>";
				xml += "<times>" + cursor.getInt(6) + "</times>";
				xml += "<percent>" + cursor.getInt(7) + "</percent>";
				xml += "</item>";
				cursor.moveToNext();
			}
			// The cursor is closed on both return paths. An empty table yields null, not an empty
			// data element.
			cursor.close();
			return xml + "</data>";
		}
		cursor.close();
		return null;
	}

	static String escapeXml(String sin) {
		// & is replaced first so the & inside later entities is not escaped again. Example: a<b&c
		// becomes a<b&amp;c, then a&lt;b&amp;c.
		if (sin.contains("&")) {
			sin = sin.replaceAll("&", "&amp;");
		}
		if (sin.contains("\"")) {
			sin = sin.replaceAll("\"", "&quot;");
		}
		if (sin.contains("'")) {
			sin = sin.replaceAll("'", "&apos;");
		}
		if (sin.contains("<")) {
			sin = sin.replaceAll("<", "&lt;");
		}
		if (sin.contains(">")) {
			sin = sin.replaceAll(">", "&gt;");
		}
		return sin;
	}
}
