package com.tormelin.util.skin;

/** A screen that redraws its skinnable views when the skin changes. */
public interface SkinChangeListener {

    void onSkinChanged(boolean dataChanged);
}
