package com.tormelin.util.skin;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the current skin to single views. Nothing is changed while no skin is active unless
 * {@code force} is set; a skin resource that does not resolve leaves the view as it is.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();
    private static final Map<Class<?>, String> STYLE_BACKGROUNDS = new HashMap<>();

    static {
        STYLE_BACKGROUNDS.put(SkinAware.class, "control_bar_bg");
        STYLE_BACKGROUNDS.put(MenuBarSkin.class, "menu_bar_bg");
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    private static com.tormelin.skin.SkinManager skin() {
        return com.tormelin.skin.SkinManager.getInstance();
    }

    private static boolean active(Object target, boolean force) {
        return target != null && (force || skin().isSkinWork());
    }

    private static void background(View view, String name) {
        Drawable d = skin().getDrawable(name);
        if (d != null) {
            view.setBackgroundDrawable(d);
        }
    }

    private static void textColor(View view, String name) {
        if (view instanceof TextView && skin().getColorStateList(name) != null) {
            ((TextView) view).setTextColor(skin().getColorStateList(name));
        }
    }

    /** Applies the background of a skin style class to the view. */
    public void apply(Class<?> style, View view, boolean force) {
        if (active(view, force) && STYLE_BACKGROUNDS.containsKey(style)) {
            background(view, STYLE_BACKGROUNDS.get(style));
        }
    }

    public void applyStyleSkin(Class<?> style, View view, boolean force) {
        apply(style, view, force);
    }

    /** The list background of a skinned page. */
    public void applySkin(View view) {
        if (active(view, false)) {
            background(view, "list_background");
        }
    }

    public void applyImageButtonSkin(View view, boolean force) {
        if (active(view, force)) {
            background(view, "btn_topbar_back_selector");
        }
    }

    public void applyTitleSkin(View view, boolean force) {
        if (active(view, force)) {
            textColor(view, "uniform_top_bar_title_color");
        }
    }

    public void applyButtonSkin(View view, boolean force) {
        if (active(view, force)) {
            background(view, "btn_topbar_edge_selector");
            textColor(view, "btn_topbar_text_selector");
        }
    }

    /** Tints an icon with the skin's title colour. */
    public void applyDrawableSkin(Drawable drawable, boolean force) {
        if (active(drawable, force)) {
            int color = skin().getColor("uniform_top_bar_title_color");
            if (color != 0) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
