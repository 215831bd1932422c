/*
 * Popup window for picking one of three sort modes and toggling a folder site mode for the
 * bookshelf. It loads both modes from app settings when it is built and marks them on radio and
 * check views. On each click it updates the local mode and refreshes the marks. If a listener
 * exists and the values differ from the stored settings, it saves them and notifies the listener.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.frame.window.BaseWindow;
import com.tormelin.setting.AppSettings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ShelfSortWindow extends BaseWindow<ShelfSortWindow.SortViewHolder> implements View.OnClickListener {
    int folderSiteMode;
    private SortListener listener;
    IDrawablePullover drawablePuller;

    int sortMode;

    DataRequestManager loader = new DataRequestManager();
    public String title;

    /**
     * Receives the new sort mode and folder site mode after they have been saved to settings.
     */
    public static interface SortListener {
        void onSortChanged(int sortMode, int folderSiteMode);
    }

    /**
     * Finds the clickable panels and their indicator views; the panel ids are the ones onClick
     * switches on.
     */
    public class SortViewHolder implements BaseWindow.ViewHolderBinder {
        View rootView;
        View folderSiteView;
        View fnameView, libTimeView, readTimeView;
        View folderSiteCheck;
        View fnameRadio, libTimeRadio, readTimeRadio;

        @Override
        public void bind(View rootView) {
            this.rootView = rootView;

            folderSiteView = rootView.findViewById(R.id.panel_folder_site);

            fnameView = rootView.findViewById(R.id.panel_sort_fname);

            libTimeView = rootView.findViewById(R.id.panel_sort_lib_time);

            readTimeView = rootView.findViewById(R.id.panel_sort_read_time);

            folderSiteCheck = rootView.findViewById(R.id.chk_folder_site);
            fnameRadio = rootView.findViewById(R.id.rdo_fname);
            libTimeRadio = rootView.findViewById(R.id.rdo_lib_time);
            readTimeRadio = rootView.findViewById(R.id.rdo_read_time);
        }

    }

    private boolean folderSiteChecked = false;
    private SortViewHolder holder;

    public ShelfSortWindow(Context context, SortListener listener) {
        super(context);

        this.listener = listener;

        drawablePuller = DrawablePulloverHolder.getPullover();

        // Click listeners go on the four panels only; the radio and check views are indicators
        // that updateSelection marks.
        holder = getViewHolder();
        holder.folderSiteView.setOnClickListener(this);
        holder.fnameView.setOnClickListener(this);
        holder.libTimeView.setOnClickListener(this);
        holder.readTimeView.setOnClickListener(this);

        folderSiteMode = AppSettings.getInstance().getFolderSiteMode();
        sortMode = AppSettings.getInstance().getSortMode();

        updateSelection();
    }

    /**
     * Sort 0 marks the fname radio, 1 the lib time radio and 2 the read time radio. Folder site
     * mode 0 marks the check, and any other value clears it.
     */
    private void updateSelection() {
        holder.fnameRadio.setSelected(sortMode == 0);
        holder.libTimeRadio.setSelected(sortMode == 1);
        holder.readTimeRadio.setSelected(sortMode == 2);
        holder.folderSiteCheck.setSelected(folderSiteMode == 0);
    }

    @Override
    protected SortViewHolder createViewHolder() {
        return new SortViewHolder();
    }

    @Override
    protected View createContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.layout_shelf_sort, null);
    }

    @Override
    protected void onDismiss() {
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.panel_folder_site:
                Analytics.trackClick(20020204L);
                // Flips between 0 and 1; any other stored value also becomes 0.
                folderSiteMode = folderSiteMode == 0 ? 1 : 0;
                break;
            case R.id.panel_sort_fname:
                Analytics.trackClick(20020203L);
                sortMode = 0;
                break;
            case R.id.panel_sort_lib_time:
                Analytics.trackClick(20020202L);
                sortMode = 1;
                break;
            case R.id.panel_sort_read_time:
                Analytics.trackClick(20020201L);
                sortMode = 2;
                break;
            default:
                break;
        }
        // Indicators are refreshed before the listener check, so the window shows the pick even
        // when no listener is set.
        updateSelection();

        if (listener != null) {
            // nothing changed: skip saving and notifying
            if (sortMode == AppSettings.getInstance().getSortMode() && folderSiteMode == AppSettings.getInstance().getFolderSiteMode()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // Settings are written before the callback, so a listener that reads them sees the new
            // values.
            AppSettings.getInstance().setSortMode(sortMode);
            AppSettings.getInstance().setFolderSiteMode(folderSiteMode);

            listener.onSortChanged(sortMode, folderSiteMode);
        }
        // Tracking runs on every path out of the method, including the early return.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
