/*
 * Builds the settings page as a plain list of string labels. A tap maps its position back to a
 * string id, and that id picks a screen to open or an action to run. Clearing the cache deletes
 * files on a background executor and shows a toast when done.
 */
package com.tormelin.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.AppConstants;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.SimpleBrowserActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mvp.changelanguage.ChangeLanguageActivity;
import com.tormelin.mvp.devices.DeviceActivity;
import com.tormelin.setting.color.ColorSetting;
import com.tormelin.utilfile.file.FileUtil;

import java.io.File;

/**
 * The settings list: notifications, reading colours, font, language, devices, clearing the cache
 * and the policy pages.
 */
public class SettingAll extends BaseActivity {
    /**
     * This order is the list order; a row's position indexes this array.
     */
    private static final int[] ROWS = {R.string.app_setting_notification, R.string.app_setting_colors,
            R.string.app_setting_font, R.string.app_setting_language, R.string.app_setting_devices,
            R.string.app_setting_clear_cache, R.string.app_setting_privacy, R.string.app_setting_terms,
            R.string.app_setting_about};

    /** Background offset used when a config gives none (below 0): the left edge. */
    public static int getDefaultOffsetX(int offsetX) {
        // For example, -5 gives 0 and 30 stays 30.
        return Math.max(offsetX, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        // Labels are built in ROWS order, so position i in the list is ROWS[i].
        String[] labels = new String[ROWS.length];
        for (int i = 0; i < ROWS.length; i++) {
            labels[i] = getString(ROWS[i]);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(ROWS[position]);
            }
        });
        setContentView(list);
    }

    /**
     * Chooses by string id, not by position, so reordering ROWS keeps each action; an id not
     * listed here does nothing.
     */
    private void open(int row) {
        if (row == R.string.app_setting_notification) {
            NotificationSettingActivity.start(this);
        } else if (row == R.string.app_setting_colors) {
            startActivity(new Intent(this, ColorSetting.class));
        } else if (row == R.string.app_setting_font) {
            // The font page receives this page's intent extras.
            startActivity(new Intent(this, TypefaceActivity.class).putExtras(getIntent()));
        } else if (row == R.string.app_setting_language) {
            ChangeLanguageActivity.start(this);
        } else if (row == R.string.app_setting_devices) {
            DeviceActivity.start(this);
        } else if (row == R.string.app_setting_clear_cache) {
            clearCache();
        } else if (row == R.string.app_setting_privacy) {
            SimpleBrowserActivity.start(this, AppConstants.servicePolicyUrl);
        } else if (row == R.string.app_setting_terms) {
            SimpleBrowserActivity.start(this, getString(R.string.url_terms));
        } else if (row == R.string.app_setting_about) {
            SimpleBrowserActivity.start(this, AppConstants.aboutUsUrl);
        }
    }

    /**
     * Deletes on the executor thread and shows the toast on the main thread only after every cache
     * path is processed.
     */
    private void clearCache() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (String path : ClearCacheActivity.getCachePath()) {
                    // Each path's deletion is wrapped in its own beginDelete and endDelete pair.
                    ClearCacheActivity.beginDelete();
                    // Each path gets its own filter from ClearCacheActivity, which picks the files
                    // removed there.
                    FileUtil.deleteFiles(new File(path), ClearCacheActivity.getCacheFilter(path, null, null), null);
                    ClearCacheActivity.endDelete();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                ToastUtil.show(getString(R.string.app_setting_cache_cleared));
            }
        }.executeOnExecutor(ThreadPools.executor);
    }
}
