/*
 * Contract for a server reply: its code, message and body, and building itself from JSON.
 */
package com.ralmetix.protocol.base;

import org.json.JSONObject;

public interface Response {
	public String getMessage();

	public int getCode();

	public String getBody();

	public Response parse(JSONObject json);
}
