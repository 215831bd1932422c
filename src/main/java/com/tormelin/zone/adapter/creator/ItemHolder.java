package com.tormelin.zone.adapter.creator;

/**
 * 列表项视图持有者
 */
public interface ItemHolder {
}
