/*
 * Overwrites static text fields of the SmartRefreshLayout ClassicsHeader and ClassicsFooter with
 * strings from the app's resources. It reads ApplicationInit.appContext, so that context must be
 * set before this is called.
 */
package com.tormelin;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class RefreshTextInitializer {

    public static void applyRefreshTexts() {
        // Header
        ClassicsHeader.I = ApplicationInit.appContext.getString(R.string.tag_scroll_down);
        ClassicsHeader.K = ApplicationInit.appContext.getString(R.string.hint_loading);
        ClassicsHeader.L = ApplicationInit.appContext.getString(R.string.tag_scroll_refresh);
        ClassicsHeader.M = ApplicationInit.appContext.getString(R.string.tag_scroll_refresh);
        ClassicsHeader.O = ApplicationInit.appContext.getString(R.string.tag_scroll_last_update);
        ClassicsHeader.J = ApplicationInit.appContext.getString(R.string.tag_scroll_refresh);

        // Footer
        ClassicsFooter.B = ApplicationInit.appContext.getString(R.string.tag_scroll_up);
        ClassicsFooter.C = ApplicationInit.appContext.getString(R.string.tag_scroll_up_refresh);
        ClassicsFooter.D = ApplicationInit.appContext.getString(R.string.tag_scroll_up_loading);
        ClassicsFooter.H = ApplicationInit.appContext.getString(R.string.footer_load_nothing);
    }
}
