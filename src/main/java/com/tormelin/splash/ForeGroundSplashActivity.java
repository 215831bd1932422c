/*
 * Shows a splash ad chosen over the network when the app returns to the foreground. It closes
 * itself when the ad ends, is skipped, fails or never arrives. onCreate sets up the ad container
 * and a hidden skip label, starts loadSplashAd and posts a six-second timeout on the container.
 * loadSplashAd fetches the ad list and hands it to AdvertiseLoader, whose callbacks cancel that
 * timeout once an ad is configured or displayed. The adContainer field also marks whether the page
 * is still live: back presses null it through clearAdContainer, and each listener returns early
 * when it is null, so late network or ad events do nothing after the user leaves.
 */
package com.tormelin.splash;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.advertise.AdFormat;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.advertise.AdvertiseBase;
import com.tormelin.advertise.AdvertiseConfigConverter;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseLoader;
import com.tormelin.advertise.AdvertiseNotifier;
import com.tormelin.advertise.AdvertiseSplashListener;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mainutil.mutil.NetworkUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class ForeGroundSplashActivity extends BaseActivity {

    private ViewGroup adContainer;
    private TextView skipView;

    /**
     * Static and not final, so one value is shared by every instance: 6 * 1000 = 6000 ms before
     * finishRunnable closes the page if no ad takes over.
     */
    private static long splashTimeoutMs = 6 * 1000;

    /**
     * Posted on adContainer as the fallback close. The ad callbacks, the skip click and
     * clearAdContainer cancel it by removing it from that same view.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Cancels the pending timeout, then nulls adContainer so the listeners in loadSplashAd bail
     * out. The removal must come first because it needs the view reference.
     */
    private void clearAdContainer() {
        if (adContainer != null) {
            adContainer.removeCallbacks(ForeGroundSplashActivity.this.finishRunnable);
    }
        adContainer = null;
    }

    private void loadSplashAd() {
        DataRequestManager dataRequestManager = new DataRequestManager();
        NetWriter netWriter = new NetWriter();
        // The request reports how often each platform's ads have been shown, whether Wi-Fi is
        // connected (1 or 0) and an IfHaveAd of 0, all encoded into the URL for request 1020.
        netWriter.append("BdShowTimes", AppUtil.getAdShowTimes(AdPlatform.BAIDU));
        netWriter.append("GdsShowTimes", AppUtil.getAdShowTimes(AdPlatform.TENCENT));
        netWriter.append("IfUseWifi", NetworkUtil.isWifiConnected() ? 1 : 0);
        netWriter.append("IfHaveAd", 0);
        String url = netWriter.url(1020);
        // The response is parsed as Response_1019. An error response shows nothing, which leaves
        // the posted timeout to close the page.
        dataRequestManager.loadAsyncWithCache(RefreshType.ACT, 1020, url, ProtocolData.Response_1019.class, null, null, new DataListener<ProtocolData.Response_1019>() {
            @Override
            public void onPulled(int requestId, ProtocolData.Response_1019 response, LoadOptions loadOptions) {
                // The user may have pressed back while the request was in flight.
                if (adContainer == null) {
                    return;
                }
                if (response != null && response.resultState == BaseNdData.RESULT_SUCCSSED) {
                    List<AdvertiseLoader.AdvertiseUnit> list = AdvertiseConfigConverter.convertSplashItems(response.adList);
                    // No ad is requested when the converted list is null or has no supported unit;
                    // the timeout then closes the page.
                    if (list != null && AdvertiseLoader.isAnySupported(list)) {
                        AdvertiseLoader.requestAdvertise(adContainer, list, skipView, 0, new AdvertiseSplashListener() {
                            @Override
                            public void onAdvertiseDisplayed(AdPlatform adPlatform, AdFormat adFormat, String adAppId, String adUnitId) {
                                if (adContainer == null) {
                                    return;
                                }
                                skipView.setVisibility(View.VISIBLE);
                                // Once an ad is on screen the timeout is cancelled, so closing now
                                // depends on dismissal, the skip label or an error.
                                adContainer.removeCallbacks(finishRunnable);
                            }

                            @Override
                            public void onError(AdvertiseError advertiseError) {
                                if (adContainer == null) {
                                    return;
                                }
                                LogUtil.d(advertiseError);
                                // A configured or shown ad has cancelled the timeout (and shown skip): the error
                                // closes the page. Before that, the pending timeout still does.
                                if (skipView.getVisibility() == View.VISIBLE) {
                                    finish();
                                }
                            }

                            @Override
                            public void onConfigured(AdPlatform adPlatform, AdFormat adFormat, String adAppId, String adUnitId) {
                                if (adContainer == null) {
                                    return;
                                }
                                // Configuration alone shows the skip label and cancels the
                                // timeout, which is what lets onError tell whether it must close
                                // the page itself.
                                skipView.setVisibility(View.VISIBLE);
                                adContainer.removeCallbacks(finishRunnable);
                            }

                            @Override
                            public void onAdvertiseClicked(AdPlatform adPlatform, AdFormat adFormat, String adAppId, String adUnitId) {
                                if (adContainer == null) {
                                    return;
                                }
                            }

                            @Override
                            public void onADDismissed() {
                                if (adContainer == null) {
                                    return;
                                }
                                // The ad ended, so the page closes with the fade-out set in
                                // finish().
                                finish();
                            }

                            @Override
                            public void onADTick(long millisUntilFinished) {
                                String msg;
                                if (adContainer == null) {
                                    return;
                                }
                                if (skipView != null) {
                                    // Seconds are rounded up by adding 1 to the whole-second part,
                                    // e.g. 2500 ms left gives 2 + 1 = 3.
                                    msg = getString(R.string.jump_to) + " " + (millisUntilFinished / 1000 + 1);
                                    skipView.setText(msg);
                                    skipView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAdvertiseReady(AdvertiseBase advertise) {
                                // Passes the ready ad to AdvertiseNotifier together with this
                                // listener.
                                AdvertiseNotifier.bindAdvertise(this, advertise);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(int requestId, int responseCode, LoadOptions loadOptions) {

            }

            @Override
            public void onException(int requestId, int errorCode, LoadOptions loadOptions, Throwable t) {
                // Exceptions go to the shared helper; nothing here closes the page, so the timeout
                // still does.
                DataListenerHelper.dispatchException(this, requestId, errorCode, loadOptions, t);
            }
        }, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Clearing on the back key event, as well as in onBackPressed, stops ad callbacks early. A
        // second clearAdContainer call only repeats the null check and the nulling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            clearAdContainer();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        // The timeout, skip, error and dismissal paths all close through here, so they fade out
        // instead of using the default exit transition.
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        clearAdContainer();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animations make the splash appear without an entry transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.splash_layout);

        adContainer = findViewById(R.id.gdtad);
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        // The bottom margin reserves space below the ad, sized from adv_bottom_height.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            RelativeLayout.LayoutParams bottomMargin = (RelativeLayout.LayoutParams) layoutParams;
            bottomMargin.bottomMargin = getResources().getDimensionPixelSize(R.dimen.adv_bottom_height);
        }

        skipView = (TextView) findViewById(R.id.et_adv_timer);
        // The skip label stays invisible until an ad is configured, displayed or ticking.
        skipView.setVisibility(View.INVISIBLE);
        skipView.setText("跳过");
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Cancelling the timeout before finishing keeps finishRunnable from calling
                // finish() a second time.
                adContainer.removeCallbacks(finishRunnable);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // onCreate already runs on the UI thread, so runOnUiThread runs loadSplashAd right away,
        // before the timeout below is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSplashAd();
            }
        });
        //超时兜底，直接关闭页面
        adContainer.postDelayed(finishRunnable, splashTimeoutMs);
    }

}
