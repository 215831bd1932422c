package com.tormelin.mvp.personal2;

import com.tormelin.mvp.BaseModel2;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

/**
 * The personal tab: its entries (navigation) and rotating banners, from protocol 1204.
 */
public class PersonalContract {

    public interface PersonalView extends MvpView {
        void showNavigation(ProtocolData.Response_1204 response);

        /** banner is null when there are none. */
        void showBanner(ProtocolData.Response_1204_Banners banner);
    }

    public interface PersonalModel extends BaseModel2 {
        ProtocolData.Response_1204_Banners nextBanner();

        void setBanners(List<ProtocolData.Response_1204_Banners> banners);
    }

    public interface PersonalPresenterApi extends Presenter {
        void loadNavigation();

        void showNextBanner();
    }
}
