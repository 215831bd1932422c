package com.tormelin.bookread.text;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** The result of a cover download or book search: status "0" on success, and what was got. */
public class ProfileUpdateTask {
    private String status;
    private Bitmap bitmap;
    private ArrayList<BookSearchItem> list;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setList(ArrayList<BookSearchItem> list) {
        this.list = list;
    }
}
