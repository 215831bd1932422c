/*
 * Shows a first-launch gender choice, stores it in the default StorageManager2 store, then
 * finishes the guide through the finish listener and closes the Activity. start checks a stored
 * flag: if a choice was made before, it saves that choice again and finishes at once; otherwise it
 * shows the selection layout and binds the three buttons to one shared click listener. saveGender
 * writes the value and the flag before notifying the listener, so GuideActivity's onGuideFinished
 * can read the stored gender.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.storage.StorageEditor;
import com.tormelin.storage.StorageManager2;

public class GenderSelector implements GuideController {
    /**
     * Stored gender values; GuideActivity reads -1 when none was saved.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_UNKNOWN = 3;
    /**
     * Storage keys: the choice-made flag, the chosen value, and a first-entry flag set when the
     * selection page is shown.
     */
    public final static String GENDER_FIRST_TAG_KEY = "is_gender_first_tag";
    public final static String FIRST_SELECT_GENDER_KEY = "first_select_gender";
    public final static String FIRST_IN_KEY = "is_first_in";
    private GenderClickListener clickListener;
    private Activity activity;
    private GuideFinishListener finishListener;

    public GenderSelector(Activity activity, GuideFinishListener finishListener) {
        this.activity = activity;
        this.finishListener = finishListener;
    }

    /**
     * Writes both keys, then notifies the listener if one is set; callers close the Activity
     * themselves afterwards.
     */
    private void saveGender(int gender, boolean isFirst) {
        StorageEditor editor = StorageManager2.getDefault();
        editor.putInt(GenderSelector.FIRST_SELECT_GENDER_KEY, gender);
        editor.putBoolean(GenderSelector.GENDER_FIRST_TAG_KEY, isFirst);

        if(finishListener != null) {
            finishListener.onGuideFinished();
        }
    }

    public class GenderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Marks the tapped view selected; a view id other than the three buttons saves nothing
            // but still closes the Activity.
            v.setSelected(true);
            switch (v.getId()) {
                case R.id.man:
                    ClickStatistics.report(activity,"XB-XZ-001","性别选择-男");
                    GenderSelector.this.saveGender(GenderSelector.GENDER_MALE, true);
                    break;
                case R.id.woman:
                    ClickStatistics.report(activity,"XB-XZ-002","性别选择-女");
                    GenderSelector.this.saveGender(GenderSelector.GENDER_FEMALE, true);
                    break;
                case R.id.bt_unknow:
                    ClickStatistics.report(activity,"XB-XZ-003","性别选择-跳过");
                    GenderSelector.this.saveGender(GenderSelector.GENDER_UNKNOWN, true);
                    break;
            }
            // Runs after saveGender, so the listener has already started the next screen by the
            // time this Activity closes.
            activity.finish();
        }
    }

    private void bindGenderButtons() {
        clickListener = new GenderClickListener();
        try {
            activity.findViewById(R.id.woman).setOnClickListener(clickListener);
            activity.findViewById(R.id.man).setOnClickListener(clickListener);
            activity.findViewById(R.id.bt_unknow).setOnClickListener(clickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start(Bundle savedInstanceState) {
        StorageEditor editor = StorageManager2.getDefault();
        // When the flag is set, the saved value goes back through saveGender, which notifies the
        // finish listener again; a missing value key would store -1.
        if (editor.getBoolean(GenderSelector.GENDER_FIRST_TAG_KEY, false)) { // 已经选择了性别
            int gender = editor.getInt(GenderSelector.FIRST_SELECT_GENDER_KEY, -1);
            this.saveGender(gender, true);
            activity.finish();
        } else { // 未选择性别
            // 性别选择
            ClickStatistics.report(activity,"XB-XZ-000","性别选择-页面展示");
            activity.setContentView(R.layout.first_gender_select_layout);
            bindGenderButtons();
            // Records that the selection page has been shown.
            editor.putBoolean(GenderSelector.FIRST_IN_KEY, true);
        }
    }

    @Override
    public void finish() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {

    }
}
