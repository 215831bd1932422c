/*
 * Holds two public int constants, 1 and 2, for mode selection.
 */
package com.tormelin.home;

public class DialogModes {
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
}
