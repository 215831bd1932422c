package com.tormelin.util.skin;

/** Skin style of a reader menu bar (see SkinManager#applyStyleSkin). */
public final class MenuBarSkin {
}
