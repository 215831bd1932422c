/*
 * Lets one splash listener accept events from both the current ad loader and the legacy interface.
 * The loader's display, click and error events are turned into onADPresent, onADClicked and
 * onADFailed. The legacy methods do nothing by default, so a subclass overrides only the ones it
 * needs.
 */
package com.tormelin.splash;

import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseBase;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseSplashListener;
import com.tormelin.advertise.LegacyAdvertiseListener;

public class SplashAdHelper {

    /**
     * Splash listener that takes both callback forms: the loader's events are passed on to the
     * legacy methods, which subclasses override.
     */
    public static abstract class SplashAdListener implements LegacyAdvertiseListener, AdvertiseSplashListener {

        @Override
        public void onADPresent() {
        }

        @Override
        public void onADFailed(int errorCode) {
        }

        @Override
        public void onADClicked() {
        }

        @Override
        public void onADDismissed() {
        }

        @Override
        public void onADTick(long millisUntilFinished) {
        }

        @Override
        public void onConfigured(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
        }

        @Override
        public void onError(AdvertiseError error) {
            // A null error is reported as code -1; otherwise its own errorCode is passed on.
            onADFailed(error == null ? -1 : error.errorCode);
        }

        @Override
        public void onAdvertiseReady(AdvertiseBase advertiseBase) {
        }

        @Override
        public void onAdvertiseDisplayed(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
            // A displayed ad counts as presented, whatever its platform, format or ids.
            onADPresent();
        }

        @Override
        public void onAdvertiseClicked(AdPlatform adSdkType, AdFormat adType, String adAppId, String adUnitId) {
            // Clicks are passed on without the platform, format or ids.
            onADClicked();
        }
    }
}
