package dev.b3nedikt.restring;

/**
 * Stand-in for restring's plural quantity (not served by any registry; obfuscated name as
 * called): the key of one form in a plural string's map of forms.
 */
public enum e_2 {
    ZERO, ONE, TWO, FEW, MANY, OTHER
}
