/*
 * Applies the read-language setting to text in String, StringBuffer or char-array form. When the
 * resource flag enables switching, text goes through CipherHelper's encrypt if the setting is off
 * and its decrypt if it is on. Otherwise the text passes unchanged.
 */
package com.tormelin.mainutil;

import com.tormelin.R;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.CipherHelper;
import com.tormelin.setting.AppSettings;

public class ReadLanguageConverter {
	/**
	 * 按阅读语言设置转换文本
	 * @param content
	 * @return
	 */
	public static String convertReadText(String content) {
		// With the flag off, the input comes back as is, null included.
		if(ResourceUtil.getBoolean(R.bool.support_read_language_switch)){
			if (!AppSettings.getSettings().isReadLanguageSwitched()) {
				content = CipherHelper.getInstance().encrypt(content);
			} else {
				content = CipherHelper.getInstance().decrypt(content);
			}
		}
		return content;
	}

	public static String convert(String content) {
		return convertReadText(content);
	}
	
	public static void convertBuffer(StringBuffer buf) {
		if (buf == null) {
			return;
		}
		if(ResourceUtil.getBoolean(R.bool.support_read_language_switch)){
			if (!AppSettings.getSettings().isReadLanguageSwitched()) {
				CipherHelper.getInstance().encryptInPlace(buf);
			} else {
				CipherHelper.getInstance().decryptInPlace(buf);
			}
		}
	}

	public static void convertChars(char[] buf, int off, int len) {
		if (buf == null) {
			return;
		}
		// Copies the len chars starting at off into a temporary buffer, because the in-place
		// transforms work on a StringBuffer.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(buf, off, len);
		if(ResourceUtil.getBoolean(R.bool.support_read_language_switch)){
			if (!AppSettings.getSettings().isReadLanguageSwitched()) {
				CipherHelper.getInstance().encryptInPlace(stringBuffer);
			} else {
				CipherHelper.getInstance().decryptInPlace(stringBuffer);
			}
		}
		// Writes back only the first len chars, so the transformed text must hold at least len
		// chars or getChars throws, and any extra chars are dropped.
		stringBuffer.getChars(0, len, buf, off);
	}
}
