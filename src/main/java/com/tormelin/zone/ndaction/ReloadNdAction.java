/*
 * Reloads the web view for the "reload" action. When a handler was passed and the view is tagged
 * reload_expand under key R.string.app_name, message 3101 is sent to that handler instead.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.R;

/**
 * 刷新页面
 */
public class ReloadNdAction extends NdActionBase {

	public static String reloadExpandTag = "reload_expand";

	/**
	 * A resource id serves as the tag key because View.setTag(int, Object) requires an id declared
	 * in the app's resources.
	 */
	public static int reloadTagKey = R.string.app_name;

	@Override
	public String getHandlerName() {
		return "reload";
	}

	@Override
	public int onDispatchWithView(WebView webView, NdActionUrl pageParams, NdActionHandler handler) {
		super.onDispatchWithView(webView, pageParams, handler);
		if (handler != null) {
			Object tag = webView.getTag(reloadTagKey);
			if (tag == null || !reloadExpandTag.equals(tag)) {
				webView.reload();
			} else {
				handler.sendEmptyMessage(3101);
			}
		} else {
			webView.reload();
		}

		return 0;
	}

}
