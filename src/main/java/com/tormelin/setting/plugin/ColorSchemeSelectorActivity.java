package com.tormelin.setting.plugin;
// SKELETON

public class ColorSchemeSelectorActivity extends android.app.Activity {
}
