/*
 * Contract for a view panel on a reading page: bound to data, position and chapter, attached to
 * its host, refreshed, recycled.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.netprotocol.BaseNdData;

public interface ReadPanel {
    View getView();

    int getPosition();

    void bindData(BaseNdData data, long position, BookChapterInfo bookChapterInfo);

    void onRecycle();

    void attachTo(ViewBasedPage self);

    void refresh();

    boolean isVisible();

    View[] getAdViews();
}
