package com.tormelin.chat;

import java.util.regex.Pattern;

/**
 * Patterns of chat and comment text.
 */
public class ChatPatterns {
    /** A web link: http(s)://... or www.... */
    public static final Pattern URL_PATTERN = Pattern.compile(
            "(?i)(?:https?://|www\\.)[a-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
}
