package com.tormelin.util.skin;

/** Skin style of a reader control bar (see SkinManager#apply). */
public final class SkinAware {
}
