/*
 * Decodes the second argument into a link and opens it, choosing between two opening routes by the
 * first argument.
 */
package com.ralmetix.protocol.action;

import android.app.Activity;

import com.ralmetix.encrypt.BytesDecoder;
import com.ralmetix.util.PayUtils;

/**
*  解码结果链接并打开
*/
public class ResultAction extends ParamAction {

	public ResultAction(String args) {
		super(args);
	}

	
	public void execute(final Activity activity,final Boolean needReturn) {
		String[] args = getArgs();
		if(args== null)
		    return;

		// The decoded bytes become a String using the platform default charset.
		String url = new String(BytesDecoder.decode(args[1]));
		// Only the exact text true selects openUrl; any other value, such as false, goes to
		// openPage.
		if (args[0].equals("true")) {
			PayUtils.openUrl(url, activity);

		}else{
			PayUtils.openPage(url, activity);
		}

	}

}
