/*
 * Runs the splash screen. start sends ad config request 1020 and starts a 3-second timeout, and
 * whichever ends first calls finishSplash, which runs at most once because of the model's
 * requested flag. A timeout leads straight to the main screen; a config reply leads to the ad
 * instead. The ad callbacks then update the countdown and, together with onPause and onResume,
 * decide when to leave through the model's canSkip flag.
 */
package com.tormelin.mvp.splash;

import android.content.Intent;
import android.os.CountDownTimer;

import com.tormelin.AppConfig;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdTypeResolver;
import com.tormelin.advertise.LegacyAdvertiseListener;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.data.SimplePullListener;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.mutil.NetworkUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.splash.SplashAdHelper;

public class SplashPresenterImpl extends BasePresenter<SplashContract.SplashView, SplashContract.SplashModel> implements SplashContract.SplashPresenter {

    /**
     * Deadline for the config request; when it passes the splash ends with adFinished set.
     */
    public final long timeoutMs = 3000;
    public final long tickIntervalMs = 1000;
    public final long minDelayMs = 100;

    DataRequestManager requester;
    private CountDownTimer splashTimer;
    private CountDownTimer tickTimer;
    private LegacyAdvertiseListener adListener;

    public SplashPresenterImpl(SplashContract.SplashView view) {
        super(view);
        requester = new DataRequestManager();
    }

    private void requestAdConfig() {
        NetWriter writer = new NetWriter();
        writer.append("BdShowTimes", AppUtil.getSplashAdShowTime(AdPlatform.BAIDU));
        writer.append("GdsShowTimes", AppUtil.getSplashAdShowTime(AdPlatform.TENCENT));
        // Flags are sent as 1 or 0, next to the per-platform splash show counts.
        writer.append("IfUseWifi", NetworkUtil.isWifi() ? 1 : 0);
        writer.append("IfHaveAd", getModel().getAdProvider() != null ? 1 : 0);

        String url = writer.url(1020);
        requester.loadAsyncWithCache(RefreshType.ACT, 1020, url, ProtocolData.Response_1019.class, null, null, new SimplePullListener<ProtocolData.Response_1019>() {
            @Override
            public void onPulled(int requestCode, ProtocolData.Response_1019 responseData, LoadOptions loadOptions) {
                super.onPulled(requestCode, responseData, loadOptions);
                // A null or unsuccessful response returns without finishing, so the timeout ends
                // the splash.
                if (responseData == null || responseData.resultState != BaseNdData.RESULT_SUCCSSED) {
                    return;
                }
                getModel().setGdsId(responseData.gdsId);
                getModel().setAdType(responseData.adType);
                getModel().setAdItems(responseData.adList);
                // The values set just above are what finishSplash passes to showAd.
                finishSplash();
            }

            @Override
            public void onError(int requestCode, int errorCode, LoadOptions loadOptions) {
                super.onError(requestCode, errorCode, loadOptions);
                // A network error also ends the wait; adFinished is still false, so the ad path
                // runs with the model's default values.
                finishSplash();
            }
        }, true);
    }

    @Override
    public void jumpToMain(boolean finish) {
        if (getView() == null) {
            return;
        }

        Intent intent = getView().createIntent(Changdu.class);
        Intent lastIntent = getView().getUPActIntent();
        // Extras from the intent that opened this screen are copied onto the main-screen intent.
        if (lastIntent != null && lastIntent.getExtras() != null) {
            intent.putExtras(lastIntent.getExtras());
        }
        getView().startActivityWith(intent, finish);
    }

