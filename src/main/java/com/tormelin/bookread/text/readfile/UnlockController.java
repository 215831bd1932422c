/*
 * Adds a hidden vertical list of batch unlock offers to the pay panel. bindData fills the adapter
 * and shows the list; a row tap reads the offer stored on the view under style_click_wrap_data and
 * passes it to onUnlockChapter. applyTheme forwards night mode to the adapter.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.AppSettings;

import java.util.List;

/** The batch unlock choices of the pay panel: one row per offer, a tap unlocks with it. */
public class UnlockController {

    public interface UnlockListener {
        void onCheckChanged(View v, boolean isSelect);

        void onUnlockChapter(ProtocolData.MulityWMLInfo info);

        void onPayFinished();
    }

    private final RecyclerView listView;
    private final MulityWMLInfoListAdapter adapter;

    public UnlockController(LinearLayout panel, final UnlockListener listener) {
        listView = new RecyclerView(panel.getContext());
        listView.setLayoutManager(new LinearLayoutManager(panel.getContext()));
        adapter = new MulityWMLInfoListAdapter(panel.getContext());
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object info = v.getTag(R.id.style_click_wrap_data);
                // Rows whose tag is missing or not a MulityWMLInfo are ignored.
                if (info instanceof ProtocolData.MulityWMLInfo) {
                    listener.onUnlockChapter((ProtocolData.MulityWMLInfo) info);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);
        panel.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void applyTheme() {
        adapter.setNightMode(AppSettings.getInstance().isNightMode());
    }

    /** Shows the offers when the unlock buttons are to be shown and there are any. */
    public void bindData(boolean visible, boolean showCheckPanel, List<ProtocolData.MulityWMLInfo> offers) {
        // Shown only when visible is true and offers has at least one entry; showCheckPanel plays
        // no part here. For example, visible true with an empty list still hides it.
        boolean show = visible && offers != null && !offers.isEmpty();
        listView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The adapter is refilled only when shown, so a hidden list keeps its previous offers.
        if (show) {
            adapter.setDataArray(offers);
        }
    }
}
