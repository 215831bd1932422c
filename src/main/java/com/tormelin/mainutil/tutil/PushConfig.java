/*
 * A lazily created singleton holding push and notification intervals read from ConfigureForQA.xml
 * in app storage. Each getInstance call checks whether the file exists. A newly appeared file
 * triggers loadConfig, while a removed file only clears loaded and keeps the values already read.
 * loadConfig walks the XML with a pull parser and updates fields tag by tag.
 */
package com.tormelin.mainutil.tutil;

import android.text.TextUtils;
import android.util.Xml;

import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.mainutil.mutil.NumberUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;

import app.storage.StorageUtils;

public class PushConfig {

	private static PushConfig instance;
	/**
	 * Stays 0 until a notification tag has been read.
	 */
	private long notificationIntervalMs;
	/**
	 * The value is in seconds: 28800 s is 8 hours. It is kept unless pushIntervalTime is present.
	 */
	private long pushIntervalSec = 28800;
	private boolean loaded = false;

	private PushConfig() {
	};

	public static PushConfig getInstance() {
		if (instance != null) {
			String path = StorageUtils.resolveFullPath("/ConfigureForQA.xml");
			File file = new File(path);
			if (instance.loaded && !file.exists())
				instance.loaded = false;
			else if (!instance.loaded && file.exists())
				instance.loadConfig();
		} else {
			instance = new PushConfig();
			instance.loadConfig();
		}
		return instance;
	}

	private void loadConfig() {
		String path = StorageUtils.resolveFullPath("/ConfigureForQA.xml");
		File file = new File(path);
		if (!file.exists()) {
			loaded = false;
			return;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(in, 80960);
			XmlPullParser _xmlParser = Xml.newPullParser();
			_xmlParser.setInput(bis, "UTF-8");
			int evtType = _xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					String name = _xmlParser.getName();
					if ("notification".equals(name)) {
						String value = _xmlParser.nextText();
						// Empty or non-numeric text falls back to 5 min = 300000 ms. Otherwise the
						// text is read as seconds, so "60" becomes 60000 ms.
						if (TextUtils.isEmpty(value) || !NumberUtil.isNumeric(value))
							this.notificationIntervalMs = 5 * 60 * 1000;
						else
							this.notificationIntervalMs = Long.valueOf(value) * 1000;
					} else if ("syncHead".equals(name)) {
					} else if ("rechargeHead".equals(name)) {
					} else if ("noReconnectRep".equals(name)) {
						String value = _xmlParser.nextText();
						if (!TextUtils.isEmpty(value)) {
							TextUtils.isDigitsOnly(value);
						}
					} else if ("pushIntervalTime".equals(name)) {
						String value = _xmlParser.nextText();
						// The fallback is the same 8-hour default as the field's initial value.
						pushIntervalSec = NumberUtil.parseLong(value, 28800);
					}
				}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = _xmlParser.next();
			}
			in.close();
			bis.close();
			// loaded becomes true only after the whole document is parsed. After an exception it
			// stays false, but fields set before the failure keep their new values.
			loaded = true;
		} catch (Exception e) {
			loaded = false;
			LogUtil.d(e);
		} finally {
			IoUtil.closeQuietly(in);
		}
	}

	public long getNotificationIntervalMs() {
		return notificationIntervalMs;
	}

	public long getPushIntervalSec() {
		return pushIntervalSec;
	}

	public boolean isLoaded() {
		return loaded;
	}
}
