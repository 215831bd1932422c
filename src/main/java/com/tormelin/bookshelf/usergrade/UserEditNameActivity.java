/*
 * Edits a nickname. The current name comes in as the "name" extra, and initView pre-fills it, caps
 * the typed length and wires the navigation buttons. Save returns the trimmed name as a "name"
 * extra with RESULT_OK only when it differs from the original and is not blank; an unchanged name
 * just finishes. The back button or hardware back with unsaved changes opens a ConfirmDialog: one
 * button discards, the other saves the trimmed text if it is not blank.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.utils.dialog.ConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class UserEditNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 编辑框
     */
    private EditText nameEdit;
    /**
     * 清除文字按钮
     */
    private ImageView clearView;
    /**
     * Null when there are no extras or no "name" key. isNameChanged then treats every text as
     * changed, so back always asks first.
     */
    private String originalName;
    private Intent resultIntent;
    NavigationBar navigationBar;

    private void exitWithoutSaving() {
        AppUtil.initWindowFlags(this);
        finish();
    }

    /**
     * Compares trimmed text: original "Tom" with field " Tom " gives "Tom", so nothing counts as
     * unsaved. A missing field yields null, which counts as changed.
     */
    private boolean hasUnsavedChanges() {
        String name = null;
        if (nameEdit != null && nameEdit.getText() != null
                && nameEdit.getText().toString() != null) {
            name = nameEdit.getText().toString().trim();
        }

        if (isNameChanged(name)) {
            return true;
        }
        return false;
    }

    /**
     * Null is always a change; otherwise the comparison is exact and case-sensitive.
     */
    private boolean isNameChanged(String name) {
        if (name == null) {
            return true;
        }
        return !name.equals(originalName);
    }

    private void initView() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getResources().getString(R.string.usergrade_edit_changename));
        navigationBar.setUpRightView(null, getString(R.string.common_button_save), getResources().getDrawable(R.drawable.btn_topbar_edge_selector), R.color.btn_topbar_text_selector, this);
        navigationBar.setUpLeftListener(this);
        navigationBar.setUpRightViewBg(SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
        navigationBar.setUpRightViewTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));

        clearView = (ImageView) findViewById(R.id.iv_clear_name);
        clearView.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_name);
        // A null or empty original leaves the field blank; otherwise the cursor goes to the end of
        // the pre-filled name.
        if (!StringUtil.isNullOrEmpty(originalName)) {
            nameEdit.setText(originalName);
            nameEdit.setSelection(originalName.length());
        }

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The limit is read from resources on each edit. Too-long text is cut to its first
                // maxNameSize chars and the cursor moves to the end. The setText call fires this
                // watcher again, but the length then equals the limit, so it stops. Example: with
                // a limit of 10, pasting 14 chars shows the toast and keeps 10.
                Editable mEditable = nameEdit.getText();
                int len = mEditable.length();
                int maxNameSize = ResourceUtil.getInteger(R.integer.max_nick_name_length);
                if (len > maxNameSize) {
                    ToastUtil.showToastAt(UserEditNameActivity.this.getString(R.string.usergrade_edit_limit_alert, Integer.valueOf(maxNameSize)), Gravity.CENTER, 300);
                    CharSequence newCharSequence = mEditable.subSequence(0, maxNameSize);
                    nameEdit.setText(newCharSequence);
                    nameEdit.setSelection(newCharSequence.length());
                }
            }
        });


    }

    /**
     * An unchanged trimmed name finishes without setting a result. A changed name that is blank
     * after trimming, such as "   " against "Tom", is refused with a toast and the screen stays.
     */
    public void saveName() {
        AppUtil.initWindowFlags(this);
        String name = "";
        if (nameEdit != null && nameEdit.getText() != null
                && nameEdit.getText().toString() != null) {
            name = nameEdit.getText().toString().trim();
        }

        if (isNameChanged(name)) {
            if ("".equals(name)) {
                ToastUtil.showToastResAt(R.string.usergrade_edit_null_alert, Gravity.CENTER, 0);
                return;
            }
            
            Intent intent = new Intent();
            intent.putExtra("name", name);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    public void confirmDiscard() {

        // doButton1 discards the edit and finishes; doButton2 saves.
        final ConfirmDialog dlg = new ConfirmDialog(this, R.string.hite_humoral,
                R.string.show_nickname_change, R.string.cancel, R.string.common_btn_confirm);
        dlg.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void doButton1() {
                dlg.dismiss();
                finish();
            }

            @Override
            public void doButton2() {
                // This path checks and returns the trimmed text, so a field that is empty after
                // trimming is refused.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtil.showToastResAt(R.string.usergrade_edit_null_alert, Gravity.CENTER, 0);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("name", nameEdit.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                // The dialog closes even when the save was refused, leaving the user on the edit
                // screen.
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The left button asks before discarding only when hasUnsavedChanges reports a difference;
        // otherwise it exits straight away.
        if (navigationBar != null && navigationBar.isUpLeftView(v)) {
            if (hasUnsavedChanges()) {
                confirmDiscard();
            } else {
                exitWithoutSaving();
            }

        } else if (navigationBar != null && navigationBar.isUpRightView(v)) {
            saveName();
        } else if (v.getId() == R.id.iv_clear_name) {
            // Clearing only empties the field; nothing is saved until the right button is pressed.
            nameEdit.setText("");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_name_activity);
        resultIntent = new Intent();

        if (getIntent().getExtras() != null) {
            originalName = getIntent().getExtras().getString("name");
        }
        initView();

    }


    /**
     * With unsaved changes, hardware back opens the confirm dialog and returns without calling
     * super.onKeyDown, leaving the choice to the dialog; other keys, and back with no changes,
     * keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                confirmDiscard();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
