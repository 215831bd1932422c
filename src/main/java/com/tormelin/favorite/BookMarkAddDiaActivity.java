/*
 * A dialog-style activity for entering a bookmark summary. It sets the title and button texts and
 * prefills the text field from the intent's defaultSummary extra. Save and cancel go to listener
 * objects that hold this activity. Transitions are disabled, and each start posts a delayed
 * message to the handler.
 */
package com.tormelin.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormelin.BaseActivity;
import com.tormelin.R;

public class BookMarkAddDiaActivity extends BaseActivity {
	/**
	 * The handler and both listeners are built in field initializers, before onCreate runs, and
	 * each receives this activity.
	 */
	private Handler handler = new BookMarkDialogHandler(this);
	// 保存书签
	View.OnClickListener saveClickListener = new BookMarkSaveClickListener(this);
	// 取消 保存书签
	View.OnClickListener cancelClickListener = new BookMarkCancelClickListener(this);

	@Override
	protected void enterAnimation() {
		overridePendingTransition(0, 0);
	};

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_dialog);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		EditText editText = (EditText) findViewById(R.id.editText1);
		this.setTitle(R.string.bookmark_input_title);
		((Button) findViewById(R.id.button_save)).setText(R.string.to_save);
		((Button) findViewById(R.id.button1))
				.setText(R.string.input_cancel_button);
		((Button) findViewById(R.id.button_save))
				.setOnClickListener(saveClickListener);
		((Button) findViewById(R.id.button1))
				.setOnClickListener(cancelClickListener);
		// bundle is null when the launching intent carries no extras, and this line then throws.
		// So callers must always put at least one extra.
		editText.setText(bundle.getString("defaultSummary"));
	}

	protected void onStart() {
		super.onStart();
		// Code 1000 is posted after 200 ms on every start, not only the first.
		handler.sendEmptyMessageDelayed(1000, 200);
	}

}
