/*
 * Displays one color scheme passed in the launching intent under the "scheme" extra. Its asset
 * image becomes the background of the viewer area and its text color is applied to the sample
 * text. The scheme is dereferenced without a null check, so the extra must be present.
 */
package com.tormelin.setting.color;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Window;
import android.widget.TextView;

import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.setting.SettingManager;

import java.io.IOException;
import java.io.InputStream;

public class ColorSchemeViewer extends BaseActivity
{
	private ColorScheme scheme = null;
	private SettingManager settings = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = this.getIntent();
		// The extra must be a ColorScheme; if it is missing, scheme is null and the first
		// getImagePath call throws.
		this.scheme = (ColorScheme) intent.getSerializableExtra("scheme");
		this.settings = SettingManager.getInstance();
		this.setContentView(R.layout.color_scheme_viewer);
		InputStream is = null;
		// If the asset cannot be opened, the failure is only logged and the stream stays null, but
		// it is still passed to createFromStream and closeQuietly below.
		try
		{
			is = this.getAssets().open(this.scheme.getImagePath());
		}
		catch (IOException e)
		{
			Log.w("ColorSchemeViewer", "Cannot open scheme image " + this.scheme.getImagePath(), e);
		}
		Drawable d = Drawable.createFromStream(is, this.scheme.getImagePath());
		// The stream is closed as soon as the drawable has been built from it.
		IoUtil.closeQuietly(is);
		this.findViewById(R.id.scheme_viewer_limit).setBackgroundDrawable(d);
		this.findViewById(2131165303).setOnClickListener(new ViewerClickListener(this));
		TextView text = (TextView) this.findViewById(R.id.scheme_viewer_text);
		text.setTextColor(this.scheme.getTextColor());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.scheme_viewer_menu, menu);
		return true;
	}
}
