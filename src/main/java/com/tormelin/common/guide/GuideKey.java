package com.tormelin.common.guide;

/**
 * Keys of guides shown by the store pages.
 */
public enum GuideKey {
    reward_comment, search_filter_result
}
