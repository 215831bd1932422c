/*
 * Settings screen that shows the current page-turn effect and scroll mode from ReadEffectSetting,
 * and lets the user change each through the single-choice dialogs 1000 and 1001. onResume rebuilds
 * the name arrays, reads both indices and fills the value views. onPrepareDialog attaches dismiss
 * and cancel listeners carrying the dialog id. The back key and the close button both set
 * resultCode as the result and finish. The "isonline" intent extra greys out and disables both
 * rows, and their click listeners are never attached.
 */
package com.tormelin.bookread.ndb;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.ndb.config.ReadEffectSetting;
import com.tormelin.common.widget.dialog.AlertDialogWrapper;

public class EffectActivity extends BaseActivity {

	String[] effectNames;
	String[] optionNames;
	/**
	 * Static, so each onCreate overwrites the value for every instance.
	 */
	private static boolean isOnline = false;
	int effectIndex;
	int optionIndex;
	ReadEffectSetting effectManager;
	TextView effectValueView;
	TextView optionValueView;
	private LinearLayout effectRow;
	private LinearLayout optionRow;
	private Button effectButton;
	private Button optionButton;
	private TextView closeButton;
	/**
	 * Starts at -1, the value of Activity.RESULT_OK, and is returned as the result on close or
	 * back.
	 */
	int resultCode = -1;

	private View.OnClickListener effectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Through the managed-dialog API, the first showDialog call builds the dialog in
			// onCreateDialog, and each showing passes through onPrepareDialog.
			showDialog(1000);
		}
	};

	private View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(1001);
		}
	};

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(resultCode);
			finish();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.effect);
		this.effectManager = new ReadEffectSetting(this);

		isOnline = getIntent().getBooleanExtra("isonline", false);

		this.effectValueView = ((TextView) findViewById(R.id.effect_cfg_value));
		this.optionValueView = ((TextView) findViewById(R.id.option_cfg_value));
		this.effectRow = ((LinearLayout) findViewById(R.id.effect_cfg_row));
		this.optionRow = ((LinearLayout) findViewById(R.id.effect_opt_row));
		this.effectButton = ((Button) findViewById(R.id.effect_cfg_btn));
		this.optionButton = ((Button) findViewById(R.id.effect_opt_btn));
		((TextView) findViewById(R.id.effect_title_text))
				.setText(R.string.effect);
		this.closeButton = ((TextView) findViewById(R.id.close_button));
		this.closeButton.setBackgroundResource(R.drawable.close_img_drawable);
		this.closeButton.setOnClickListener(this.closeClickListener);
		// Online books cannot change the effect settings
		if(isOnline)
		{
			findViewById(R.id.effect_view_root).setEnabled(false);
			effectValueView.setTextColor(Color.GRAY);
			optionValueView.setTextColor(Color.GRAY);
			
			optionButton.setTextColor(Color.GRAY);
			effectButton.setTextColor(Color.GRAY);
			((TextView)findViewById(R.id.effect_cfg_name)).setTextColor(Color.GRAY);
			((TextView)findViewById(R.id.effect_opt_name)).setTextColor(Color.GRAY);
			
			effectButton.setClickable(false);
			effectRow.setClickable(false);
			optionRow.setClickable(false);
			optionButton.setClickable(false);
			
			effectButton.setEnabled(false);
			optionValueView.setEnabled(false);
			optionRow.setEnabled(false);
			optionButton.setEnabled(false);
			effectButton.setEnabled(false);
			effectRow.setEnabled(false);
		}
		else
		{
			this.effectButton.setOnClickListener(this.effectClickListener);
			this.effectRow.setOnClickListener(this.effectClickListener);
			this.optionRow.setOnClickListener(this.optionClickListener);
			this.optionButton.setOnClickListener(this.optionClickListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The five effect names are built in this fixed order, so getEffectIndex must return 0 to
		// 4 or the array lookup below throws.
		int del_items[] = new int[]{
				R.string.Page3D,
				R.string.Page_BAR_BODY,
				R.string.Page_BAR_BG,
				R.string.Page_BAR,
				R.string.Page_ROLL
		};
		String[] names = new String[del_items.length];
		for(int i = 0; i < del_items.length; i++)
		{
			names[i] = getString(del_items[i]);
		}
		this.effectNames = names;
		// Loaded from the same array that dialog 1001 displays, so the indices of both match;
		// getScrollModeIndex must be within its length.
		this.optionNames = getResources().getStringArray(R.array.scroll_mode);
		
		this.effectIndex = this.effectManager.getEffectIndex();
		this.optionIndex = this.effectManager.getScrollModeIndex();
		this.effectValueView.setText(this.effectNames[this.effectIndex]);
		this.optionValueView.setText(this.optionNames[this.optionIndex]);
	}

	@Override
	public void onSkinChanged(boolean flag) {
		super.onSkinChanged(flag);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The result of super is ignored; only ids 1000 and 1001 produce a dialog.
		super.onCreateDialog(id);
		AlertDialogWrapper dialog = null;
		switch (id) {
		case 1000:
			// The dialog is seeded with the names and index current at creation time.
			dialog = new com.tormelin.common.widget.dialog.AlertDialogBuilder(this)
			.setTitle(R.string.effect)
			.setSingleChoiceItems(this.effectNames, this.effectIndex,
					new EffectItemClickListener(this))
			.setNegativeButton(R.string.no, new EffectDialogNegativeListener(this))
			.create();
			break;
		case 1001:
			dialog = new com.tormelin.common.widget.dialog.AlertDialogBuilder(this)
			.setTitle(R.string.effect_opt_name)
			.setSingleChoiceArray(R.array.scroll_mode, this.optionIndex, new ScrollModeItemClickListener(this))
			.setNegativeButton(R.string.no, new ScrollModeDialogNegativeListener(this))
			.create();
			break;
		default:
			// Unknown ids give no dialog.
			return null;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(this.resultCode);
			finish();
			// Back is consumed here so that the result is set before finishing; other keys go to
			// super.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1000:
		case 1001:
			// The listeners are attached again each time either dialog is shown, each carrying the
			// dialog's id.
			dialog.setOnDismissListener(new EffectDialogDismissListener(this, id));
			dialog.setOnCancelListener(new EffectDialogCancelListener(this, id));
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}
}
