/*
 * Defines the three roles behind the end-of-book recommendation screen. The model holds the 40026
 * response, its books, ads, cache path and store flag. The presenter loads and swaps
 * recommendations and runs actions. EndRecommenActivity implements the view, calls the presenter,
 * and is updated by it.
 */
package com.tormelin.mvp.endrecommend;

import com.tormelin.mvp.BaseModel2;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public interface EndRecommenContract {

    interface EndRecommenModel extends BaseModel2 {

        ProtocolData.Response_40026 getResponse();

        String getBookId();

        boolean isStoreMode();

        String[] getCachedChapters();

        void setResponse(ProtocolData.Response_40026 response);

        void setBooks(ArrayList<ProtocolData.Response_40026_BookInfo>  list);

        void setAds(ArrayList<ProtocolData.Response_40026_AdInfo> ads);

        void setCacheFilePath(String cacheFilePath);

        void setStoreFlag(boolean storeFlag);

        boolean isEmpty();

        String getCacheFilePath();

        boolean isAdShown();

        ArrayList<ProtocolData.Response_40026_AdInfo> getAds();
    }

    interface EndRecommenPresenter extends Presenter {

        void changeRecommend();

        void shareRecommend();

        void setStoreMode(boolean flag);

        /**
         * Receives action strings that the activity has already formatted with the book key.
         */
        void executeAction(String postData);

        void goToBookStore();

        /**
         * Called from onCreate after setStoreMode, with the book key and cache path that
         * loadAndStart passed.
         */
        void loadData(String bookId, String cacheFilePath);

        void goToBookshelf();

        /**
         * The activity makes the recommend container visible only when this returns false.
         */
        boolean isEmpty();
    }

    interface EndRecommenView extends MvpView {

        void bindResponse(ProtocolData.Response_40026 response);

        void setParagraphs(ArrayList<String> paragraphs);

        void showEndingDesc(String desc);

        void showMessage2(String str);

        void openNdAction(String url);

        void hideRecommend();

        void showAd(ProtocolData.Response_40026_AdInfo ad);

        void goToBookStore();

        void goToBookshelf();

        void showBooks(ArrayList<ProtocolData.Response_40026_BookInfo> data);

        void setStoreState(boolean isMarket);
    }

}
