package com.tormelin.chat.smiley;

/**
 * The built-in smileys: drawable names, in the order of the smiley_normal_tip texts.
 */
public class SmileyIcons {
    public static final String[] NAMES = {"smiley_01"};
}
