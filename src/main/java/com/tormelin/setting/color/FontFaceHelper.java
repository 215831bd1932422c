package com.tormelin.setting.color;

import android.graphics.Typeface;

import com.tormelin.netprotocol.ProtocolData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.storage.StorageUtils;

/**
 * The fonts installed in the app's font folder, by name: a font named "Kai" is the file Kai.ttf
 * (or .otf) there. Typefaces are loaded once and kept; unknown names give the default typeface.
 */
public class FontFaceHelper {

    private static final String FONT_DIR = "/fonts/";
    private static final String[] EXTENSIONS = {".ttf", ".TTF", ".otf", ".OTF"};

    private static final Map<String, File> FONT_FILES = new LinkedHashMap<>();
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private static File fontDir() {
        return new File(StorageUtils.getStorageRoot() + FONT_DIR);
    }

    /** Reads the font folder. */
    public static synchronized void init() {
        FONT_FILES.clear();
        File[] files = fontDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            for (String ext : EXTENSIONS) {
                if (file.isFile() && file.getName().endsWith(ext)) {
                    String name = file.getName().substring(0, file.getName().length() - ext.length());
                    FONT_FILES.put(name, file);
                }
            }
        }
    }

    /** Reads the font folder again and drops the loaded typefaces. */
    public static synchronized void reload() {
        TYPEFACES.clear();
        init();
    }

    /** Registers a font just saved in the font folder; false if no readable font has that name. */
    public static synchronized boolean addFont(String name) {
        if (name == null) {
            return false;
        }
        for (String ext : EXTENSIONS) {
            File file = new File(fontDir(), name + ext);
            if (file.isFile()) {
                try {
                    TYPEFACES.put(name, Typeface.createFromFile(file));
                    FONT_FILES.put(name, file);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /** The typeface of an installed font, or the default typeface. */
    public static synchronized Typeface getTypeface(String name) {
        if (name == null || !FONT_FILES.containsKey(name)) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = TYPEFACES.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(FONT_FILES.get(name));
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
            TYPEFACES.put(name, typeface);
        }
        return typeface;
    }

    /** The installed fonts as bought font entries. */
    public static synchronized ArrayList<ProtocolData.FontInfo> getLocalFonts() {
        ArrayList<ProtocolData.FontInfo> fonts = new ArrayList<>();
        for (String name : FONT_FILES.keySet()) {
            ProtocolData.FontInfo info = new ProtocolData().new FontInfo();
            info.fontName = name;
            info.hasBuy = true;
            info.downloadUrl = "";
            fonts.add(info);
        }
        return fonts;
    }
}
