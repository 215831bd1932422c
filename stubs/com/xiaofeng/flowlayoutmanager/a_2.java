package com.xiaofeng.flowlayoutmanager;

/**
 * Stand-in for the flow layout manager's row alignment (not served by any registry; obfuscated
 * name as called).
 */
public enum a_2 {
    LEFT, CENTER
}
