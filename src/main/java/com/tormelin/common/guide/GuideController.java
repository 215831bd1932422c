package com.tormelin.common.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 引导页控制
 */
public interface GuideController {

    /**
     * 启动控制逻辑
     *
     * @param savedInstanceState
     */
    void start(Bundle savedInstanceState);

    /**
     * Activity onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Called from the host's finish(), before the activity itself finishes.
     */
    void finish();

    /**
     * Called from the host's onResume after super.onResume().
     */
    void onResume();

    /**
     * Activity onKeyDown
     *
     * @param keyCode
     * @param event
     */
    boolean onKeyDown(int keyCode, KeyEvent event);


}
