/*
 * Reads an EPUB path from the "absolutePath" extra and loads it through EpubUtil's cached
 * openBook. It then shows the title, author and description as text rows above a read button. If
 * the path is missing or the book can not be read, the screen closes before any view is set. The
 * button hands the file to the file browser, reports RESULT_OK to the caller and closes.
 */
package com.tormelin.bookread.epub;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileBrowserManager;

import java.io.File;

/** Shows an EPUB's title, author and description ("absolutePath") and opens it to read. */
public class EpubInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("absolutePath");
        EpubBook book = path == null ? null : EpubUtil.openBook(path);
        if (book == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EpubBook.Metadata meta = book.getMetadata();
        // Each metadata value gets its own row in this order; a null value gives an empty row.
        for (String s : new String[]{meta.getTitle(), meta.getAuthor(), meta.getDescription()}) {
            TextView text = new TextView(this);
            text.setText(s);
            layout.addView(text);
        }
        Button read = new Button(this);
        read.setText(R.string.epub_read);
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileBrowserManager.create(EpubInfoActivity.this).open(new File(path));
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(read);
        setContentView(layout);
    }
}
