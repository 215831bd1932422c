/*
 * Builds, once, a composite AdvertiseApi that passes each call to every provider it could load by
 * class name. getInstance tries to instantiate each class in ALL_IMPL_CLASSES reflectively. A
 * class that is absent or cannot be created leaves a null slot, which the group skips. The group
 * is cached in instance and initialized with FrameConstants.appContext. Methods that return an
 * answer give the first positive one in array order. Most void methods log a failing provider and
 * go on, but init and configAdvertise let exceptions propagate.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.frame.FrameConstants;

public class AdvertiseFactory {

    /**
     * Provider implementation classes loaded reflectively; their order in ALL_IMPL_CLASSES decides
     * which provider answers first.
     */
    public static final String CLASS_FACEBOOK = "com.tormelin.advertise.facebook.AdvertiseImpl";
    public static final String CLASS_ADMOB = "com.tormelin.advertise.admob.AdvertiseImpl";
    public static final String CLASS_TENCENT = "com.tormelin.advertise.tencent.AdvertiseImpl";
    public static final String CLASS_BAIDU = "com.tormelin.advertise.baidu.AdvertiseImpl";
    public static final String CLASS_TOUTIAO = "com.tormelin.advertise.toutiao.AdvertiseImpl";
    // 讯飞
    public static final String CLASS_IFLY = "com.tormelin.iflyadvertise.api.IFlyApiImpl";
    public static final String CLASS_HUAWEI = "com.tormelin.advertise.huawei.AdvertiseImpl";

    /**
     * Cached group built by getInstance; isInitialized checks it without building anything and
     * without the lock.
     */
    static AdvertiseApi instance;

    /**
     * Array order is priority order. For example, isSupport asks the FACEBOOK class first and
     * stops at the first true.
     */
    public static final String[] ALL_IMPL_CLASSES = new String[]{CLASS_FACEBOOK, CLASS_ADMOB, CLASS_TENCENT, CLASS_BAIDU, CLASS_TOUTIAO, CLASS_IFLY, CLASS_HUAWEI};

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Synchronized, so concurrent first calls build and initialize the group only once.
     */
    public static synchronized AdvertiseApi getInstance() {
        if (instance != null) {
            return instance;
        }

        AdvertiseApi[] implementations = new AdvertiseApi[ALL_IMPL_CLASSES.length];

        String className;
        for (int i = 0; i < ALL_IMPL_CLASSES.length; i++) {
            className = ALL_IMPL_CLASSES[i];

            // Each class is tried on its own. A missing or uncreatable class prints its stack
            // trace and leaves implementations[i] null. A class that is not an AdvertiseApi throws
            // ClassCastException out of getInstance.
            try {
                Class clz = Class.forName(className);
                implementations[i] = (AdvertiseApi) clz.newInstance();

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // instance is assigned before init runs, so the group stays cached even if a provider's
        // init throws. Both keys are passed as empty strings.
        instance = new AdvertiseGroupImpl(implementations);
        instance.init(FrameConstants.appContext, "", "");

        return instance;
    }

    /**
     * Composite over the loaded providers; every loop skips null slots.
     */
    private static class AdvertiseGroupImpl implements AdvertiseApi {

        AdvertiseApi[] apis;

        public AdvertiseGroupImpl(AdvertiseApi... implementations) {
            super();

            this.apis = implementations;
        }

        @Override
        public void requestAd(AdPlatform platform, AdFormat format, String unitId, AdvertiseListener listener) {
            // Every non-null provider receives the same request and listener; each provider
            // decides whether to act on the platform.
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.requestAd(platform, format, unitId, listener);
                    } catch (Throwable err) {
                        LogUtil.logThrowable(err);
                        // ignored
                    }
                }
            }
        }

        @Override
        public boolean configAdvertise(ViewGroup container, AdPlatform platform, AdFormat adFormat, String adId, Object adView, AdvertiseListener listener) {
            // Stops at the first provider that returns true. Exceptions are not caught here, so a
            // throwing provider stops the remaining ones and reaches the caller.
            boolean handled = false;

            for (AdvertiseApi api : apis) {
                if (api != null) {
                    handled = api.configAdvertise(container, platform, adFormat, adId, adView, listener);
                    if (handled) {
                        break;
                    }
                }
            }

            return handled;
        }

        @Override
        public boolean handleAd(Context context, AdPlatform platform, String unitId, AdvertiseListener listener) {
            // Passes the group itself to AdvertiseHelper, which returns false for any input.
            return AdvertiseHelper.canHandleAd(this, context, platform, unitId, listener);
        }

        @Override
        public boolean isSupport(AdPlatform platform, AdFormat format) {
            // True as soon as any provider supports the pair. A throwing provider is logged and
            // counts as unsupported, and the next one is asked.
            boolean supported = false;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        supported = api.isSupport(platform, format);

                        if (supported) {
                            break;
                        }
                    } catch (Throwable err) {
                        LogUtil.logThrowable(err);
                        // ignored
                    }
                }
            }

            return supported;
        }

        @Override
        public View getAdView(Context context, int adId, String fragmentId, int position) {
            // The first non-null view wins. If the FACEBOOK class returns null and the ADMOB class
            // returns a view, the ADMOB view is returned and later providers are not asked.
            View ret = null;

            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        ret = api.getAdView(context, adId, fragmentId, position);

                        if (ret != null) {
                            break;
                        }
                    } catch (Throwable err) {
                        LogUtil.logThrowable(err);
                        // ignored
                    }
                }
            }

            return ret;
        }

        @Override
        public void loadFaceBookNativeAd(Context context, String tag, ViewGroup container) {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.loadFaceBookNativeAd(context, tag, container);
                    } catch (Throwable err) {
                        LogUtil.logThrowable(err);
                        // ignored
                    }
                }
            }
        }

        @Override
        public void fetchSplashAD(Activity context, ViewGroup container, View skipContainer, String appId, LegacyAdvertiseListener listener, AdPlatform platform) {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.fetchSplashAD(context, container, skipContainer, appId, listener, platform);
                    } catch (Throwable err) {
                        LogUtil.logThrowable(err);
                        // ignored
                    }
                }
            }
        }

        @Override
        public void hideAd() {
            // Broadcast to every provider, with each failure logged so the rest still run; the
            // same pattern holds for the other void methods except init.
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.hideAd();
                    } catch (Throwable err) {
                        LogUtil.logThrowable(err);
                        // ignored
                    }
                }
            }
        }

        @Override
        public void onDestroy(Activity context) {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.onDestroy(context);
                    } catch (Throwable err) {
                        LogUtil.logThrowable(err);
                        // ignored
                    }
                }
            }
        }

        @Override
        public String getAAId() {
            // Returns the first non-null id. A throwing provider is skipped without logging; aaId
            // then still holds null, so the loop goes on.
            String aaId = null;

            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        aaId = api.getAAId();
                    } catch (Throwable err) {
                        // ignored
                    }

                    if (aaId != null) // 只取第一个不为空的
                        return aaId;
                }
            }
            return aaId;
        }

        @Override
        public void init(Context appContext, String appKeyId, String appKey) {
            // No try/catch here, so an exception from one provider's init stops the later
            // providers from being initialized and reaches the caller.
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    api.init(appContext, appKeyId, appKey);
                }
            }
        }

        @Override
        public boolean isSupportGoogleAds() {
            // True if any provider reports Google ads support. Failures are logged and treated as
            // false.
            boolean supposts = false;

            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        supposts = api.isSupportGoogleAds();
                    } catch (Throwable err) {
                        LogUtil.logThrowable(err);
                        // ignored
                    }

                    if (supposts) {
                        break;
                    }
                }
            }
            return supposts;
        }

        @Override
        public void bindView(View adView, int adSource, String adId) {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.bindView(adView, adSource, adId);
                    } catch (Throwable err) {
                        LogUtil.logThrowable(err);
                        // ignored
                    }
                }
            }
        }

        @Override
        public RewardAd loadRewardAd(Context context, String rewardCode, AdPlatform platform, AdvertiseEventListener listener, boolean showSystemLoadingUI) {
            // Returns the first non-null reward ad in array order, or null when no provider
            // produces one. Failures are logged and skipped.
            RewardAd ad = null;

            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        ad = api.loadRewardAd(context, rewardCode, platform, listener, showSystemLoadingUI);
                    } catch (Throwable err) {
                        LogUtil.logThrowable(err);
                        // ignored
                    }

                    if (ad != null) {
                        return ad;
                    }
                }
            }
            return ad;
        }
    }
}
