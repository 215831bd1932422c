/*
 * Edits country, province and city in three text fields pre-filled from the matching extras.
 * Confirming requires all three to be filled and returns them trimmed under the same keys with
 * RESULT_OK.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastUtil;

/** Edits where the user lives. Extras in and out: "country", "province", "city". */
public class UserProvinceCicyActicivity extends BaseActivity {
    /**
     * KEYS and HINTS pair up by index, so edits[i] belongs to KEYS[i].
     */
    private static final String[] KEYS = {"country", "province", "city"};
    private static final int[] HINTS = {R.string.address_country, R.string.address_province, R.string.address_city};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText[] edits = new EditText[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            edits[i] = new EditText(this);
            edits[i].setHint(HINTS[i]);
            // A missing extra leaves the field empty.
            edits[i].setText(getIntent().getStringExtra(KEYS[i]));
            root.addView(edits[i]);
        }
        Button ok = new Button(this);
        ok.setText(R.string.common_btn_confirm);
        ok.setOnClickListener(v -> {
            Intent data = new Intent();
            for (int i = 0; i < KEYS.length; i++) {
                String value = edits[i].getText().toString().trim();
                // The first empty field stops the loop, shows its hint and returns without setting
                // a result, so the screen stays open.
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.show(HINTS[i]);
                    return;
                }
                data.putExtra(KEYS[i], value);
            }
            // Reached only when every field is filled.
            setResult(RESULT_OK, data);
            finish();
        });
        root.addView(ok);
        setContentView(root);
    }
}
