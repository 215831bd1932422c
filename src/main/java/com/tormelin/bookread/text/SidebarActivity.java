/*
 * Hosts a sidebar screen. When the launching intent carries a non-empty book id, it builds one
 * StyleLayout, wires its builder, data and drawable helpers and two listeners to it, and loads it
 * with a parameter derived from the resource type and book id. The base activity's style refresh
 * and update callbacks are forwarded to that layout. onDestroy tears each helper down. A waiting
 * flag makes the back key dismiss the waiting prompt before it can close the screen.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePullover;
import com.tormelin.common.data.HeadAdClickListener;
import com.tormelin.plugin.ActivityPlugin;
import com.tormelin.util.DensityUtil;
import com.tormelin.util.text.TextStyleHelper;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.StyleViewBuilder;
import com.tormelin.zone.style.view.OnStyleClickListener;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.StyleLayoutListener;

public class SidebarActivity extends BaseStyleActivity {
	
	private ViewGroup styleContainer;
	private StyleLayout styleLayout;
	private StyleViewBuilder styleViewBuilder;
	private HeadAdClickListener dataPullover;
	private DrawablePullover drawablePullover;
	private StyleDrawableObserver styleDrawableObserver;
	private ActivityPlugin skinObserver;

	private ImageButton backButton;
	private ImageButton moreButton;
	TextView titleView;
	ViewGroup bottomContainer;
	/**
	 * While true, onKeyDown uses the back key to hide the waiting prompt instead of passing the
	 * key on; it is switched from outside through setWaiting.
	 */
	boolean waiting = false;
	long timestamp = 0;

	static void setWaiting(SidebarActivity activity, boolean waiting) {
		activity.waiting = waiting;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sidebar);
		
		styleContainer  = (ViewGroup)findViewById(R.id.panel_style);
		bottomContainer = (ViewGroup)findViewById(R.id.bottomBar);
		
		backButton = (ImageButton) findViewById(R.id.header_beck);
		backButton.setOnClickListener(clickListener);
		titleView = (TextView) findViewById(R.id.header);

		moreButton = (ImageButton) findViewById(R.id.header_more);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setOnClickListener(clickListener);
		// A non-empty book id selects the style-layout path; a null or empty id falls to the else
		// branch, which only reads the path, chapters and summary extras into locals.
		String bookId = getIntent().getStringExtra("bookID");
		if (!TextUtils.isEmpty(bookId)) {
			String bookName = getIntent().getStringExtra("bookName");
			// Without a resType extra the value is 5; DensityUtil.getStyleParam then combines it
			// with the book id into the load parameter.
			int resType = getIntent().getIntExtra("resType", 5);

			// If the layout has no panel_style container, nothing is built or loaded, and the
			// style callbacks below stay no-ops.
			if (styleContainer != null) {
				// The layout and its helpers are built only while none exists, and every helper
				// and both listeners are handed over before the layout is attached to the
				// container.
				if (styleLayout == null) {
					styleViewBuilder = new StyleViewBuilder();

					dataPullover = new HeadAdClickListener();

					drawablePullover = new DrawablePullover();
					styleDrawableObserver = StyleDrawableObserver.getInstance();

					StyleViewBuilder.bindDataPullover(dataPullover, false, null);

					styleLayout = new StyleLayout(this);
					styleLayout.setStyleViewBuilder(styleViewBuilder);
					styleLayout
							.addStyleLayoutListener(styleLayoutListener);
					styleLayout.setDataPullover(dataPullover);
					styleLayout.setDrawablePullover(drawablePullover);
					styleLayout.setStyleDrawableObserver(styleDrawableObserver);

					styleLayout.setOnStyleClickListener(styleClickListener);

					styleLayout.setModelCode(1);

					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					styleContainer.addView(styleLayout, lp);
				}

				String param = DensityUtil.getStyleParam(resType,
						bookId);

				styleLayout.load(param, false);
			}
		} else {
			String path = getIntent().getStringExtra("path");
			String chapters = getIntent().getStringExtra("chapters");
			String summary = getIntent().getStringExtra("summary");
		}
	}

	@Override
	public boolean onFlingExitExcute() {
		finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSkinChanged(boolean dataChanged) {
		super.onSkinChanged(dataChanged);
		if (null != skinObserver) {
			skinObserver.onSkinChanged(dataChanged);
		}
	}

	@Override
	public final void onStyleRefresh(boolean animation, boolean readerAnimation) {
		super.onStyleRefresh(animation, readerAnimation);
		
		// styleLayout is null when there was no book id or no container, and after onDestroy, so
		// each forward is guarded.
		if (styleLayout != null) {
			styleLayout.refresh(animation, readerAnimation);
		}
	}
	
	@Override
	public final void onStyleUpdate() {
		super.onStyleUpdate();

		if (styleLayout != null) {
			styleLayout.update();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Destroys the layout first, then the builder and helpers it was given, nulling each so the
	 * guarded callbacks skip them. The drawable helper cancels pending work and clears its cache
	 * before release, and super runs last.
	 */
	@Override
	protected void onDestroy() {
		if (null != skinObserver) {
			skinObserver = null;
		}
		
		if (styleLayout != null) {
			styleLayout.destroy();
			styleLayout = null;
		}
		
		if (styleViewBuilder != null) {
			styleViewBuilder.destroy();
			styleViewBuilder = null;
		}
		
		if (dataPullover != null) {
			dataPullover.destroy();
			dataPullover = null;
		}
		
		if (drawablePullover != null) {
			drawablePullover.cancelAll();
			drawablePullover.clearCache();
			drawablePullover.release();
			drawablePullover = null;
		}
		
		if (styleDrawableObserver != null) {
			styleDrawableObserver.clear();
			styleDrawableObserver = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void enterAnimation() {
		super.enterAnimation();
	}
	
	@Override
	protected void exitAnimation() {
		super.exitAnimation();
	}

	/**
	 * Static counterpart to setWaiting: sets the header text, then re-applies TextStyleHelper
	 * styling. It does nothing if the header view was not found.
	 */
	static void updateTitle(SidebarActivity activity, String title) {
		if (activity.titleView != null) {
			activity.titleView.setText(title);
			TextStyleHelper.getInstance().apply(activity.titleView, false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先关闭等待提示
		if (keyCode == KeyEvent.KEYCODE_BACK && waiting) {
			hideWaiting();
			waiting = false;
			// Consuming the event keeps the activity open; only the next back press, with waiting
			// now false, reaches super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final boolean isWaiting() {
		return waiting;
	}

	public final long getTimestamp() {
		return timestamp;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	int id = v.getId();
			if (id == R.id.header_beck) {
				finish();
			}
		}
	};

	/**
	 * Both style listeners are built with this activity during field initialisation, before
	 * onCreate hands them to the style layout.
	 */
	private OnStyleClickListener styleClickListener = new SidebarStyleClickListener(this);

	private StyleLayoutListener styleLayoutListener = new SidebarStyleLayoutListener(this);
}
