/*
 * Shows one cached splash image with a countdown and tells the hosting activity when to move on.
 * The activity passes a PandaAdvInfo in the arguments, which onCreate reads. onCreateView inflates
 * once and runs setupViews, which looks for the image saved under a name built from imgSrc's hash
 * code. Each path ends in finishSplash: no image asks for a delayed jump, while the timeout, the
 * skip and an image tap ask for an immediate one.
 */
package com.tormelin.splash;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.storage.StorageUtils;

import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.storage.StorageManager2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.io.File;
import java.util.ArrayList;

public class SimpleSplashFragment extends Fragment {
    private ProtocolData.PandaAdvInfo advInfo;
    public static final String SPLASH_DATA_KEY = "key_splash_data";

    private View rootView;
    private View timerLayout;
    private View loadingView;
    private ImageView platformIcon;
    private TextView skipTextView;
    IDrawablePullover drawablePuller;
    CountDownTimer countDownTimer;
    /**
     * Storage key under which the href of a tapped splash image is saved.
     */
    public static String SPLASH_KEY_TAG = "splash_key";

    interface SplashCallback {
        /**
         * The activity reads the flag as whether to delay its jump.
         */
        void onSplashFinished(boolean isListTime);
    }

    private void finishSplash(boolean isLastTime) {
        // When the host does not implement SplashCallback, nothing happens and the splash stays.
        if (getActivity() instanceof SplashCallback) {
            ((SplashCallback) getActivity()).onSplashFinished(isLastTime);
        }
    }

    private void setupViews() {
        ArrayList<String> splashList = new ArrayList<String>();
        splashList.add(advInfo.href);
        // Logs event 80010000 with the ad's href before the views are set up.
        Analytics.logEventWithParams(80010000, splashList);

        platformIcon = (ImageView) rootView.findViewById(R.id.plathform_icon);
        timerLayout = rootView.findViewById(R.id.ll_adv_timer);
        skipTextView = (TextView) rootView.findViewById(R.id.et_adv_timer);
        loadingView = rootView.findViewById(R.id.loading);

        drawablePuller = DrawablePulloverHolder.getPullover();

        // duration is in seconds and ticks come each second, e.g. duration 3 runs 3000 ms before
        // onFinish.
        countDownTimer = new CountDownTimer(1000 * advInfo.duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the seconds left rounded up: 2400 ms left gives 2 + 1 = 3.
                String leftTime = getString(R.string.jump_to) + " " + (1 + millisUntilFinished / 1000);
                skipTextView.setText(leftTime);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the fragment asks for a jump with no extra delay.
                finishSplash(false);
            }
        };

        //寻找本地图片
        File file = new File(StorageUtils.resolveFullPath(String.format("/download/adv/img/%s.img", "" + advInfo.imgSrc.hashCode())));
        // A file of 10 bytes or less counts as no image.
        if (file.exists() && file.canRead() && file.length() > 10) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), file.getAbsolutePath());
            if (loadingView != null) {
                ViewCompat.setBackground(loadingView, drawable);
                timerLayout.setVisibility(View.VISIBLE);
                skipTextView.setVisibility(View.VISIBLE);
                // isFllScreen of 1 hides the platform icon; any other value shows it.
                platformIcon.setVisibility(advInfo.isFllScreen == 1 ? View.GONE : View.VISIBLE);
                countDownTimer.start();
            } else {
                finishSplash(false);
            }
        } else {//没有本地图片，延时跳转
            // true makes LightSplashActivity wait 2000 ms before opening the main screen, with no
            // image shown meanwhile.
            finishSplash(true);
        }

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Acted on only when AppUtil.isClickAllowed passes for this view with 1000;
                // otherwise only the tracking call runs.
                if (!AppUtil.isClickAllowed(v.getId(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Logs event 80020000, then cancels the timer so onFinish cannot call finishSplash
                // again.
                Analytics.logEvent(80020000);
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
                finishSplash(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!AppUtil.isClickAllowed(v.getId(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Tapping the image stores its href under SPLASH_KEY_TAG before leaving; the same
                // click throttle as the skip label applies.
                StorageManager2.getInstance().putString(SPLASH_KEY_TAG, advInfo.href);
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
                finishSplash(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments to hold the ad under SPLASH_DATA_KEY, as LightSplashActivity sets
        // them.
        advInfo = (ProtocolData.PandaAdvInfo) getArguments().getSerializable(SPLASH_DATA_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are built and setupViews runs only on the first call. Later calls reuse rootView,
        // so the timer is not restarted.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.splash_layout, null);
            setupViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a running countdown from calling finishSplash after the fragment
        // is gone.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This and the lifecycle overrides below only forward to the analytics tracker.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
