/*
 * Lets the user adjust reading display settings (text size, font, background color, horizontal and
 * vertical spacing, and three on/off text options) and mirrors each change on a sample text panel.
 * onResume reloads every value from the SettingManager singleton into the panel and the summary
 * labels, so changes made elsewhere show up when the screen returns. Dialogs 1, 3 and 4 choose
 * size and spacing. Request code 1 returns a preset color index as its result code. An optional
 * helper and an optional plugin receive key and lifecycle calls only when they were created.
 */
package com.tormelin.setting.color;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.changdulib.util.ErrorLogger;
import com.tormelin.common.widget.dialog.AlertDialogBuilder;
import com.tormelin.plugin.ActivityPlugin;
import com.tormelin.plugin.PluginFactory;
import com.tormelin.setting.ColorSettingHelper;
import com.tormelin.setting.SettingManager;
import com.tormelin.setting.plugin.ColorSchemeSelectorActivity;

public class ColorSetting extends BaseActivity
{

	TextView horizontalSpacingText, verticalSpacingText, fontSizeText;
	private TextView fontNameText;
	private TextView statusText;
	TextDemoPanel demoPanel;
	/**
	 * These are set in onResume from whether each option in the settings is non-null, and they
	 * decide which labels the status text shows.
	 */
	private boolean hasFirstOption, hasSecondOption, hasThirdOption;
	private String labelFirst, labelSecond, labelThird;
	private ImageView colorPreview;
	private ActivityPlugin pluginActivity;
	private FrameLayout previewContainer;

	/**
	 * 背景颜色选择的预设颜色
	 */
	private static final int[] PRESET_COLORS = { Color.rgb(0, 0, 0), Color.rgb(0x11, 0x25, 0xba),
			Color.rgb(0x14, 0x47, 0x64), Color.rgb(0x16, 0x8f, 0xdb), Color.rgb(0x33, 0x00, 0x00),
			Color.rgb(0x52, 0x74, 0x20), Color.rgb(0x70, 0xba, 0x06), Color.rgb(0x7f, 0x1a, 0xf2),
			Color.rgb(0x99, 0x99, 0x99), Color.rgb(0xcd, 0x01, 0x01), Color.rgb(0xd1, 0x1a, 0xcb),
			Color.rgb(0xff, 0xff, 0xff) };

	/**
	 * Stays null if its constructor throws, so every use below checks it for null.
	 */
	private ColorSettingHelper settingHelper;

