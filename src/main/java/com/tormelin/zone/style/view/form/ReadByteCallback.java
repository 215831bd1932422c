/*
 * Answers a readbyte action by loading its url through the form's data puller as a Response_8001,
 * with cache. When the data arrives, the loading view is removed. Each form in the list is then
 * built by createTabForm for this tab position and added to the place holder in order. On an error
 * the loading view is only hidden; exceptions go to DataListenerHelper.
 */
package com.tormelin.zone.style.view.form;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.ReadBtyeNdAction;
import com.tormelin.zone.style.view.FormView;

/**
 * Loads the page of a tab of a widget form (a readbyte action) and puts its forms into the
 * tab's place holder instead of the loading view.
 */
public class ReadByteCallback implements ReadBtyeNdAction.Callback {
    private final StyleWidgetMockFormView formView;
    private final int position;
    private final LinearLayout placeHolder;
    private final View loadingView;
    private final Bundle bundle;

    public ReadByteCallback(StyleWidgetMockFormView formView, int position, LinearLayout placeHolder, View loadingView, Bundle bundle) {
        this.formView = formView;
        this.position = position;
        this.placeHolder = placeHolder;
        this.loadingView = loadingView;
        this.bundle = bundle;
    }

    @Override
    public boolean onRequest(int requestId, NdActionBase.NdActionUrl url) {
        DataRequestManager puller = formView.getDataPullover();
        // Returns false without touching any view when there is no puller or url; it returns true
        // as soon as the load has started.
        if (puller == null || url == null) {
            return false;
        }
        puller.loadAsyncWithCache(RefreshType.ACT, requestId, url.getUrl(), ProtocolData.Response_8001.class, null, null,
                new DataListener<ProtocolData.Response_8001>() {
                    @Override
                    public void onPulled(int id, ProtocolData.Response_8001 response, LoadOptions options) {
                        // Removed before the null check, so a missing or empty response leaves an
                        // empty place holder instead of the loading view.
                        placeHolder.removeView(loadingView);
                        if (response == null || response.formList == null) {
                            return;
                        }
                        for (ProtocolData.PortalForm form : response.formList) {
                            FormView view = formView.createTabForm(position, form, bundle);
                            // Forms for which createTabForm returns null are skipped.
                            if (view != null) {
                                placeHolder.addView(view);
                            }
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, LoadOptions options) {
                        // Hidden, not removed, so the loading view stays in the place holder.
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onException(int id, int errorCode, LoadOptions options, Throwable t) {
                        DataListenerHelper.dispatchException(this, id, errorCode, options, t);
                    }
                }, true);
        return true;
    }
}
