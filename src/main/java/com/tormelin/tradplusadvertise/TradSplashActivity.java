/*
 * Full-screen host activity for a TradPlus splash ad that SplashAdHolder has already loaded.
 * onCreate shows the ad in the root view if it is ready and finishes otherwise. The activity
 * registers itself in a static field so other code can reach the live instance through getAdAct,
 * and onDestroy clears both that field and the held ad.
 */
package com.tormelin.tradplusadvertise;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.trad.ad.R;

//tradplus 开屏
public class TradSplashActivity extends AppCompatActivity {
    private static TradSplashActivity adAct;

    public static TradSplashActivity getAdAct() {
        if (adAct != null && !adAct.isFinishing() && !adAct.isDestroyed())
            return adAct;
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.tormelin.trad.ad.R.layout.trad_splash_act_layout);

        ViewGroup root = findViewById(R.id.main_root);

        adAct = this;

        if (SplashAdHolder.splashAd != null && SplashAdHolder.splashAd.isReady()) {
            SplashAdHolder.splashAd.show(root);
        } else
            finish();
    }

    @Override
    protected void onDestroy() {
        SplashAdHolder.splashAd = null;
        adAct = null;
        super.onDestroy();
    }
}
