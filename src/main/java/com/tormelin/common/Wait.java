/*
 * Blocks the screen behind a waiting layout while a worker thread sleeps in steps of sIntervalMs
 * for as long as the static sWaiting flag stays true. Once the flag drops, or after a single step
 * in one-time mode, it sets the result and finishes. onDestroy sets the flag back to true so the
 * next launch waits again. If stopWaiting ran before onCreate, the activity resets the flag and
 * closes at once.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.home.RepeatNotificationScheduler;
import com.tormelin.utilfile.file.FileUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/*
 * 显示程序忙等待
 * 	可以通过调用stopWaiting()来结束此忙等待过程;
 */
public class Wait extends Activity {
    public static final String EXTRA_PARAM_INTERVAL = "param_interval";
    public static final String EXTRA_IS_ONE_TIME = "isOneTime";
    public static final String EXTRA_TRANSFER_RESULT_CODE = "transferResultCode";

    /**
     * The flag is volatile because stopWaiting and onDestroy write it on the UI thread while the
     * worker thread polls it.
     */
    private static volatile boolean sWaiting = true; // 等待状态.初始为真
    /**
     * The interval is static, so one passed through EXTRA_PARAM_INTERVAL stays in effect for later
     * launches that pass none.
     */
    private static int sIntervalMs = 500;
    private boolean oneTime = false;


    /**
     * 请就绪立即停止等待
     */
    public static void stopWaiting() {
        sWaiting = false;
    }

    public static boolean isWaiting() {
        return sWaiting;
    }

    public static void start(Context context) {
        launch(context, null, false);
    }

    /**
     * A null context does nothing, the bundle is copied only when non-empty, and NEW_TASK lets a
     * non-activity context start the screen.
     */
    public static void launch(Context context, Bundle bundle, boolean oneTime) {
        if (context != null) {
            final Intent intent = new Intent(context, Wait.class);
            if (null != bundle && !bundle.isEmpty()) {
                intent.putExtras(bundle);
            }
            intent.putExtra(EXTRA_IS_ONE_TIME, oneTime);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startOneTime(Context context) {
        launch(context, null, true);
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting_layout);
        setProgressBarVisibility(true);

        oneTime = getIntent().getBooleanExtra(EXTRA_IS_ONE_TIME, false);
        // getInt returns 0 for a missing key, so 0 leaves the current interval unchanged.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt(EXTRA_PARAM_INTERVAL) != 0) {
            sIntervalMs = getIntent().getExtras().getInt(EXTRA_PARAM_INTERVAL);
        }
        if (sWaiting) {
            new Thread() {
                public void run() {
                    try {
                        // The flag is polled, so with 500 ms the screen closes up to about 500 ms
                        // after stopWaiting.
                        while (sWaiting) {
                            Thread.sleep(sIntervalMs);
                            if (oneTime) {
                                break;
                            }
                        }
                        // The result code comes from EXTRA_TRANSFER_RESULT_CODE and defaults to
                        // RESULT_OK, and the launching intent is returned as the result data.
                        setResult(getIntent().getIntExtra(EXTRA_TRANSFER_RESULT_CODE, RESULT_OK),getIntent());
                        Wait.this.finish();
                    } catch (Exception e) {
                        LogUtil.d(e);
                    }
                }
            }.start();
        } else {
            sWaiting = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sWaiting = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Over a file browser or the bookshelf, a running file operation makes back cancel
            // that operation and keep waiting, and otherwise back ends the wait.
            if ((ActivityStack.getInstance().getTopActivity() instanceof FileBrowser) || (ActivityStack.getInstance().getTopActivity() instanceof BookShelfActivity)) {

                if (FileUtil.isOperationRunning()) {

                    FileUtil.cancelOperation();
                } else {

                    stopWaiting();
                }
            } else {
                stopWaiting();
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        RepeatNotificationScheduler.cancelRepeat();
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
