package com.tormelin.browser.filebrowser;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.BookshelfManager;

import app.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Local file browser: walks the folders from the storage root and opens a chosen book file in
 * its reader, adding it to the shelf.
 */
public class FileBrowser extends BaseActivity {

    /** Folder of the reading history backups, in the storage folder. */
    public static final String backupDir = StorageUtils.basePath + "/backup/";

    private ListView listView;
    private ArrayAdapter<String> adapter;
    private File current;
    private final ArrayList<File> shown = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = shown.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    onFileClick(file);
                }
            }
        });
        File start = FileBrowserManager.currentFile;
        if (start == null || !start.isDirectory()) {
            start = rootDir();
        }
        show(start);
    }

    protected File rootDir() {
        File root = StorageUtils.basePath != null ? new File(StorageUtils.getStorageRoot())
                : Environment.getExternalStorageDirectory();
        return root.isDirectory() ? root : Environment.getExternalStorageDirectory();
    }

    /** Whether the browser lists this file. */
    protected boolean accept(File file) {
        return FileBrowserManager.isBookFile(file);
    }

    protected void onFileClick(File file) {
        BookshelfManager.addBook(file.getAbsolutePath());
        FileBrowserManager.create(this).open(file);
    }

    /** Lists the visible folders, then the accepted files, of dir. */
    protected void show(File dir) {
        current = dir;
        FileBrowserManager.currentFile = dir;
        shown.clear();
        adapter.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            ArrayList<File> fileList = new ArrayList<File>();
            ArrayList<File> dirList = new ArrayList<File>();
            FileBrowserManager.sortFileList(new ArrayList<File>(Arrays.asList(files)), fileList, dirList);
            for (File f : dirList) {
                if (FileBrowserManager.isVisibleDirectory(f) && !f.isHidden()) {
                    shown.add(f);
                    adapter.add(f.getName() + "/");
                }
            }
            for (File f : fileList) {
                if (accept(f)) {
                    shown.add(f);
                    adapter.add(f.getName());
                }
            }
        }
        setTitle(dir.getAbsolutePath());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        File parent = current == null ? null : current.getParentFile();
        if (keyCode == KeyEvent.KEYCODE_BACK && parent != null && parent.canRead()
                && !current.equals(rootDir())) {
            show(parent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
