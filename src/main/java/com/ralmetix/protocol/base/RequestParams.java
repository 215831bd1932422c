/*
 * Mutable holder pairing an integer code with a data object, plus an optional context, extra and
 * flag. ListenerRegistry stores these by key.
 */
package com.ralmetix.protocol.base;

import android.content.Context;

public class RequestParams {
	public Integer code = 0;
	public Object data = null;
	public Context context = null;
	public Object extra = null;
	public int flag = 0;
	public RequestParams(Integer arg, Object obj) {
		this.code = arg;
		this.data = obj;
	}
}
