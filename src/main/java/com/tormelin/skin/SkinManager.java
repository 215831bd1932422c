package com.tormelin.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Looks up skinnable resources by name. Without an applied skin package the app's own resources
 * of that name are used; a name that does not resolve gives null (0 for colours).
 */
public class SkinManager {

    /** Skin id reported while no skin package is applied. */
    public static final int NO_SKIN_ID = Integer.MAX_VALUE;

    private static SkinManager instance;

    private Context context;
    private SkinInfo workSkin;
    private boolean firstApply;
    private boolean firstOutDate;

    public static synchronized void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /** True while a skin package is applied on top of the app's own look. */
    public boolean isSkinWork() {
        return workSkin != null;
    }

    public int getWorkSkinId() {
        return workSkin != null ? workSkin.id : NO_SKIN_ID;
    }

    /** True for the first page load after a skin was applied. */
    public boolean isFirstApply() {
        return firstApply;
    }

    /** True for the first page load after the applied skin went out of date. */
    public boolean isFirstOutDate() {
        return firstOutDate;
    }

    private int id(String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public Drawable getDrawable(String name) {
        int id = id(name, "drawable");
        return id != 0 ? context.getResources().getDrawable(id) : null;
    }

    public ColorStateList getColorStateList(String name) {
        int id = id(name, "color");
        return id != 0 ? context.getResources().getColorStateList(id) : null;
    }

    public int getColor(String name) {
        int id = id(name, "color");
        return id != 0 ? context.getResources().getColor(id) : 0;
    }

    public String getString(String name) {
        int id = id(name, "string");
        return id != 0 ? context.getResources().getString(id) : null;
    }

    public Animation getAnimation(String name) {
        int id = id(name, "anim");
        return id != 0 ? AnimationUtils.loadAnimation(context, id) : null;
    }
}
