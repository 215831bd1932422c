/*
 * Launches an activity for a result from any context backed by a FragmentActivity, by adding a
 * fragment with no view under a fixed tag. The fragment starts the target in its onCreate and
 * passes the result to a listener. startForResult reuses the tagged fragment if one exists and
 * overwrites its target, request code, listener and arguments. It then removes and re-adds the
 * fragment and commits at once. Contexts not backed by a FragmentActivity are ignored. The other
 * overrides only report lifecycle events to the analytics helper.
 */
package com.tormelin.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tormelin.ActivityUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

/**
 * 通过无界面的Fragment启动Activity，并把onActivityResult的结果回调给监听者。
 */
public class FragmentForResult extends Fragment {

    /**
     * A single tag means one fragment per activity, so a new call replaces the target, request
     * code and listener of an earlier one.
     */
    private static String RESULT_FRAGMENT_TAG = "fragment_Result";
    public OnActivityResultListener listener;
    public Class targetActivity = null;
    public int requestCode = 0;

    public static <T extends Activity> void startForResult(Context context, Class<T> clazz, int requestCode, Bundle extra, OnActivityResultListener listener) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag(RESULT_FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new FragmentForResult();
            }
            if (fragment instanceof FragmentForResult) {
                FragmentForResult resultFragment = (FragmentForResult) fragment;
                resultFragment.targetActivity = clazz;
                resultFragment.listener = listener;
                resultFragment.requestCode = requestCode;
                // Null extras become an empty Bundle, so onCreate always has arguments to copy
                // into the intent.
                resultFragment.setArguments(extra == null ? new Bundle() : extra);

                FragmentTransaction transaction = manager.beginTransaction();
                // A fragment that is already added is removed first, so the same instance can be
                // added again under the tag.
                if (resultFragment.isAdded()) {
                    transaction.remove(resultFragment);
                }
                transaction.add(resultFragment, RESULT_FRAGMENT_TAG);
                // Commits synchronously and is allowed even after the activity's state is saved,
                // so the add is not queued for later.
                transaction.commitNowAllowingStateLoss();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result this fragment receives goes to the listener unfiltered; without a listener
        // the result is dropped.
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding the fragment is what launches the target. targetActivity, requestCode and
        // listener are plain fields, not arguments, so they must be set before the add.
        // A fragment restored by the system has no target set and its launch already happened.
        if (savedInstanceState == null) {
            // The bundle given to startForResult becomes the target's extras.
            Intent intent = new Intent(getContext(), targetActivity);
            intent.putExtras(getArguments());
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Each tracked callback calls super first and then reports the event to the analytics helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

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

    /**
     * Receives the forwarded result; requestCode is the value passed to startForResult.
     */
    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
