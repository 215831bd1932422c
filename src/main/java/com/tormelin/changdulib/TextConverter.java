package com.tormelin.changdulib;

import com.tormelin.mainutil.ReadLanguageConverter;

/** Converts display text to the reading language's characters. */
public class TextConverter {
    public static String convert(String text) { return ReadLanguageConverter.convertReadText(text); }
}
