package com.tormelin.finder;

import android.os.Bundle;

import com.tormelin.AppConfig;
import com.tormelin.zone.style.StyleActivity;

/**
 * The discover tab: the server page named by the finder setting.
 */
public class FindActivity extends StyleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra(KEY_CODE_VISIT_URL)) {
            getIntent().putExtra(KEY_CODE_VISIT_URL, AppConfig.configFinder);
        }
        super.onCreate(savedInstanceState);
    }

    /** Loads the page again (the tab was tapped while shown). */
    public void refresh() {
        onDataRefresh();
    }
}
