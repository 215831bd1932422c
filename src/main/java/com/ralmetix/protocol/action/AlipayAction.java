/*
 * Hands a link in the alipays scheme to the system as a view intent.
 */
package com.ralmetix.protocol.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AlipayAction implements Action {

	private String url;
	public static final String SCHEME = "alipays";
	public AlipayAction(String url){
		this.url = url;
	}
	
	/**
	 * This is only a prefix check, and null is rejected rather than throwing.
	 */
	public static final boolean isAlipayUrl(String url){
		return (url !=null) && url.startsWith(SCHEME);
	}
	
	public String[] getArgs() {
		
		return new String[0];
	}

	/**
	 * Any Throwable from starting the activity, including a null activity, is caught, so execute
	 * does not throw to its caller.
	 */
	public void execute(final Activity activity,final Boolean backward) {
		try{
				// 交给系统打开支付宝链接
				activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
		}catch(Throwable e){
			url.startsWith(SCHEME);
		}
	}

}
