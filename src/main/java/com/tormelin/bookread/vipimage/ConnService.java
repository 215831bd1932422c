/*
 * Bound service that returns the same ConnServiceBinder, built around this service, to every bind.
 * The history DAO is fetched at construction, and onCreate fetches the SettingManager singleton.
 */
package com.tormelin.bookread.vipimage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormelin.db.DbManager;
import com.tormelin.db.HistoryDao;
import com.tormelin.setting.SettingManager;

public class ConnService extends Service {
	SettingManager settings;
	ConnHelper helper = null;
	HistoryDao loader = DbManager.getHistoryDao();
	MockImageLoadCallback binder = new ConnServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		settings = SettingManager.getInstance();
	}
}
