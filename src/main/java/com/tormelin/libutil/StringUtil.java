package com.tormelin.libutil;

/** Text helpers for html display. */
public class StringUtil {
    /** Turns the line breaks of plain text into html breaks; null gives "". */
    public static String toHtmlLineBreaks(String text) {
        return text == null ? "" : text.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }
}
