/*
 * Adapts the TradPlus ad SDK to the app's advertising interface and answers only for the TRAD_PLUS
 * event. init must run first: it reads the app id from manifest meta-data, stores it in
 * TradConfig, initializes the SDK and builds one helper per format. requestAdvertise loads an ad
 * and configAdvertise renders a loaded result into a view. Each dispatches by format to those
 * helpers and returns false for other events, unhandled formats or a missing helper. The remaining
 * interface methods do nothing, return fixed values or throw.
 */
package com.tormelin.tradplusadvertise;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.AppMetaDataUtil;
import com.tormelin.advertise.AdvertiseApiAdapter;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseEvent;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.AdvertiseItemBean;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.RewardAd;
import com.tormelin.advertise.SplashAdListener;

/*
 * TradPlus SDK 广告聚合
 * */
public class AdvertiseImpl extends AdvertiseApiAdapter {
    private final static String TAG = "AdvertiseImpl";
    private final static String ADMOB_APP_ID = "com.google.android.gms.ads.APPLICATION_ID";

    private Context applicationContext;

    private SplashImpl splashImpl;
    private NativeImpl nativeImpl;
    private BannerImpl bannerImpl;
    private RewardedImpl rewardedImpl;

    private volatile boolean init = false;
    private boolean hasInit = false;

    @Override
    public void init(final Context context, String appId, String key2) {
        // The native and banner helpers receive this application context rather than the caller's
        // context.
        applicationContext = context.getApplicationContext();

        // AdSdk初始化
        String traAppId = AppMetaDataUtil.getMetaData(applicationContext, "TRADPLUS_AD_APP_ID");
        TradConfig.appId = traAppId;

        adsdk.SdkInitializer.init(context, traAppId);
        // The helpers are built in order inside one try. If a constructor throws, that helper and
        // every later one stay null, and the null checks in the dispatch methods then return false
        // for their formats.
        try {
            splashImpl = new SplashImpl();
            nativeImpl = new NativeImpl(applicationContext);
            bannerImpl = new BannerImpl(applicationContext);
            rewardedImpl = new RewardedImpl();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void requestAd(AdvertiseEvent event, AdvertiseError error, String pId, AdvertiseListener listener) {
        // Ignores all arguments and never calls the listener.
        return;
    }

    @Override
    public boolean isSupport(AdvertiseEvent event, AdvertiseError error) {
        // Six formats are reported as supported, but dispatch handles fewer: banners only through
        // configAdvertise, splash only through requestAdvertise, and interstitials through
        // neither.
        if (event == AdvertiseEvent.TRAD_PLUS) {
            switch (error) {
                case NATIVE:
                case NATIVE_VIDEO:
                case BANNER:
                case REWARDED_VIDEO:
                case INTERSTITIAL:
                case SPLASH:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public boolean requestAdvertise(Context context, AdvertiseEvent event, AdvertiseError error, String pId, Bundle para, AdvertiseListener<AdvertiseInfo> adListener) {
        if (isChinaSpecilDevice())
            return false;

        if(event != AdvertiseEvent.TRAD_PLUS)
            return false;

        // Example: a SPLASH request with splashImpl built is forwarded and its result returned,
        // while a BANNER or INTERSTITIAL request falls through and returns false.
        switch (error) {
            case BANNER:
                break;
            case NATIVE:
            case NATIVE_VIDEO:
                if (nativeImpl != null)
                    return nativeImpl.requestAdvertise(context, pId, para, adListener);
                break;
            case SPLASH:
                if (splashImpl != null)
                    return splashImpl.requestAdvertise(context, pId, para, adListener);
                break;
            case INTERSTITIAL:
                break;
            case REWARDED_VIDEO:
                if (rewardedImpl != null)
                    return rewardedImpl.requestAdvertise(context, pId, para, adListener);
                break;
        }
        return false;
    }

    @Override
    public boolean configAdvertise(ViewGroup root, AdvertiseEvent event, AdvertiseError error, String pId, Object res, AdvertiseListener listener) {
        if (isChinaSpecilDevice())
            return false;

        if(event != AdvertiseEvent.TRAD_PLUS)
            return false;

        // res is the loaded ad object, handed as is to the helper for the matching format; SPLASH
        // and INTERSTITIAL are not rendered here.
        switch (error) {
            case BANNER:
                if (bannerImpl != null)
                    return bannerImpl.configAdvertise(root, pId, res, listener);
                break;
            case NATIVE:
            case NATIVE_VIDEO:
                if (nativeImpl != null)
                    return nativeImpl.configAdvertise(root,pId, res, listener);
                break;
            case SPLASH:
                break;
            case INTERSTITIAL:
                break;
            case REWARDED_VIDEO:
                if (rewardedImpl != null)
                    return rewardedImpl.configAdvertise(root, pId, res, listener);
                break;
        }

        return false;
    }


    /**
     * Always returns false, so the early-return checks in requestAdvertise and configAdvertise
     * never trigger.
     */
    private boolean isChinaSpecilDevice() {
        return false;
    }

    @Override
    public RewardAd loadRewardAd(Context context, String placementId, AdvertiseEvent adType, AdvertiseItemBean advertiseItemBean, boolean mFirstLoad) {
        return null;
    }

    @Override
    public View getAdView(Context context, int layoutId, String adType, int position) {
        // Throws on every call, so callers must not use these view-based methods with this
        // adapter.
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public void bindView(View adView, int position, String adType) {
        throw new RuntimeException("unsupport!!!");
    }

    @Deprecated
    @Override
    public String getAAId() {
        return "";
    }

    @Override
    public void hideAd() {
    }

    @Deprecated
    @Override
    public void fetchSplashAD(Activity context, ViewGroup parent, View skip, String posID, SplashAdListener listener, AdvertiseEvent event) {
    }

    @Override
    public void onDestroy(Activity mAct) {
    }

    @Override
    public boolean isSupportGoogleAds() {
        return true;
    }

    @Override
    public void loadFaceBookNativeAd(Context context, String placementId, ViewGroup bindView) {
        throw new RuntimeException("unsupport!!!");
    }

}
