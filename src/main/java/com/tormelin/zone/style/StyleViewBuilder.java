package com.tormelin.zone.style;

import android.content.Context;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.zone.style.view.FormView;

/**
 * The form view registry of the side pages: the form views it builds load with the request
 * manager bound to it.
 */
public class StyleViewBuilder extends ZoneConfigManager {
    private static DataRequestManager dataPullover;
    private static int liveBuilders;

    public StyleViewBuilder() {
        liveBuilders++;
    }

    /**
     * Binds the request manager of the form views built from now on.
     */
    public static void bindDataPullover(DataRequestManager pullover, boolean shared, Object owner) {
        dataPullover = pullover;
    }

    @Override
    public FormView createFormView(Context context, Object data, Enum<?> style) {
        FormView view = super.createFormView(context, data, style);
        if (view != null) {
            view.setDataPullover(dataPullover);
        }
        return view;
    }

    public void destroy() {
        clearCache();
        if (--liveBuilders == 0) {
            dataPullover = null;
        }
    }
}
