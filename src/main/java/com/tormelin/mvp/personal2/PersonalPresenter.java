/*
 * Loads navigation data through request 1204 with caching, stores its banners in the model and
 * passes the whole response to the view. showNextBanner then asks the model for the following
 * banner and shows it. Until a successful load has called setBanners, the model has no list and
 * the view receives null.
 */
package com.tormelin.mvp.personal2;

import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.NetErrorTip;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Presenter
 */
public class PersonalPresenter extends BasePresenter<PersonalContract.PersonalView, PersonalContract.PersonalModel> implements PersonalContract.PersonalPresenterApi {
    /**
     * Created in the constructor and reused for every load.
     */
    DataRequestManager dataLoader = null;

    public PersonalPresenter(PersonalContract.PersonalView view) {
        super(view);
        dataLoader = new DataRequestManager();
    }

    @Override
    public void loadNavigation() {
        final NetWriter netWriter = new NetWriter();
        String url = netWriter.url(1204);

        dataLoader.loadAsyncWithCache(RefreshType.ACT, 1204, url, ProtocolData.Response_1204.class, null, null, new DataListener<ProtocolData.Response_1204>() {
            @Override
            public void onPulled(int requestCode, final ProtocolData.Response_1204 responseData, LoadOptions loadOptions) {
                // The toast is shown for every pulled response, before the result state is
                // checked.
                ToastUtil.show(responseData.errMsg);

                // Banners are stored before the view is updated, so a showNextBanner started from
                // showNavigation already sees the new list, with rotation restarted at index 0.
                if (responseData.resultState == BaseNdData.RESULT_SUCCSSED) {
                    getModel().setBanners(responseData.banners);
                    getView().showNavigation(responseData);
                }
            }

            @Override
            public void onError(int requestCode, int errorCode, LoadOptions loadOptions) {
                NetErrorTip.showErrorTip(errorCode);
            }

            @Override
            public void onException(int requestCode, int errorCode, LoadOptions loadOptions, Throwable throwable) {
                // Exceptions are passed to the shared helper instead of being handled here.
                DataListenerHelper.dispatchException(this, requestCode, errorCode, loadOptions, throwable);
            }

        }, true);

    }

    @Override
    public void showNextBanner() {
        // Null when no banners are loaded, and that null goes straight to showBanner.
        ProtocolData.Response_1204_Banners banner = getModel().nextBanner();
        getView().showBanner(banner);
    }

    @Override
    public PersonalContract.PersonalModel createModel() {
        // The model keeps both the banner list and the rotation index.
        return new BannerRotator();
    }
}
