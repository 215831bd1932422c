/*
 * Decides at launch whether to show a cached, time-limited splash image before opening the Changdu
 * main screen. onCreate reads the last saved ad response from a local file and uses getAdByTime to
 * pick an ad whose time window contains now. If one is found it hosts a SimpleSplashFragment,
 * which reports back through onSplashFinished; otherwise it jumps after SPLASH_DELAY_MS. Jumps go
 * through jumpRunnable on the app-wide main handler, which onDestroy clears.
 */
package com.tormelin.splash;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.storage.StorageUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.DateFormats;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.resource.dynamic.DynamicResourceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LightSplashActivity extends AppCompatActivity implements SimpleSplashFragment.SplashCallback {
    /**
     * 2000 ms wait, used for the default jump and when the fragment asks for a delayed one.
     */
    public static final int SPLASH_DELAY_MS = 2000;
    private Resources customResources;

    public static String getSplashCacheFilePath() {
        return StorageUtils.resolveFullPath("/download/adv/91xmks.adv");
    }

    Runnable jumpRunnable = null;

    /**
     * 默认延时后跳转主页
     */
    private void scheduleDefaultJump() {
        scheduleJump(SPLASH_DELAY_MS);
    }

    /**
     * With no shared main handler the jump is immediate whatever delayMillis is.
     */
    private void scheduleJump(long delayMillis) {
        if (ApplicationInit.mainHandler != null) {
            ApplicationInit.mainHandler.postDelayed(jumpRunnable, delayMillis);
        } else {
            openMainActivity();
        }
    }

    /**
     * The launch intent's extras are copied so data given to the splash reaches the main screen;
     * finishing takes the splash off the back stack.
     */
    public void openMainActivity() {
        Intent intent = new Intent(LightSplashActivity.this, Changdu.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Locale wrapping happens first. The dynamic-resource wrapper is layered on top only when
        // it returns non-null.
        newBase = LocaleManager.wrapContext(newBase);
        Context context = DynamicResourceManager.wrapContext(newBase);
        if (context != null) newBase = context;
        super.attachBaseContext(newBase);
    }

    /***是否有命中的广告***/
    public ProtocolData.PandaAdvInfo getAdByTime(ProtocolData.Response_1012 data) {
        ArrayList<ProtocolData.PandaAdvInfo> datalist = data.pandaAdvInfoList;
        if (datalist == null) return null;

        Calendar current = Calendar.getInstance();
        try {
            // Returns the first entry in list order whose window strictly contains now; a time
            // equal to beginTime or endTime does not match.
            for (ProtocolData.PandaAdvInfo Advinfo : datalist) {
                // Any parse failure ends the whole scan and yields null, even if later entries
                // would match.
                Date StartTime = DateFormats.defaults.dateTimeFormat.parse(Advinfo.beginTime);
                Date EndTime = DateFormats.defaults.dateTimeFormat.parse(Advinfo.endTime);

                Calendar pre = Calendar.getInstance();
                pre.setTime(StartTime);
                Calendar after = Calendar.getInstance();
                after.setTime(EndTime);

                if (current.after(pre) && current.before(after)) return Advinfo;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public Resources getResources() {
        // The resources are looked up once and cached; when the dynamic manager returns null the
        // normal ones are used.
        if (this.customResources == null) {
            this.customResources = DynamicResourceManager.getResources(getBaseContext().getApplicationContext());
            if (this.customResources == null)
                this.customResources = super.getResources();
        }
        return customResources;
    }

    @Override
    public void onSplashFinished(boolean useDelay) {
        // true means wait SPLASH_DELAY_MS and false means jump now. For example, when the fragment
        // finds no image it passes true, so the main screen opens after 2000 ms.
        scheduleJump(useDelay ? SPLASH_DELAY_MS : 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartBarUtils.hideBottomUIMenu(this);
        // jumpRunnable must exist before any scheduleJump call below, since it is what gets
        // posted.
        jumpRunnable = new Runnable() {
            @Override
            public void run() {
                openMainActivity();
            }
        };

        DataRequestManager dataRequestManager = new DataRequestManager();
        ProtocolData.Response_1012 respone = dataRequestManager.loadFromFile(RefreshType.ACT, ProtocolData.Response_1012.class, getSplashCacheFilePath());
        // A missing or failed cached response skips the splash UI entirely, and no content view is
        // set in that case.
        if (respone == null || respone.resultState != BaseNdData.RESULT_SUCCSSED) {
            scheduleDefaultJump();
            return;
        }

        ProtocolData.PandaAdvInfo advData = getAdByTime(respone);
        if (advData == null) {
            scheduleDefaultJump();
        } else {
            SmartBarUtils.setTranslucentStatus(this, true);
            FrameLayout frameLayout = new FrameLayout(this);
            // The container needs an id so the fragment transaction can target it.
            frameLayout.setId(R.id.style_form_data);
            setContentView(frameLayout);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            SimpleSplashFragment fragment = new SimpleSplashFragment();
            Bundle data = new Bundle();
            data.putSerializable(SimpleSplashFragment.SPLASH_DATA_KEY, advData);
            fragment.setArguments(data);
            fragmentTransaction.replace(R.id.style_form_data, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mainHandler outlives this activity, so the pending jump is removed to keep it from
        // opening the main screen after destruction.
        if (jumpRunnable != null && ApplicationInit.mainHandler != null) {
            ApplicationInit.mainHandler.removeCallbacks(jumpRunnable);
        }
    }
}
