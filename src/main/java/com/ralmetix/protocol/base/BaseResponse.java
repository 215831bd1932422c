/*
 * Response with default values in public fields for callers to fill in. getBody returns an empty
 * string and parse returns null, so reading JSON needs a subclass that overrides parse.
 */
package com.ralmetix.protocol.base;

import org.json.JSONObject;

public class BaseResponse implements Response{
	
	public long createTime = 0l;
	public long updateTime = 0l;
	public int code= 0;
	public String message = "";
	public String extra = "";
	public int page = 1;
	public int status =-1;
	
	public JSONObject json = null;
	public SignPayload callback = null;

	public BaseResponse() {

	}
	@Override
	public String getMessage() {
		return this.message;
	}
	@Override
	public int getCode() {
		return this.code;
	}
	
	@Override
	public String getBody() {
		return "";
	}

	@Override
	public Response parse(JSONObject json) {
		return null;
	}
}
