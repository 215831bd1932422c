package com.tormelin.setting.color;

import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.ArrayList;

/** The server's font list (protocol 20008) as {@link TypefaceEntity}s, read from the response cache. */
public class TypefaceCache {

    private static final int ACT_FONT_LIST = 20008;
    private static final ArrayList<TypefaceEntity> ENTITIES = new ArrayList<>();
    private static boolean loaded;

    private static String listUrl() {
        return new NetWriter().url(ACT_FONT_LIST);
    }

    /** Reads the cached font list again, and the installed fonts. */
    public static void refresh() {
        FontFaceHelper.reload();
        ProtocolData.GetFontInfoResponse response = new DataRequestManager().loadFromCache(RefreshType.ACT,
                ACT_FONT_LIST, listUrl(), ProtocolData.GetFontInfoResponse.class);
        put(response);
    }

    static synchronized void put(ProtocolData.GetFontInfoResponse response) {
        ENTITIES.clear();
        if (response != null && response.fonts != null) {
            for (ProtocolData.FontInfo info : response.fonts) {
                ENTITIES.add(new TypefaceEntity(info));
            }
        }
        loaded = true;
    }

    /** At most {@code count} fonts of the list; {@code reload} reads the cache first. */
    public static ArrayList<TypefaceEntity> getEntities(int count, boolean reload) {
        if (reload || !isLoaded()) {
            refresh();
        }
        synchronized (TypefaceCache.class) {
            return new ArrayList<>(ENTITIES.subList(0, Math.min(count, ENTITIES.size())));
        }
    }

    private static synchronized boolean isLoaded() {
        return loaded;
    }

    public static synchronized void clear() {
        ENTITIES.clear();
        loaded = false;
    }

    public static synchronized boolean contains(String name) {
        for (TypefaceEntity entity : ENTITIES) {
            if (entity.getName() != null && entity.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server for the font list; {@code url} null uses the list address. The server sends
     * the whole list, of which the callback shows {@code pageSize} fonts.
     */
    public static void requestList(String url, int pageSize, TypefaceListCallback callback) {
        new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, ACT_FONT_LIST, url != null ? url : listUrl(),
                ProtocolData.GetFontInfoResponse.class, null, null, callback, true);
    }
}
