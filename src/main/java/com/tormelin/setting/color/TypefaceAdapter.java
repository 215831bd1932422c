package com.tormelin.setting.color;
// SKELETON

public class TypefaceAdapter extends android.widget.BaseAdapter {
}
