package com.tormelin.bookread.epub;

import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;

/**
 * Tells that the full EPUB ("BookId") must be bought in the store; no purchase is made here, so
 * it always ends unpaid.
 */
public class EpubRechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getString(R.string.epub_need_full_book, getIntent().getStringExtra("BookId")));
        setContentView(view);
        setResult(RESULT_CANCELED);
    }
}
