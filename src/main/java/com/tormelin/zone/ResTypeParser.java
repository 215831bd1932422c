/*
 * Classifies a rule string by its restype parameter. The string is split on '&', and the first
 * segment starting with "restype=" (case-insensitive) gives the type. Known ids are checked by a
 * linear scan of a fixed list.
 */
package com.tormelin.zone;

import com.tormelin.changdulib.util.LogUtil;

public class ResTypeParser
{

    public static final int TYPE_NONE = 0;

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_EIGHT = 8;
    public static final int TYPE_ELEVEN = 11;
    public static final int TYPE_RESTRICTED = 5;

    public static final int TYPE_INVALID = -1;

    public static int ID_FIRST = 147147;
    public static int ID_SECOND = 147148;
    public static final int ID_THIRD = 147149;
    public static final int ID_FOURTH = 250250;
    public static final int ID_FIFTH = 250251;
    public static final int ID_SIXTH = 250252;
    /**
     * Holds literal values, so reassigning ID_FIRST or ID_SECOND does not change what isKnownId
     * accepts.
     */
    public static int[] KNOWN_IDS = { 4399, 147147, 147149, 147148, 250250, 250251,
                                      250252 };

    /**
     * 判断一个规则id的类型
     */
    public static int resTypeOf(String ruleId)
    {
        // Null or empty input is rejected before any parsing.
        if (ruleId == null || ruleId.equals(""))
        {
            return TYPE_INVALID;
        }

        // 分析出restype
        int targetType = parseResType(ruleId);
        return targetType;
    }

    private static int parseResType(String refurl)
    {

        // 分析url
        LogUtil.verbose("split" + refurl);

        String[] split = refurl.split("&");
        int splitlen = split.length;
        for (int i = 0; i < splitlen; i++)
        {
            // Only the segment is lower-cased for the prefix test, and the prefix length is cut
            // off literally, so "ResType=2" yields "2" and returns 2.
            if (split[i].toLowerCase().startsWith("restype="))
            {
                String typestr = split[i].substring("restype=".length());
                // Used when the value is not an integer and neither fallback below matches;
                // "restype=abc" returns 5.
                int type = TYPE_RESTRICTED;
                try
                {
                    type = Integer.valueOf(typestr);
                }
                catch (Exception e)
                {
                    // These searches cover the whole string, not just this segment: "restype=5x"
                    // returns 5, and "restype=80x" returns 8.
                    if (refurl.toLowerCase().indexOf("restype=" + TYPE_RESTRICTED) != -1)
                        return TYPE_RESTRICTED;

                    if (refurl.toLowerCase().indexOf("restype=" + TYPE_EIGHT) != -1)
                        return TYPE_EIGHT;

                    LogUtil.trace();
                }
                return type;
            }
        }

        // A string with no restype segment, such as "a=1&b=2", gives TYPE_INVALID.
        return TYPE_INVALID;
    }

    public static boolean isKnownId(int id)
    {
        boolean ret = false;
        for (int i = 0; i < KNOWN_IDS.length; i++)
        {
            if (KNOWN_IDS[i] == id)
            {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
