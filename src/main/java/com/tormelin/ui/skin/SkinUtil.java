package com.tormelin.ui.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.tormelin.skin.SkinManager;

public class SkinUtil {

    /** The skin colour of that name, 0 if there is none. */
    public static int getColor(String name) {
        return SkinManager.getInstance().getColor(name);
    }

    /** Sets the skin drawable of that name as background, or else the skin colour of that name. */
    public static void applyBackground(View view, String name) {
        if (view == null) {
            return;
        }
        Drawable d = SkinManager.getInstance().getDrawable(name);
        if (d != null) {
            view.setBackgroundDrawable(d);
        } else {
            view.setBackgroundColor(getColor(name));
        }
    }
}
