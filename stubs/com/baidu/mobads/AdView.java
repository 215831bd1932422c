// Stand-in for the Baidu Mobads SDK (not served by any registry): the called members only.
// It loads no ad: setting a listener reports no fill to it.
package com.baidu.mobads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public void setListener(final AdViewListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no fill");
            }
        });
    }

    /** Destroys the ad view. */
    public void e() {
        removeAllViews();
    }
}
