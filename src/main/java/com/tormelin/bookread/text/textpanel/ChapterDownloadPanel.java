package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.loder.DownloadOptions;

import java.util.ArrayList;

/**
 * The chapter download panel of a book: the download choices (all free chapters; for paid books
 * the next 20 and all the rest) tagged with their DownloadOptions.Option, then the server's chapter
 * bundles tagged with their MulityWMLInfo. Clicks go to the caller's listeners; closing calls
 * {@link #onDismiss()}.
 */
public class ChapterDownloadPanel {
    private final Dialog dialog;

    public ChapterDownloadPanel(Activity activity, String bookId, View.OnClickListener wmlListener,
            View.OnClickListener optionListener, int chapterIndex, boolean free, String bookName,
            ArrayList<ProtocolData.MulityWMLInfo> wmlInfos, String source) {
        dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(bookName);
        root.addView(title);
        int[] texts = free ? new int[]{R.string.download_all_free}
                : new int[]{R.string.download_all_free, R.string.download_next_20, R.string.download_rest};
        for (int type = 0; type < texts.length; type++) {
            String text = activity.getString(texts[type]);
            addRow(root, text, new DownloadOptions.Option(type, text), optionListener);
        }
        if (wmlInfos != null) {
            for (ProtocolData.MulityWMLInfo info : wmlInfos) {
                addRow(root, activity.getString(R.string.download_bundle, info.name, info.coin), info, wmlListener);
            }
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(root);
        dialog.setContentView(scroll);
        dialog.setOnDismissListener(d -> onDismiss());
    }

    private void addRow(LinearLayout root, String text, Object tag, final View.OnClickListener listener) {
        Button row = new Button(root.getContext());
        row.setText(text);
        row.setTag(tag);
        row.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        root.addView(row);
    }

    public void show() {
        dialog.show();
    }

    /** Called once the panel is closed. */
    public void onDismiss() {
    }
}
