// Stand-in for the AQuery copy bundled in the Baidu Mobads SDK (not served by any registry): the
// called members only, under the SDK's obfuscated names.
package com.androidquery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.common.data.DrawablePulloverHolder;

public class AQuery {
    private View view;

    public AQuery(Context context) {
    }

    public AQuery(View view) {
        this.view = view;
    }

    /** Selects the view the next call works on. */
    public AQuery t0(View view) {
        this.view = view;
        return this;
    }

    /** Sets the selected TextView's text. */
    public AQuery K1(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    /** Loads an image url into the selected ImageView (the cache flags are the loader's own). */
    public AQuery G0(String url, boolean memCache, boolean fileCache) {
        return D0(url);
    }

    /** Loads an image url into the selected ImageView. */
    public AQuery D0(String url) {
        if (view instanceof ImageView && url != null) {
            DrawablePulloverHolder.getPullover().pullForImageView(url, (ImageView) view);
        }
        return this;
    }
}
