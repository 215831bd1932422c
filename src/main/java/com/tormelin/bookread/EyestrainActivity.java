/*
 * Builds a centered vertical screen in code with a rest tip and one button. The button only
 * finishes the activity, so control returns to whatever screen started it.
 */
package com.tormelin.bookread;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;

/** Reminds the reader to rest the eyes after reading long; a button goes back to reading. */
public class EyestrainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView tip = new TextView(this);
        tip.setText(R.string.eyestrain_tip);
        layout.addView(tip);
        Button back = new Button(this);
        back.setText(R.string.eyestrain_continue);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing, rather than starting another screen, returns to the activity below it
                // on the back stack.
                finish();
            }
        });
        layout.addView(back);
        setContentView(layout);
    }
}
