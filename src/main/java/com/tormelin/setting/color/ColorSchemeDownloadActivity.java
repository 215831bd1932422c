/*
 * Shows the color schemes returned by the scheme loader in a grid, with the preview area and one
 * other view hidden, and paints its backgrounds from the current skin. The scheme list is loaded
 * synchronously in onCreate before the adapter is built. Item clicks, back clicks and handler
 * messages go to separate listener and handler objects that are each constructed with this
 * activity.
 */
package com.tormelin.setting.color;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.setting.SchemeItem;
import com.tormelin.setting.SchemeLoader;
import com.tormelin.setting.SettingManager;
import com.tormelin.ui.skin.SkinUtil;

import java.util.List;

public class ColorSchemeDownloadActivity extends BaseActivity
{
	/**
	 * Stays null until onCreate loads it, which happens before the adapter is created with this
	 * activity.
	 */
	List<SchemeItem> schemeList = null;
	private SettingManager settings = null;
	AdapterView.OnItemClickListener itemClickListener = new SchemeItemClickListener(this);
	Handler handler = new SchemeHandler(this);

	@Override
	protected void onCreate(Bundle sis)
	{
		super.onCreate(sis);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		settings = SettingManager.getInstance();
		SchemeLoader scl = SchemeLoader.getInstance(this);
		// The load runs on the UI thread, before the layout is inflated.
		schemeList = scl.loadSchemes();
		setContentView(R.layout.color_scheme_manager);
		GridView grid = (GridView) this.findViewById(R.id.scheme_grid);
		findViewById(R.id.scheme_layout).setBackgroundColor(SkinUtil.getColor("list_background"));
		SchemeAdapter sa = new SchemeAdapter(this);
		grid.setAdapter(sa);
		grid.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		grid.setOnItemClickListener(itemClickListener);
		findViewById(2131165314).setVisibility(View.INVISIBLE);
		findViewById(R.id.scheme_preview_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.scheme_back_button).setOnClickListener(new BackClickListener(this));
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean changed)
	{
		// The three backgrounds are reapplied from the new skin before the base class handles the
		// change, so a skin switch takes effect without recreating the screen.
		SkinUtil.applyBackground(findViewById(R.id.scheme_layout), "list_background");
		SkinUtil.applyBackground(findViewById(R.id.scheme_manager_title), "default_title");
		SkinUtil.applyBackground(findViewById(R.id.scheme_back_button), "default_button_back_selector");
		super.onSkinChanged(changed);
	}
}
