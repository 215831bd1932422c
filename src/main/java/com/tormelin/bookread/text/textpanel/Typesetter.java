package com.tormelin.bookread.text.textpanel;

public interface Typesetter {
}
