/*
 * Implements activity lifecycle callbacks to detect the app returning from the background and then
 * launch a splash activity. It counts started activities, and when the count falls to zero it
 * records the time and arms a pending check. The next activity start consumes that check; unless
 * the activity is a guide, splash, login, profile-edit or eyestrain screen, showSplashIfNeeded
 * runs. That method handles any startup link, checks a resource switch, reads the interval from
 * remote config with 30 seconds as the fallback, and starts the splash once the app has been in
 * the background for longer than the interval. Creation and destruction events are also forwarded
 * to AnalyticsParams.
 */
package com.tormelin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.analytics.AnalyticsParams;
import com.tormelin.bookread.EyestrainActivity;
import com.tormelin.bookshelf.usergrade.PersonalEditActivity;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.guidestate.GuideStateHolder;
import com.tormelin.home.AppLinkHandler;
import com.tormelin.splash.ForeGroundSplashActivity;
import com.tormelin.splash.SplashActivity;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.umeng.cconfig.UMRemoteConfig;

import java.util.Calendar;

public class ForegroundSplashTrigger implements Application.ActivityLifecycleCallbacks {
    /**
     * Used as the context for starting the splash, instead of the activity that triggered the
     * check.
     */
    private Application application;
    // 最后一个启动的Activity停止的时间
    private long lastStopTime = 0;
    // 时间间隔阈值,默认30s
    private int splashIntervalSeconds = 30;
    // 启动的activity数量
    int startedActivityCount = 0;
    // 等待check
    boolean pendingForegroundCheck = false;
    
    public ForegroundSplashTrigger(Application application){
        this.application = application;
    }

    /**
     * The startup link is handled before the resource switch is checked, so it runs even when
     * resume splashes are disabled.
     */
    private void showSplashIfNeeded(Activity activity) {
        AppLinkHandler.handleStartupLink(activity);

        if (!ResourceUtil.getBoolean(R.bool.support_resume_ad_show)) {
            return;
        }

        int target_splash_seconds = splashIntervalSeconds;//默认30秒
        // 从远程配置取，失败则使用默认值
        try {
            String value = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_pop_splash_time));
            // A missing or non-numeric remote value makes Integer.valueOf throw; the catch keeps
            // the 30-second default.
            target_splash_seconds = Integer.valueOf(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        // Example: stopped at 100000 ms and now 140000 gives 40000, which exceeds 30 * 1000 and
        // shows the splash. An elapsed time of exactly 30000 does not show it.
        long delta_time = Calendar.getInstance().getTimeInMillis() - lastStopTime;

        if (delta_time > target_splash_seconds * 1000L) {
            if (AppConfig.defaultFlag)
                LogUtil.d("startForGroundSplash:" + startedActivityCount);


            try {
                Intent intent = new Intent(application, ForeGroundSplashActivity.class);
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-activity context such as the Application.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Arms the check that the next onActivityStarted consumes.
     */
    private void recordStopTime(Activity activity) {
        lastStopTime = Calendar.getInstance().getTimeInMillis();
        pendingForegroundCheck = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (AppConfig.defaultFlag)
            LogUtil.d("onActivityCreated:" + activity);

        // Tells GuideStateHolder that a guide screen has been created.
        if(activity instanceof GuideActivity){
            GuideStateHolder.onGuideCreated();
        }
        
        AnalyticsParams.onActivityCreated(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (AppConfig.defaultFlag)
            LogUtil.d("onActivityDestroyed:" + activity);
        AnalyticsParams.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (AppConfig.defaultFlag)
            LogUtil.d("onActivityPaused:" + startedActivityCount + ",act:" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (AppConfig.defaultFlag)
            LogUtil.d("onActivityResumed:" + startedActivityCount + ",act:" + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (AppConfig.defaultFlag)
            LogUtil.d("onActivitySaveInstanceState:" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount += 1;
        if (AppConfig.defaultFlag)
            LogUtil.d("onActivityStarted:" + startedActivityCount + ",act:" + activity);

        // The flag is false until the first time the count reaches zero, so a cold start never
        // shows this splash.
        if (pendingForegroundCheck) {
            boolean is_guide_activity = (activity instanceof GuideActivity) || (activity instanceof SplashActivity);

            // 登录 编辑昵称用户 不显示开屏
            boolean hasNotExcludeActivity = !(activity instanceof UserLoginActivity)
                    && !(activity instanceof PersonalEditActivity)
                    && !(activity instanceof EyestrainActivity);

            // Cleared before the exclusions are tested, so an excluded activity still consumes the
            // check and the next activity will not trigger a splash.
            pendingForegroundCheck = false;
            // app从后台切换到前台才检查
            if (!is_guide_activity  // 引导页不显示开屏
                    && hasNotExcludeActivity) {
                showSplashIfNeeded(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount -= 1;
        if (AppConfig.defaultFlag)
            LogUtil.d("onActivityStopped:" + startedActivityCount + ",act:" + activity);
        // Android normally starts the next activity before stopping the previous one, so moving
        // between screens inside the app keeps the count above zero; only leaving the app reaches
        // zero.
        if (startedActivityCount == 0) {
            // 记录从前台切到后台的时间
            recordStopTime(activity);
        }
    }
}
