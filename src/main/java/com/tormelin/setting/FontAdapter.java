/*
 * Lists fonts in a grid and handles a tap according to the font's price code. Fonts on the device
 * are saved as the font in use through the activity. Free or bought server fonts are queued with
 * the download service bound in the constructor, and unbought ones only show a toast. The service
 * reference arrives later, in onConnected, and release() drops it and unbinds. When a download
 * completes, the task is handed back to the activity.
 */
package com.tormelin.setting;

import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ServiceConnector;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadService;
import com.tormelin.download.DownloadServiceCallback;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

import app.storage.StorageUtils;

/**
 * The font grid. Prices: -3 the system font, -2 a font sent over WiFi, -1 a font on the device,
 * -5 a font just downloaded, 0 and up a server font (downloadable when free or bought). Tapping a
 * font on the device uses it; tapping a downloadable one queues its download (task type 12, key
 * path_font + "_" + name, which is what the page's progress reports match). Each cell's view id
 * is its item id.
 */
public class FontAdapter extends BaseAdapter {
    /**
     * Marks font downloads among the download service's tasks.
     */
    private static final int FONT_TASK_TYPE = 12;
    /**
     * Cell ids are this base plus the position; position 3 gives 0x00100003.
     */
    private static final int CELL_ID_BASE = 0x00100000;

    private final TypefaceActivity activity;
    private ArrayList<ProtocolData.FontInfo> fonts;
    private final ServiceConnector connector;
    /**
     * Null until the binding callback runs, and null again after release(); download() checks it.
     */
    private DownloadService downloadService;

    public FontAdapter(TypefaceActivity activity, ArrayList<ProtocolData.FontInfo> fonts) {
        this.activity = activity;
        this.fonts = fonts;
        // Binding starts here, but downloadService is only set once onConnected is called.
        connector = new ServiceConnector(activity, DownloadManagerService.class);
        connector.bind(new DownloadServiceCallback() {
            @Override
            public void onConnected() {
                super.onConnected();
                downloadService = getService();
            }
        });
    }

    public ArrayList<ProtocolData.FontInfo> getFonts() {
        return fonts;
    }

    /**
     * The grid is not notified here; it keeps the old cells until notifyDataSetChanged is called.
     */
    public void setFonts(ArrayList<ProtocolData.FontInfo> fonts) {
        this.fonts = fonts;
    }

    public void release() {
        downloadService = null;
        connector.unbind();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return fonts == null ? 0 : fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return CELL_ID_BASE + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the list offers one, so every field below must be set again
        // for each position.
        View cell = convertView != null ? convertView : View.inflate(activity, R.layout.app_font_item, null);
        final ProtocolData.FontInfo font = fonts.get(position);
        cell.setId((int) getItemId(position));
        ((TextView) cell.findViewById(R.id.title)).setText(font.fontName);
        // Any negative price counts as a font already on the device, so the download marker is
        // hidden.
        boolean onDevice = font.price < 0;
        cell.findViewById(R.id.font_need_load).setVisibility(onDevice ? View.GONE : View.VISIBLE);
        // A cell is marked selected only when its name equals the font name stored in AppSettings;
        // a null name is never selected.
        cell.setSelected(font.fontName != null && font.fontName.equals(AppSettings.getInstance().getFontName()));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(font);
            }
        });
        return cell;
    }

    /**
     * The -3 case saves an empty name. Only -2 passes true as the second argument. A negative
     * price outside -1, -2, -3 and -5 matches no case and just refreshes the grid.
     */
    private void choose(ProtocolData.FontInfo font) {
        if (font.price == -3) {
            activity.saveFontStyle("", false);
        } else if (font.price == -2 || font.price == -1 || font.price == -5) {
            activity.saveFontStyle(font.fontName, font.price == -2);
        } else if (font.price >= 0 && (font.hasBuy || font.price == 0)) {
            download(font);
            // Returns without refreshing, because queuing or refusing a font does not change the
            // font in use.
            return;
        } else if (font.price >= 0) {
            ToastUtil.show(activity.getString(R.string.app_font_buy_needed));
            return;
        }
        notifyDataSetChanged();
    }

    private void download(ProtocolData.FontInfo font) {
        // A tap before the service connects, or after release(), does nothing.
        if (downloadService == null) {
            return;
        }
        // The id is the path_font string, "_" and the name; for the name Kai that is
        // "<path_font>_Kai".
        String key = activity.getString(R.string.path_font) + "_" + font.fontName;
        DownloadData task = new DownloadData() {
            @Override
            public void onComplete() {
                super.onComplete();
                // the page registers the saved file as a font on the device
                activity.checkDownloadedFont(this);
            }
        };
        task.setType(FONT_TASK_TYPE);
        task.setId(key);
        task.setName(font.fontName);
        task.setUrl(font.downloadUrl);
        // The file is "/fonts/" + name + ".ttf", resolved to a full path by StorageUtils.
        task.setFilePath(StorageUtils.resolveFullPath("/fonts/" + font.fontName + ".ttf"));
        try {
            downloadService.addTask(task);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
