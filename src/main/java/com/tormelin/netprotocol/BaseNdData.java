/*
 * Base for network response objects: holds the server result code and error message, shared status
 * codes, a paging holder, and static helpers that turn response strings into numbers, booleans and
 * '#'-separated fields and strip surrounding quotes. Each parse helper falls back to a default
 * instead of throwing. Subclasses fill their fields in parseData, which the byte[] constructor
 * calls.
 */
package com.tormelin.netprotocol;

import android.text.TextUtils;

import java.io.Serializable;

public abstract class BaseNdData implements Serializable
{
    protected static final long serialVersionUID = 1L;

    /**
     * 成功
     */
    public static final int RESULT_SUCCSSED = 10000;
    /**
     * 失败
     */
    public static final int RESULT_COMMONERROR = 10001;
    /**
     * 因服务器异常导致操作失败
     */
    public static final int RESULT_SERVEREXCEPTION = 10002;
    /**
     * 需要重新登录
     */
    public static final int ERROR_RELOGIN = 10003;
    /**
     * 余额不足
     */
    public static final int RESULT_NEED_CHARGE = 10011;

    /**
     * 积分不足
     */
    public static final int RESULT_JIFEN_NOT_ENOUGH = 10014;

    public static final int RESULT_SEVER_RESPONSE_ERROR = -99;


    public static final String SEPARATOR = "#";
    private static final String TAG = BaseNdData.class.getSimpleName();

    protected final byte ND_TYPE_INT = 0x00;
    protected final byte ND_TYPE_LONG = 0x01;
    protected final byte ND_TYPE_DOUBLE = 0x02;
    protected final byte ND_TYPE_FLOAT = 0x03;
    protected final byte ND_TYPE_STRING = 0x04;
    private static final String[] INTERPUNCTIONS = {"'", "\""};
    /**
     * 服务器端给出的状态码
     */
    public int resultState;
    public String errMsg;

    public static class Pagination implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public int recordNum;// 记录数
        public int pageSize;// 单页记录数
        public int pageIndex;// 第几页
        public int pageNum;// 总页数

        /**
         * Copies all four paging values; a null page leaves this one unchanged.
         */
        public void setPageInfo(Pagination page)
        {
            if (page != null)
            {
                this.recordNum = page.recordNum;
                this.pageSize = page.pageSize;
                this.pageIndex = page.pageIndex;
                this.pageNum = page.pageNum;
            }
        }

        @Override
        public String toString()
        {
            return "recordNum: " + recordNum + ", pageSize: " + pageSize
                    + ", pageIndex: " + pageIndex + ", pageNum: " + pageNum;
        }
    }

    /**
     * Being package-private and abstract, it can only be implemented by subclasses in this
     * package.
     */
    abstract void parseData(byte[] bytes);

    public BaseNdData()
    {

    }

    /**
     * parseData runs inside the superclass constructor, before subclass field initializers, so a
     * subclass field with an explicit initializer overwrites what parseData put there.
     */
    public BaseNdData(byte[] bytes)
    {
        parseData(bytes);
    }

    protected static boolean parseBoolean(String value)
    {
        boolean result = false;
        try
        {
            // "1" or any casing of "true" gives true; null makes toLowerCase throw, which is
            // caught, so the result is false.
            result = "1".equals(value) || "true".equals(value.toLowerCase());
        }
        catch (Exception e)
        {
            new StringBuilder().append("$$  [parseBoolean]: ").append(value);
        }
        return result;
    }

    protected static float parseFloat(String value)
    {
        return parseFloat(value, 0);
    }

    protected static float parseFloat(String value, float defaultValue)
    {
        float returnValue = defaultValue;
        try
        {
            // Null or malformed text makes parseFloat throw; it is caught and the default
            // returned, e.g. ("abc", 1.5f) gives 1.5.
            returnValue = Float.parseFloat(value);
        }
        catch (Exception e)
        {
            new StringBuilder().append("$$  [parseFloat]").append(value);
        }
        return returnValue;
    }

    protected static int parseInt(String value)
    {
        return parseInt(value, 0);
    }

    protected static int parseInt(String value, int defaultValue)
    {
        int result = defaultValue;
        try
        {
            // Any text Integer.parseInt rejects yields the default, e.g. "12#3", null or
            // "9999999999", which overflows int.
            result = Integer.parseInt(value);
        }
        catch (Exception e)
        {
            new StringBuilder().append("$$  ERROR: [parseInt]: ").append(value);
        }
        return result;
    }

    protected static long parseLong(String value)
    {
        return parseLong(value, 0L);
    }

    protected static long parseLong(String value, long defaultValue)
    {
        long returnValue = defaultValue;
        try
        {
            // Null, malformed or out-of-range text yields the default.
            returnValue = Long.parseLong(value);
        }
        catch (Exception e)
        {
            new StringBuilder().append("[parseLong]").append(e.getMessage());
        }
        return returnValue;
    }

    protected static String[] split(String data)
    {
        return split(data, SEPARATOR);
    }

    /**
     * Empty or null input returns null rather than an empty array, so callers must check; the
     * separator is a regular expression and trailing empty fields are dropped, e.g. "a#b##" gives
     * ["a", "b"].
     */
    protected static String[] split(String data, String separator)
    {
        if (!TextUtils.isEmpty(data))
        {
            return data.split(separator);
        }
        return null;
    }

    /**
     * An empty sign strips the apostrophe and then the double quote in turn, one layer each, e.g.
     * "'ab'" gives ab; trimming happens only afterwards, so " 'ab' " keeps its quotes.
     */
    protected static String withoutForeAftInterpunction(String data, String specialSigh)
    {
        String result = null;
        if (TextUtils.isEmpty(specialSigh))
        {
            result = data;
            for (String s : INTERPUNCTIONS)
            {
                result = withoutForeAftSingleSign(result, s);
            }
        }
        else
        {
            result = withoutForeAftSingleSign(data, specialSigh);
        }

        result = !TextUtils.isEmpty(result) ? result.trim() : result;

        return result;
    }

    /**
     * 去掉首尾的指定符号
     */
    private static String withoutForeAftSingleSign(String data, String sigh)
    {
        String result = data;
        if (!TextUtils.isEmpty(result))
        {
            // A lone sign character, length 1, is kept as it is.
            if (result.length() > 1 && result.startsWith(sigh) && result.endsWith(sigh))
            {
                final String replace = result.substring(1, result.length() - 1);
                // The inner text is accepted when the sign is absent or sits at its start, e.g.
                // "''a'" becomes "'a", while "'a'b'" stays unchanged because its inner "a'b" has
                // the sign at index 1.
                boolean contained = replace.indexOf(sigh) <= 0;
                if (contained)
                {
                    result = replace;
                }
            }
        }
        return result;
    }
}
