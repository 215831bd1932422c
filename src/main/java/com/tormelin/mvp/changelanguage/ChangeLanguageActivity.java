/*
 * Screen for picking the app language from the server's language list. onCreate inflates the
 * layout and wires the confirm button and list adapter, then asks the presenter to load languages.
 * The list comes back through showLanguages, which preselects the stored language. Tapping a row
 * moves the selection and dims or undims the confirm button. Confirming a different language
 * downloads its resources, stores the new language id and change time, and raises a
 * resource-change notification. That notification lands in onResourceChange, which reloads the
 * activity.
 */
package com.tormelin.mvp.changelanguage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.AppConstants;
import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsEvent;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.common.ActivityUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.frame.ResourceChangeNotifier;
import com.tormelin.mainutil.mutil.NetworkUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.changelanguage.adapter.ChangeLanguageAdapter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.SystemUtil;
import com.tormelin.resources.LangResourceUpdater;
import com.tormelin.storage.StorageManager2;
import com.tormelin.widgets.DrawableFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class ChangeLanguageActivity extends BaseMvpActivity<ChangeLanguageContract.ChangeLanguagePresenter> implements ChangeLanguageContract.ChangeLanguageView {

    private ChangeLanguageAdapter adapter;
    private RecyclerView languageList;
    private TextView confirmButton;

    /**
     * Dims the confirm button to half alpha when the first selected language equals the stored
     * one, else sets full alpha. For example, stored 3 and selected 3 gives 0.5, while selected 5
     * gives 1.0. Nothing changes while the adapter or its selection is empty.
     */
    private void refreshConfirmButton() {
        // The stored id uses the same default as the other reads in this class, so all comparisons
        // agree when nothing has been saved yet.
        int langId = StorageManager2.getInstance().getInt(LocaleManager.languageIdKey, AppConstants.DEFAULT_PAGE_SIZE);
        if (adapter != null) {
            List<ProtocolData.LangInfo> items = adapter.getSelectItems();
            if (items != null && !items.isEmpty()) {
                ProtocolData.LangInfo langInfo = items.get(0);
                confirmButton.setAlpha(langInfo.langId == langId ? 0.5f : 1.0f);
            }
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ChangeLanguageActivity.class);
        activity.startActivity(intent);
    }

    private void initData() {
        getPresenter().loadLanguages();
    }

    private void initView() {
        confirmButton = find(R.id.sure);
        // Builds the confirm button's two-color right-to-left gradient background.
        GradientDrawable supportBackgroundDrawable = DrawableFactory.createGradientDrawable(
                this,
                new int[]{Color.parseColor("#f94692"), Color.parseColor("#ff84af")},
                GradientDrawable.Orientation.RIGHT_LEFT,
                0,
                0,
                AppUtil.dpToPxFrame(22.0f)
        );
        SystemUtil.setBackground(confirmButton, supportBackgroundDrawable);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View v) {
                // Only the first selected language is acted on.
                List<ProtocolData.LangInfo> items = adapter.getSelectItems();
                if (items != null && !items.isEmpty()) {
                    int langId = StorageManager2.getInstance().getInt(LocaleManager.languageIdKey, AppConstants.DEFAULT_PAGE_SIZE);
                    // Confirming the language already stored does nothing beyond click tracking.
                    if (langId != items.get(0).langId) {
                        if (!NetworkUtil.isNetworkAvailable()) {
                            ToastUtil.showToastRes(R.string.common_message_netConnectFail);
                            // Tracked here too because the early return skips the tracking call at
                            // the end of onClick.
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        // The event carries the chosen language name.
                        Analytics.trackEvent(AnalyticsEvent.create(40130100L, items.get(0).langName));

                        // The waiting indicator is hidden in onResourceChange, or in onResult when
                        // the update brought nothing.
                        showWaiting(0, 0L);
                        LangResourceUpdater.initLangResource(v.getContext(), new LangResourceUpdater.UpdateCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onResult(boolean hasContent, boolean success) {
                                if (hasContent || success) {
                                    // Either flag counts as success; the new id and the change
                                    // time are saved before the resource change is announced.
                                    StorageManager2.getInstance().putInt(LocaleManager.languageIdKey, items.get(0).langId);
                                    StorageManager2.getInstance().putLong("LAST_LANGUAGE_CHANGE_TIME", System.currentTimeMillis());
                                    ResourceChangeNotifier.notifyResourceChange();
                                } else {
                                    // On failure the stored language stays unchanged and the
                                    // waiting indicator is hidden here.
                                    hideWaiting();
                                    ToastUtil.showToastRes(R.string.download_fail);
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        }, items.get(0).langId);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        adapter = new ChangeLanguageAdapter(this);
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Rows carry their LangInfo under this tag; clicks on views without one are only
                // tracked.
                Object object = v.getTag(R.id.style_click_wrap_data);
                if (object instanceof ProtocolData.LangInfo) {
                    adapter.setSelectItem((ProtocolData.LangInfo) object);
                    // Redraws all rows to show the new selection.
                    adapter.notifyDataSetChanged();
                    refreshConfirmButton();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        languageList = find(R.id.language_list);
        languageList.setAdapter(adapter);
    }

    @Override
    public void showLanguages(ProtocolData.Response_1301 info) {
        int langId = StorageManager2.getInstance().getInt(LocaleManager.languageIdKey, AppConstants.DEFAULT_PAGE_SIZE);
        // Preselects the stored language before the data is set; if none matches, this call
        // selects no row.
        if (info.langInfoList != null) {
            for (ProtocolData.LangInfo langInfo : info.langInfoList) {
                if (langInfo.langId == langId) {
                    adapter.setSelectItem(langInfo);
                    break;
                }
            }
        }
        adapter.setDataArray(info.langInfoList);
        // Sets the confirm button's alpha for the preselected language.
        refreshConfirmButton();
    }

    @Override
    protected ChangeLanguageContract.ChangeLanguagePresenter createPresenter() {
        return new ChangeLanguagePresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language_layout);
        initView();
        initData();
    }

    @Override
    public void onResourceChange() {
        hideWaiting();
        ToastUtil.showToastRes(R.string.switch_successfully);
        ActivityUtil.reload(this);
    }
}
