/*
 * Builds a handler from a type code that either pushes a style URL into a style layout or
 * refreshes a bookstore layout. create keeps only the low byte of the code, so 0x101 selects the
 * bookstore handler. It returns null for unknown codes or when instantiation throws.
 */
package com.tormelin.zone;

import android.text.TextUtils;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.style.view.StyleLayout;

public final class LayoutHandlerFactory {
	public final static int TYPE_STYLE = 0;

	public final static int TYPE_BOOKSTORE = 1;

	public final static int TYPE_MASK = 0xFF;

	public interface LayoutHandler {
		public void applyStyle(StyleLayout layout, String url);

		public void applyBookStore(BookStoreLayout layout);
	}

	public static LayoutHandler create(int type) {
		Class<? extends LayoutHandler> clazz = null;
		// Only the low eight bits count: 0x100 gives TYPE_STYLE, and 0x1FF matches no case,
		// leaving the result null.
		switch (TYPE_MASK & type) {
		case TYPE_STYLE:
			clazz = StyleHandler.class;
			break;
		case TYPE_BOOKSTORE:
			clazz = BookStoreHandler.class;
			break;
		}
		LayoutHandler handler = null;
		if (null != clazz) {
			try {
				handler = clazz.newInstance();
			} catch (Exception e) {
				LogUtil.error(e);
			}
		}
		return handler;
	}

	public static class StyleHandler implements LayoutHandler {

		@Override
		public void applyStyle(StyleLayout layout, String url) {
			// A null layout or empty URL does nothing; the first flag is true when the skin
			// manager reports a first apply or first out-of-date state.
			if (null != layout && !TextUtils.isEmpty(url)) {
				layout.pushUrlWithFlags(url, SkinManager.getInstance()
						.isFirstApply() || SkinManager.getInstance().isFirstOutDate(), true, false, false);
			}
		}

		@Override
		public void applyBookStore(BookStoreLayout layout) {

		}
	}

	/**
	 * Inherits the style behaviour unchanged and adds a refresh of a non-null bookstore layout.
	 */
	public static class BookStoreHandler extends StyleHandler {
		@Override
		public void applyBookStore(BookStoreLayout layout) {
			super.applyBookStore(layout);
			if (null != layout) {
				layout.refresh();
			}
		}

		@Override
		public void applyStyle(StyleLayout ul, String url) {
			super.applyStyle(ul, url);
		}
	}
}
