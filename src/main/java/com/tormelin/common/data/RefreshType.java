/*
 * Refresh modes; NdDataParser.getTimestamp gives ACT and QT cache limits, DOM 0.
 */
package com.tormelin.common.data;

public enum RefreshType {
	QT,ACT,DOM
}