    @Override
    public void startCountdown(int count) {
        getModel().setShowCount(count);
        // The timer is built only once, so a later call keeps the first duration, while
        // setShowCount still resets the starting value.
        if (tickTimer == null) {
            // count 3 gives a 3100 ms timer ticking every 1000 ms.
            tickTimer = new CountDownTimer(minDelayMs + tickIntervalMs * count, tickIntervalMs) {
                @Override
                public void onTick(long l) {
                    // Each tick shows the stored count and then lowers it by one; errors are
                    // printed and swallowed so they do not escape the timer callback.
                    try {
                        int showCount = getModel().getShowCount();
                        getView().updateCountdown(showCount);
                        getModel().setShowCount(showCount - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {

                }
            };
        }
        tickTimer.start();
    }

    @Override
    public SplashContract.SplashModel createModel() {
        return new SplashModelImpl();
    }

    /**
     * synchronized plus the requested check make this run at most once, whether the config
     * callback or the timeout calls it.
     */
    public synchronized void finishSplash() {
        if (getModel().isRequested()) {
            return;
        } else {
            getModel().setRequested(true);
        }

        // Stops both timers so the timeout cannot call back once the ad path has started.
        cancelTimers();

        try {
            getView().hideAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the timeout sets adFinished, so a timeout goes to the main screen while an earlier
        // config reply shows the ad.
        if (getModel().isAdFinished()) {
            jumpToMain(true);
        } else {
            getView().showAd(getModel().getAdType(), getModel().getGdsId(), getModel().getAdProvider(), getModel().getAdItems());
        }
    }

    @Override
    public void start() {
        //初始化配置信息，完成自定义广告加载和配置
        requestAdConfig();

        // Interval equals duration, so only onFinish does any work.
        splashTimer = new CountDownTimer(timeoutMs, timeoutMs) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    //结束广告显示
                    getModel().setAdFinished(true);
                    // adFinished is set before finishing so finishSplash takes the main-screen
                    // path, and the pending config request is cancelled.
                    requester.cancel();
                    finishSplash();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Even after a failure, finishing is still attempted; it returns at once if it
                    // already ran.
                    finishSplash();
                }
            }
        }.start();
    }

    private class SplashAdListener extends SplashAdHelper.SplashAdListener {
        private boolean presented = false;
        private boolean clicked = false;

        @Override
        public void onADFailed(int errorCode) {
            super.onADFailed(errorCode);

            if (getView() == null) {
                return;
            }

            // Even on failure the view is asked to show an ad, with no gds id and no item list.
            getView().showAd(getModel().getAdType(), "", getModel().getAdProvider(), null);

            if (AppConfig.defaultFlag) {
                LogUtil.debug("====================================errorCode=" + errorCode);
            }
        }

        /**
         * Returns 99 when the ad never appeared, 0 when it appeared without a click, and 1 when
         * clicked; a click wins because it is checked last.
         */
        private int computeDismissCode() {
            int result = 99;
            if (presented) {
                result = 0;
            }
            if (clicked) {
                result = 1;
            }
            return result;
        }

        @Override
        public void onADClicked() {
            super.onADClicked();
            clicked = true;
        }

        @Override
        public void onADDismissed() {
            super.onADDismissed();
            //退出了广告页面
            AppUtil.reportGdsOp(getModel().getGdsId(), computeDismissCode());

            //可跳过时直接进入首页，否则等到onResume时再跳转
            if (getModel().canSkip()) {
                jumpToMain(true);
            } else {
                getModel().setCanSkip(true);
            }
        }

        @Override
        public void onADPresent() {
            super.onADPresent();

            if (getView() == null) {
                return;
            }

            // Runs only once the ad is on screen; presented is recorded for the dismissal report.
            getView().hideAd();
            getView().setAdVisible(true);

            presented = true;
        }

        @Override
        public void onADTick(long millis) {
            super.onADTick(millis);
            if (getView() != null) {
                // Whole seconds plus one, e.g. 2500 ms shows 3 and 0 ms shows 1.
                getView().updateCountdown((int) (millis / 1000) + 1);
            }
        }
    }

    @Override
    public LegacyAdvertiseListener getAdListener() {
        // Created once and reused, so the presented and clicked flags persist across calls.
        if (adListener == null) {
            adListener = new SplashAdListener();
        }
        return adListener;
    }

    @Override
    public AdPlatform getAdPage() {
        // Before a config reply the stored type is -1.
        return AdTypeResolver.toAdPlatform(getModel().getAdType());
    }

    @Override
    public void onDestroy() {
        // Released, destroyed and cleared once; a repeat call skips this block.
        if (requester != null) {
            requester.release();
            requester.destroy();
            requester = null;
        }
        // Timers are cancelled before being dropped so no queued tick or finish fires afterwards.
        cancelTimers();
        splashTimer = null;
        tickTimer = null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        // Clearing the flag on pause means a dismissal while paused only sets it, and the jump
        // waits for onResume.
        getModel().setCanSkip(false);
    }

    @Override
    public void onResume() {
        // Jumps only if a dismissal has set the flag since the last pause; otherwise sets it so
        // the next dismissal jumps.
        if (getModel().canSkip()) {
            jumpToMain(true);
        }
        getModel().setCanSkip(true);
    }

    @Override
    public void cancelTimers() {
        // Either timer may be null, for example before start or after onDestroy.
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        if (tickTimer != null) {
            tickTimer.cancel();
        }
    }

    @Override
    public void navigateTo(String uri) {
        // Opens the main screen without finishing this one, then passes uri to showError.
        jumpToMain(false);
        if (getView() != null) {
            getView().showError(uri);
        }
    }
}
