/*
 * Holds the zone level threshold and limit; a level below 1 is locked unless
 * AppUtil.isPurchaseNoHint() returns true.
 */
package com.tormelin.zone;

import com.tormelin.mainutil.tutil.AppUtil;

public class ZoneConstants
{
	public static final int MIN_LEVEL = 1;

	public static final int LIMIT = 5;

	public static boolean isLocked(int zoneLevel)
	{
		return zoneLevel < MIN_LEVEL && !AppUtil.isPurchaseNoHint();
	}

	public static int getLimit()
	{
		return LIMIT;
	}
}
