/*
 * Static device and session helpers built on the application context. Device id, subscriber id and
 * unique id are delegated to library utilities. A case-insensitive tag extractor pulls text out of
 * XML-like strings, and a reflective call reports whether a phone call is active.
 */
package com.tormelin.mainutil.tutil;

import android.content.Context;
import android.os.Build;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.parser.ndb.NdbUtil;
import com.tormelin.changdulib.util.DeviceUtils;

import java.lang.reflect.Method;

public class DeviceInfo {

	public static final String FLAG_TRUE = "1";
	public static final String FLAG_FALSE = "0";

	public static String getDeviceId() {
		return DeviceUtils.getDeviceId(ApplicationInit.appContext);
	}

	public static String getSubscriberId() {
		return NdbUtil.getSubscriberId(ApplicationInit.appContext);
	}

	public static String getUniqueId() {
		return DeviceUtils.getUniqueId(ApplicationInit.appContext);
	}

	public static String extractSessionId(String loginBack) {
		return extractXmlTag(loginBack, "sessionid");
	}

	/**
	 * The tag is matched case-insensitively, but the content keeps its original case, and only the
	 * first opening tag is used. For example, with "<a><SessionId>abc</SessionId></a>" and
	 * "sessionid", the opening tag is found at 3, pos becomes 3+9+2=14, the closing tag is found
	 * at 17, and "abc" is returned. It returns null for null or empty input, a missing tag, or an
	 * opening tag that has attributes.
	 */
	public static String extractXmlTag(String xml, String tag) {
		if (xml == null || xml.equals(""))
			return null;
		int pos = xml.toLowerCase().indexOf("<" + tag.toLowerCase() + ">");
		if (pos < 0)
			return null;
		pos += tag.length() + 2;
		int end = xml.toLowerCase().indexOf("</" + tag.toLowerCase() + ">", pos);
		if (end < 0)
			return null;
		return xml.substring(pos, end);
	}

	/**
	 * Only API 23 and above are tried. Any reflection failure, non-Boolean result or older API
	 * yields false.
	 */
	public static boolean isInCall() {
		boolean result = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Object tm = ApplicationInit.appContext.getSystemService(Context.TELECOM_SERVICE);
				Method m = tm.getClass().getDeclaredMethod("isInCall");
				m.setAccessible(true);
				Object isInCall = m.invoke(tm);
				if (isInCall instanceof Boolean)
					result = (Boolean) (isInCall);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

}
