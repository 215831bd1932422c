/*
 * Shows two rows with the current session's phone and email, and each row opens the screen that
 * binds that value. Both click handlers read the session when clicked, not when the rows are
 * built. The labels are rebuilt in onResume, so a value bound on the other screen shows on return.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

/** The accounts linked to this one (phone, email); a row opens its binding screen. */
public class BindAccountActivity extends BaseActivity {
    private Button phoneRow;
    private Button mailRow;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BindAccountActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        phoneRow = new Button(this);
        // With no session, the phone screen opens without any extras.
        phoneRow.setOnClickListener(v -> {
            UserSession s = SessionManager.getCurrentSession();
            Intent i = new Intent(this, PhoneBindingActivity.class);
            if (s != null) {
                i.putExtra("phone", s.getPhone()).putExtra("account", s.getAccount());
            }
            startActivity(i);
        });
        mailRow = new Button(this);
        mailRow.setOnClickListener(v -> {
            UserSession s = SessionManager.getCurrentSession();
            // The "eMail" extra carries the current address, or null when there is no session, and
            // MailBindingActivity uses it to prefill its field.
            startActivity(new Intent(this, MailBindingActivity.class).putExtra("eMail", s == null ? null : s.getEmail()));
        });
        root.addView(phoneRow);
        root.addView(mailRow);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserSession s = SessionManager.getCurrentSession();
        String phone = s == null ? null : s.getPhone();
        String mail = s == null ? null : s.getEmail();
        phoneRow.setText(getString(R.string.bind_phone_hint) + ": " + (TextUtils.isEmpty(phone) ? getString(R.string.usergrade_edit_none_email) : phone));
        mailRow.setText(getString(R.string.bind_mail_hint) + ": " + (TextUtils.isEmpty(mail) ? getString(R.string.usergrade_edit_none_email) : mail));
    }
}
