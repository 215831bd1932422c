package com.tormelin.setting.color;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the saved colour schemes (serialized {@link ColorScheme}s in the app's "schemes" folder,
 * in file name order) and hands them to the manager's handler as message 1.
 */
class SchemeLoadThread extends Thread {

    static final int MSG_LOADED = 1;

    private final ColorSchemeManager manager;

    SchemeLoadThread(ColorSchemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        List<ColorScheme> schemes = new ArrayList<>();
        File[] files = new File(manager.getFilesDir(), "schemes").listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    Object o = in.readObject();
                    if (o instanceof ColorScheme) {
                        schemes.add((ColorScheme) o);
                    }
                } catch (IOException | ClassNotFoundException e) {
                    // A damaged file is left out.
                }
            }
        }
        manager.handler.obtainMessage(MSG_LOADED, schemes.toArray(new ColorScheme[0])).sendToTarget();
    }
}
