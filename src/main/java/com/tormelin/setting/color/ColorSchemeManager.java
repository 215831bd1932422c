/*
 * Reuses the scheme manager layout in a preview mode: the grid is hidden, the preview area is
 * shown, and left and right arrows page through schemes. Schemes are loaded on a background thread
 * started at the end of onCreate and constructed with this activity. The listener and handler
 * objects are also constructed with this activity, so they can reach the same package-private
 * fields such as schemes, previewIndex and slots. The custom title bar is filled in again on every
 * resume.
 */
package com.tormelin.setting.color;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;

public class ColorSchemeManager extends BaseActivity
{
	ColorScheme[] schemes = null;
	int selectedTab = 1;
	Context context = null;
	int previewIndex = 0; // 从0算起
	/**
	 * Starts at -1, outside the zero-based index range that previewIndex uses.
	 */
	int pendingIndex = -1;
	/**
	 * Always four entries, each null until something assigns it.
	 */
	ColorScheme[] slots = new ColorScheme[4];
	AdapterView.OnItemSelectedListener itemSelectedListener = new ItemSelectedListener(this);
	View.OnClickListener leftClickListener = new LeftClickListener(this);
	View.OnClickListener rightClickListener = new RightClickListener(this);
	Handler handler = new ManagerHandler(this);
	AdapterView.OnItemClickListener itemClickListener = new ManagerItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; the title layout
		// itself is installed later, in onResume.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.context = this.getBaseContext();
		this.setContentView(R.layout.color_scheme_manager);
		// 去掉原有的Grid View
		GridView schemeGrid = (GridView) this.findViewById(R.id.scheme_grid);
		schemeGrid.setVisibility(View.GONE);
		// 显示预览Layout
		this.findViewById(R.id.scheme_preview_layout).setVisibility(View.VISIBLE);
		// 设置各个控件的事件
		this.findViewById(R.id.scheme_left_arrow).setOnClickListener(this.leftClickListener);
		this.findViewById(R.id.scheme_right_arrow).setOnClickListener(this.rightClickListener);
		schemeGrid.setOnItemSelectedListener(this.itemSelectedListener);
		SchemeLoadThread slt = new SchemeLoadThread(this);
		// Started only after the views and listeners above are set up.
		slt.start();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume installs body_title as the custom title, sets its text and clears the
		// padding of the view that holds body_root.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.body_title);
		TextView title = (TextView) this.findViewById(R.id.body_title_text);
		title.setText(this.getString(R.string.scheme_manager_title));
		RelativeLayout root = (RelativeLayout) this.findViewById(R.id.body_root);
		// The parent is cast without a null check, so body_root must have a parent in the inflated
		// title layout.
		View bodyView = (View) root.getParent();
		bodyView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onSkinChanged(boolean changed)
	{

		super.onSkinChanged(changed);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.import_export_qq_menu, menu);
		return true;
	}

}
