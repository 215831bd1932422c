package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

import java.io.File;

/**
 * Picks an image file as the custom cover of the shelf item passed as "curBookShelfItem"; the
 * item comes back as "newItem" with the image's path.
 */
public class FileImageBrowser extends FileBrowser {

    @Override
    protected boolean accept(File file) {
        return FileBrowserManager.isImageFile(file);
    }

    @Override
    protected void onFileClick(File file) {
        BookShelfItem item = (BookShelfItem) getIntent().getSerializableExtra("curBookShelfItem");
        if (item != null) {
            item.customCoverPath = file.getAbsolutePath();
            setResult(Activity.RESULT_OK, new Intent().putExtra("newItem", item));
        }
        finish();
    }
}
