/*
 * The layout comes from splash_layout, and onCreate starts the presenter, which then drives this
 * screen through the SplashView methods. It asks for a countdown, hides or shows the ad area, and
 * calls showAd with the served ad list. The skip text stays invisible until a countdown is shown.
 * Resume and pause are passed on to the presenter, and the presenter moves on through
 * startActivityWith, finishing this screen when asked.
 */
package com.tormelin.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.advertise.AdvertiseConfigConverter;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.AdvertiseLoader;
import com.tormelin.home.AdInfo;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.splash.SplashContract;
import com.tormelin.mvp.splash.SplashPresenterImpl;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

/**
 * Launch splash: asks the server for the splash ad config (1020), shows a served ad when a loaded
 * SDK supports it, then opens the home screen. The logic is in SplashPresenterImpl.
 */
public class SplashActivity extends BaseMvpActivity<SplashContract.SplashPresenter> implements SplashContract.SplashView {
    private ViewGroup adContainer;
    private TextView skipView;
    private View loadingView;

    @Override
    protected SplashContract.SplashPresenter createPresenter() {
        return new SplashPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        adContainer = findViewById(R.id.gdtad);
        loadingView = findViewById(R.id.loading);
        skipView = findViewById(R.id.et_adv_timer);
        // Hidden until showCountdown or updateCountdown shows it.
        skipView.setVisibility(View.INVISIBLE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping skip stops the presenter's timers first, then opens the home screen and
                // finishes the splash.
                getPresenter().cancelTimers();
                getPresenter().jumpToMain(true);
            }
        });
        getPresenter().start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    protected void onPause() {
        // The presenter is told of the pause before the activity itself pauses.
        getPresenter().onPause();
        super.onPause();
    }

    @Override
    public Intent createIntent(Class className) {
        return new Intent(this, className);
    }

    @Override
    public Intent getUPActIntent() {
        return getIntent();
    }

    @Override
    public void startActivityWith(Intent intent, boolean finish) {
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    @Override
    public void updateCountdown(int count) {
        // For a count of 3 this reads as the jump_to text, a space and 3, and it makes the skip
        // view visible.
        skipView.setText(getString(R.string.jump_to) + " " + count);
        skipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCountdown(boolean show, int count) {
        skipView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
            // Showing the countdown also starts it in the presenter; hiding it starts nothing.
            getPresenter().startCountdown(count);
        }
    }

    @Override
    public void hideAd() {
        // Only the loading view is hidden; the ad container keeps its visibility.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAdVisible(boolean visibility) {
        adContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String error) {
        showMessage(error);
    }

    /**
     * Requests the first supported served ad; with none (or after a failure, when adList is
     * null) it goes straight to the home screen.
     */
    @Override
    public void showAd(int adKindId, String gdsId, AdInfo adProvider, List<ProtocolData.Response_1019_AdItem> adList) {
        if (adProvider != null) {
            // The slot id is stored on the provider before any ad is requested.
            adProvider.gdsId = gdsId;
        }
        List<AdvertiseLoader.AdvertiseUnit> units = adList == null ? null : AdvertiseConfigConverter.convertSplashItems(adList);
        // An ad is requested only when some converted unit is supported and the presenter's
        // listener is an AdvertiseListener; the skip view is handed to the loader along with the
        // container.
        if (units != null && AdvertiseLoader.isAnySupported(units)
                && getPresenter().getAdListener() instanceof AdvertiseListener) {
            AdvertiseLoader.requestAdvertise(adContainer, units, skipView, 0, (AdvertiseListener) getPresenter().getAdListener());
        } else {
            getPresenter().jumpToMain(true);
        }
    }
}
