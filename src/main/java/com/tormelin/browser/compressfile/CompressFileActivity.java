package com.tormelin.browser.compressfile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.mainutil.CompressFileOpener;
import com.tormelin.mainutil.tutil.AppUtil;

import java.util.ArrayList;

/** Lists the readable (text and html) files of the archive "compressfilepath"; one opens in the reader. */
public class CompressFileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("compressfilepath");
        CompressFileContents contents = CompressFileReader.open(path);
        if (contents == null) {
            finish();
            return;
        }
        final ArrayList<String> names = new ArrayList<String>();
        for (String name : contents.getEntryNames()) {
            if (AppUtil.endsWithAnyResource(name, R.array.fileEndingText) || AppUtil.endsWithAnyResource(name, R.array.fileEndingHTML)) {
                names.add(name);
            }
        }
        contents.close();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CompressFileOpener.openCompressedChapter(CompressFileActivity.this, path, names.get(position), null);
            }
        });
        setContentView(list);
    }
}
