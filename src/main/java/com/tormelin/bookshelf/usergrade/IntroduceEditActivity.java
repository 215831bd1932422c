/*
 * Edits a text passed in under EXTRA_DATA. The trimmed result is returned under the same key with
 * RESULT_OK when it differs from the original. A live counter shows the current length against the
 * introduce_max_size limit. Back from the system button or the navigation bar goes through
 * handleBack. If nothing changed it closes; otherwise a dialog asks whether to discard, and its
 * second button saves by clicking the save view.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.utils.dialog.ConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/** 编辑个人信息 */
public class IntroduceEditActivity extends BaseActivity {
	/**
	 * Used both to read the incoming text and as the key of the returned result.
	 */
	public final static String EXTRA_DATA = "PARA_DATA";

	View saveButton;
	EditText contentEdit;
	TextView countHint;
	/**
	 * Null when the extra is absent; compared with the trimmed text on back and on save.
	 */
	String originalContent;
	
	private NavigationBar navigationBar;
	
	private void handleBack()
	{
		if (hasChanges())
			showDiscardDialog();
		else
			finish();
	}
	
	/** 检查是否有做更改 */
	private boolean hasChanges()
	{
		// The comparison is trimmed and case-sensitive, so case-only edits count as changes,
		// as they do when saving. A null original equals empty text.
		String newContent = contentEdit.getText().toString().trim();
		if(StringUtil.isEmpty(newContent) && StringUtil.isEmpty(originalContent))
			return false;
		
		// For example, original "hi" and edited text " hi " trim to the same string, so back
		// closes without a dialog.
		return !(newContent.equals(originalContent));
	}
	
	/** 显示放弃编辑的提示对话框 */
	private void showDiscardDialog()
	{
		ConfirmDialog confirmDialog = new ConfirmDialog(this,0, R.string.show_introduce_change,
				R.string.cancel, R.string.common_btn_confirm);
		confirmDialog.show();
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void doButton1() {
					// Discarding closes without setting a result.
					finish();
			}
			
			@Override
			public void doButton2() {
				// Goes through the same throttled save path as a direct tap on the save view.
				saveButton.performClick();
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		handleBack();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce_edit);
		originalContent = getIntent().getStringExtra(EXTRA_DATA);
		
		countHint = (TextView)findViewById(R.id.count_hint);
		
		saveButton = findViewById(R.id.save);
		
		contentEdit = (EditText)findViewById(R.id.et_content);
		// 保存.退出
		saveButton.setOnClickListener(new View.OnClickListener() {			
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				AppUtil.cacheView(v);
				// The click throttle is keyed on the view's hash code, and the text is read in a
				// runnable posted to the view.
				if (AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            String result = contentEdit.getText().toString().trim();
                            // Unchanged text closes without setResult. When originalContent is
                            // null, any text, even empty, counts as changed and is returned.
                            if (!result.equals(originalContent)) {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_DATA, result);
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                        }
                    });

				}
				
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		
		navigationBar = (NavigationBar)find(R.id.navigationBar);
		navigationBar.setUpLeftListener(new View.OnClickListener() {
			
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				handleBack();
				
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		
		contentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Counts characters before any trimming; 12 characters show "12/" followed by the
				// limit.
				int size = s.toString().length();
				String hint = size + "" + "/" + getResources().getInteger(R.integer.introduce_max_size);
				countHint.setText(hint);

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}
			
			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		// The text is set after the watcher is attached, so the counter also shows the initial
		// length.
		contentEdit.setText(originalContent);
		try {
			if (originalContent != null) {
				// Moves the cursor to the end of the initial text; any error from setSelection is
				// only logged.
				contentEdit.setSelection(originalContent.length());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
