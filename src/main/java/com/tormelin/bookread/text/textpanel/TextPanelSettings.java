package com.tormelin.bookread.text.textpanel;

public class TextPanelSettings {
}
