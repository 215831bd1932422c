/*
 * Forwards the non-empty keyword parameter of a "searchbook" action to a registered
 * KeywordListener. Without a listener, parameters or keyword the action does nothing, and it still
 * returns 0.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 搜索书籍操作
 */
public class SearchBookNdAction extends NdActionBase {

	public interface KeywordListener {
		void onKeyword(String keyword);
	}

	/**
	 * Set by the owner before dispatch; only one listener is held, and a new call replaces it.
	 */
	private KeywordListener keywordListener;

	public void setKeywordListener(KeywordListener keywordListener) {
		this.keywordListener = keywordListener;
	}

	@Override
	protected int onDispatchWithView(WebView view, NdActionUrl pageParams, NdActionHandler handler) {
		super.onDispatchWithView(view, pageParams, handler);
		return onDispatchWithoutView(pageParams, handler, true);
	}

	@Override
	protected int onDispatchWithoutView(NdActionUrl pageParams, NdActionHandler handler, boolean accessible) {
		super.onDispatchWithoutView(pageParams, handler, accessible);
		if (pageParams != null) {
			String key = pageParams.getParam("keyword");
			if (!TextUtils.isEmpty(key)) {
				if (keywordListener != null) {
					keywordListener.onKeyword(key);
				}
			}
		}

		return 0;
	}

	@Override
	public String getHandlerName() {
		return "searchbook";
	}
}
