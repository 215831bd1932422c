/*
 * Declares the view, model and presenter interfaces for the splash screen. The presenter fetches
 * ad settings, stores them in the model, runs the countdown and timeout, and tells the view to
 * show an ad or open the main screen. The model only carries flags and values between those steps.
 */
package com.tormelin.mvp.splash;

import android.content.Intent;

import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.LegacyAdvertiseListener;
import com.tormelin.home.AdInfo;
import com.tormelin.mvp.BaseModel2;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class SplashContract {
    /**
     * View
     */
    public interface SplashView extends MvpView {
        /**
         * The presenter uses this to build the main-screen intent.
         */
        Intent createIntent(Class className);

        /**
         * Its extras, when present, are copied onto the main-screen intent.
         */
        Intent getUPActIntent();

        void startActivityWith(Intent intent, boolean finish);

        void updateCountdown(int count);

        void showCountdown(boolean show, int count);

        void hideAd();

        void setAdVisible(boolean visibility);

        void showError(String error);

        /**
         * adKindId and gdsId come from the ad config response; adList is null when ad loading has
         * failed.
         */
        void showAd(int adKindId, String gdsId, AdInfo adProvider, List<ProtocolData.Response_1019_AdItem> adList);
    }

    /**
     * Model
     */
    public interface SplashModel extends BaseModel2 {
        void setAdType(int adKindId);

        void setShowCount(int showCount);

        void setAdFinished(boolean finished);

        void setCanSkip(boolean finished);

        /**
         * Set when the splash finishes, so that a second finish is ignored.
         */
        void setRequested(boolean requested);

        void setAdItems(List<ProtocolData.Response_1019_AdItem> adItems);

        void setGdsId(String gdsId);

        /**
         * Counts down by one on each countdown tick.
         */
        int getShowCount();

        int getAdType();

        boolean isAdFinished();

        boolean canSkip();

        boolean isRequested();

        List<ProtocolData.Response_1019_AdItem> getAdItems();

        AdInfo getAdProvider();

        String getGdsId();
    }

    /**
     * Presenter
     */
    public interface SplashPresenter extends Presenter {
        void start();
        LegacyAdvertiseListener getAdListener();
        AdPlatform getAdPage();

        void jumpToMain(boolean finish);

        void onStart();
        void onPause();
        void onResume();
        void cancelTimers();

        void navigateTo(String uriString);
        /**
         * count is the number of seconds to display.
         */
        void startCountdown(int count);
    }
}
