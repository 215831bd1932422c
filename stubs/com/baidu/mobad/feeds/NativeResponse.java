// Stand-in for the Baidu Mobads SDK (not served by any registry): the called members only.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getIconUrl();

    /** Main image url. */
    String c();

    /** Baidu logo url. */
    String a();

    /** Ad logo url. */
    String i();

    /** Records the impression on the view. */
    void k(View view);

    /** Handles a click on the view. */
    void d(View view);
}
