package com.tormelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.bookread.text.ReaderIntentFactory;
import com.tormelin.bookread.text.ViewerActivity;

/**
 * Opens a book file named by a notification or link in the reader: "changdu_uri" is the local
 * file, "uri" the address it came from. It shows nothing itself.
 */
public class OpenFileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("changdu_uri");
        if (!TextUtils.isEmpty(path)) {
            Intent reader = new ReaderIntentFactory.ReaderLaunchBuilder(this).setNeedJump(true).build();
            reader.putExtra(ViewerActivity.KEY_ABSOLUTE_PATH, path);
            reader.putExtra(ViewerActivity.KEY_PRIMEVAL_URL, getIntent().getStringExtra("uri"));
            startActivity(reader);
        }
        finish();
    }
}
