/*
 * Presenter for the language picker. loadLanguages requests protocol 1301 through
 * DataRequestManager with caching, and successful responses are passed to the view's
 * showLanguages. Exceptions and errors are handed to DataListenerHelper.
 */
package com.tormelin.mvp.changelanguage;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

public class ChangeLanguagePresenterImpl extends BasePresenter<ChangeLanguageContract.ChangeLanguageView, ChangeLanguageContract.ChangeLanguageModel> implements ChangeLanguageContract.ChangeLanguagePresenter {

    public ChangeLanguagePresenterImpl(ChangeLanguageContract.ChangeLanguageView view) {
        super(view);
    }

    @Override
    public void loadLanguages() {
        NetWriter netWriter = new NetWriter();
        // The URL for protocol 1301 comes from NetWriter; the same number is passed as the request
        // id below.
        String url = netWriter.url(1301);
        DataRequestManager dataRequestManager = new DataRequestManager();
        dataRequestManager.loadAsyncWithCache(RefreshType.ACT, 1301, url, ProtocolData.Response_1301.class, null, null, new DataListener<ProtocolData.Response_1301>() {
            @Override
            public void onPulled(int loadType, ProtocolData.Response_1301 info, LoadOptions loadOptions) {
                LogUtil.d("=======================1301=");
                // Any other result state is dropped without telling the view.
                if (info.resultState == BaseNdData.RESULT_SUCCSSED) {
                    getView().showLanguages(info);
                }
            }

            @Override
            public void onException(int type, int errorCode, LoadOptions options, Throwable e) {
                // Exceptions are passed on to the shared helper, while errors below go to its
                // ignoreError.
                DataListenerHelper.dispatchException(this, type, errorCode, options, e);
            }

            @Override
            public void onError(int type, int errorCode, LoadOptions options) {
                DataListenerHelper.ignoreError(this, type, errorCode, options);
            }
        }, true);
    }

    @Override
    public ChangeLanguageContract.ChangeLanguageModel createModel() {
        // Called from the BasePresenter constructor, before this class's own constructor body
        // runs.
        return new ChangeLanguageModelImpl();
    }
}