	private View.OnClickListener clickListener = new ColorClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_setting); // 设置界面
		this.labelFirst = this.getString(R.string.setting_color_label_first);
		this.labelSecond = this.getString(R.string.setting_color_label_second);
		this.labelThird = this.getString(R.string.setting_color_label_third);
		this.findViewById(R.id.font_size_layout).setOnClickListener(this.clickListener);
		this.findViewById(R.id.font_name_layout).setOnClickListener(this.clickListener);
		this.findViewById(R.id.background_color_layout).setOnClickListener(this.clickListener);
		this.findViewById(R.id.horizontal_spacing_layout).setOnClickListener(this.clickListener);
		this.findViewById(R.id.vertical_spacing_layout).setOnClickListener(this.clickListener);
		this.findViewById(R.id.options_layout).setOnClickListener(this.clickListener);
		this.fontSizeText = (TextView) this.findViewById(R.id.font_size_text);
		this.fontNameText = (TextView) this.findViewById(R.id.font_name_text);
		this.horizontalSpacingText = (TextView) this.findViewById(R.id.horizontal_spacing_text);
		this.verticalSpacingText = (TextView) this.findViewById(R.id.vertical_spacing_text);
		this.statusText = (TextView) this.findViewById(R.id.color_setting_status);
		this.colorPreview = (ImageView) this.findViewById(R.id.background_preview);
		this.previewContainer = (FrameLayout) this.findViewById(R.id.preview_container);
		this.demoPanel = (TextDemoPanel) this.findViewById(R.id.demo_image);
		this.demoPanel.setPadding(5, 20, 5, 0);
		this.demoPanel.loadSettings();
		this.demoPanel.invalidate();

		try
		{
			// A failure while building the helper is only logged, and the screen still opens
			// without it.
			settingHelper = new ColorSettingHelper(this, demoPanel);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(e);
		}

		/** 插件自定义 **/
		if (null == pluginActivity)
		{
			pluginActivity = PluginFactory.create(ColorSchemeSelectorActivity.class, this, getIntent().getExtras());
			// The plugin's view is added only if the plugin, its view and the preview container
			// all exist. Otherwise a created plugin is still kept and still receives lifecycle
			// calls, but it shows nothing.
			if (null != pluginActivity && null != pluginActivity.getView() && null != previewContainer)
			{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);

				previewContainer.addView(pluginActivity.getView(), lp);
				// onAttached runs after addView, so the plugin's view is already in the hierarchy
				// when it is notified.
				pluginActivity.onAttached();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is offered first to the helper and then to the plugin, and either one can consume
		// it. If neither does, a font size that was applied for preview but not saved is reverted
		// to the saved size and applied, and the method returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (settingHelper != null && settingHelper.handleKeyDown(keyCode))
				return true;
			if (null != pluginActivity && pluginActivity.onKeyDown(keyCode, event))
				return true;
			if (SettingManager.getInstance().getAppliedFontSize() != SettingManager.getInstance().getSavedFontSize())
			{
				SettingManager.getInstance().setAppliedFontSize(SettingManager.getInstance().getSavedFontSize());
				SettingManager.getInstance().applySettings(this);
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only result codes inside 0..11, the PRESET_COLORS range, are used as an index. RESULT_OK
		// (-1), for example, is ignored here.
		if (requestCode == 1 && resultCode >= 0 && resultCode < PRESET_COLORS.length)
		{
			this.demoPanel.setColor(PRESET_COLORS[resultCode]);
			SettingManager.getInstance().setColor(PRESET_COLORS[resultCode], resultCode);
			// Index 4 is the only preset that leaves custom color untouched; every other preset
			// turns it off.
			if (resultCode != 4)
				SettingManager.getInstance().setCustomColorEnabled(false);
		}
		else if (requestCode == 4001 && resultCode == Activity.RESULT_OK)
		{
			this.fontNameText.setText(SettingManager.getInstance().getFontName());
		}
		// The sample is repainted after every result, whether or not it matched a request.
		this.demoPanel.invalidate();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		TypefaceCache.refresh();
		this.demoPanel.setColor(SettingManager.getInstance().getColor());
		int textSize = SettingManager.getInstance().getTextSizeIndex();
		// A negative stored index is clamped to 0 for the sample, which draws at index plus 12, so
		// index 4 draws at 16.
		if (textSize < 0)
			textSize = 0;
		this.demoPanel.setTextsize(textSize + 12);

		int nSpaceV = SettingManager.getInstance().getVerticalSpacing();
		// -1 means unset. Vertical spacing then falls back to 4 and horizontal spacing to 0.
		if (nSpaceV != -1)
		{
			this.demoPanel.setV_spacing(nSpaceV);
		}
		else
		{
			this.demoPanel.setV_spacing(4);
		}

		int nSpaceH = SettingManager.getInstance().getHorizontalSpacing();
		if (nSpaceH != -1)
		{
			this.demoPanel.setH_spacing(nSpaceH);
		}
		else
		{
			this.demoPanel.setH_spacing(0);
		}

		// Each option that is set turns on its effect in the sample: fake bold, italic or
		// underline, in that order.
		if (SettingManager.getInstance().getFirstOption() != null)
		{
			this.hasFirstOption = true;
			this.demoPanel.setFakeBold(true);
		}
		else
		{
			this.hasFirstOption = false;
		}
		if (SettingManager.getInstance().getSecondOption() != null)
		{
			this.hasSecondOption = true;
			this.demoPanel.setItalic(true);
		}
		else
		{
			this.hasSecondOption = false;
		}
		if (SettingManager.getInstance().getThirdOption() != null)
		{
			this.hasThirdOption = true;
			this.demoPanel.setShowUnderline(true);
		}
		else
		{
			this.hasThirdOption = false;
		}
		this.demoPanel.loadSettings();
		this.demoPanel.invalidate();
		this.colorPreview.setImageDrawable(new ColorDrawable(SettingManager.getInstance().getColor()));
		// The label shows the stored index plus 12, for example "14" for index 2.
		this.fontSizeText.setText(SettingManager.getInstance().getTextSizeIndex() + 12 + "");
		this.fontNameText.setText(SettingManager.getInstance().getFontName());
		this.horizontalSpacingText.setText(SettingManager.getInstance().getHorizontalSpacing() + "");
		this.verticalSpacingText.setText(SettingManager.getInstance().getVerticalSpacing() + "");
		boolean first = hasFirstOption;
		boolean second = hasSecondOption;
		boolean third = hasThirdOption;
		// The branches join the labels of the options that are set, in first, second, third order
		// with single spaces; when none is set the status is empty. With only the first and third
		// set, for example, it reads labelFirst + " " + labelThird.
		if (first && second && third)
		{
			statusText.setText(labelFirst + " " + labelSecond + " " + labelThird);
		}
		else if (first && second && !third)
		{
			statusText.setText(labelFirst + " " + labelSecond);
		}
		else if (first && !second && third)
		{
			statusText.setText(labelFirst + " " + labelThird);
		}
		else if (!first && second && third)
		{
			statusText.setText(labelSecond + " " + labelThird);
		}
		else if (first && !second && !third)
		{
			statusText.setText(labelFirst);
		}
		else if (!first && !second && third)
		{
			statusText.setText(labelThird);
		}
		else if (!first && second && !third)
		{
			statusText.setText(labelSecond);
		}
		else if (!first && !second && !third)
		{
			statusText.setText("");
		}
		// The helper and plugin resume only after this screen's own values have been refreshed.
		if (settingHelper != null)
		{
			settingHelper.onResume();
		}
		if (null != pluginActivity)
			pluginActivity.onResume();
	}

	@Override
	public void onSkinChanged(boolean changed)
	{
		if (settingHelper != null)
		{
			settingHelper.onSkinChanged();
		}

		if (null != pluginActivity)
			pluginActivity.onSkinChanged(changed);

		super.onSkinChanged(changed);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (settingHelper != null)
		{
			settingHelper.onPause();
		}

		if (null != pluginActivity)
			pluginActivity.onPause();
	}

	@Override
	public void onDestroy()
	{
		// The panel's bitmap is released and the field cleared before a collection is requested.
		// The helper is then destroyed before the base class, and the plugin after it.
		this.demoPanel.releaseBitmap();
		this.demoPanel = null;
		System.gc();
		if (settingHelper != null)
		{
			settingHelper.onDestroy();
		}
		super.onDestroy();

		if (null != pluginActivity)
		{
			// The field is cleared before plugin.onDestroy runs, so null-checked calls on this
			// activity made during that call skip the plugin.
			ActivityPlugin plugin = pluginActivity;
			pluginActivity = null;
			plugin.onDestroy();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Only dialogs 1, 3 and 4 get dismiss and cancel listeners carrying their id, attached
		// again each time the dialog is shown; any other id goes to the base class.
		switch (id)
		{
		// 1: 字号, 3: 字间距, 4: 行间距
		case 1:
		case 3:
		case 4:
			dialog.setOnDismissListener(new DialogDismissListener(this, id));
			dialog.setOnCancelListener(new DialogCancelListener(this, id));
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	// 创建弹出框
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		// Managed dialogs are created once per id, so each initial checked item is read from the
		// settings only the first time; onPrepareDialog does not update it.
		case 1:
			dialog = new AlertDialogBuilder(this).setTitle(R.string.setting_color_min_hotsize)
					.setSingleChoiceItems(R.array.text_size, SettingManager.getInstance().getTextSizeIndex(), new TextSizeChangeListener(this))
					.setNegativeButton(R.string.cancel, new TextSizeCancelListener(this)).create();
			break;
		case 3:
			dialog = new AlertDialogBuilder(this).setTitle(R.string.setting_color_min_hspace)
					.setSingleChoiceItems(R.array.h_spacing, SettingManager.getInstance().getHorizontalSpacing(), new HSpacingChangeListener(this))
					.setNegativeButton(R.string.cancel, new HSpacingCancelListener(this)).create();
			break;
		case 4:
			// Vertical spacing is offset by one, so a stored 1 checks the first entry; horizontal
			// spacing and text size are used directly as indices.
			dialog = new AlertDialogBuilder(this).setTitle(R.string.setting_color_min_vspace)
					.setSingleChoiceItems(R.array.v_spacing, SettingManager.getInstance().getVerticalSpacing() - 1, new VSpacingChangeListener(this))
					.setNegativeButton(R.string.cancel, new VSpacingCancelListener(this)).create();
			break;
		}
		return dialog;
	}

	/**
	 * Searches the presets in order and returns the first match; a color not in the list returns
	 * 0, which is black's index.
	 */
	public static int indexOfColor(int color)
	{
		for (int i = 0; i < ColorSetting.PRESET_COLORS.length; i++)
		{
			if (color == ColorSetting.PRESET_COLORS[i])
				return i;
		}
		return 0;
	}

}
