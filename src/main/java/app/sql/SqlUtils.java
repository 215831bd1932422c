/*
 * Prepares text for a single-quoted SQL literal by doubling each quote, so it's becomes it''s;
 * null becomes empty.
 */
package app.sql;

public class SqlUtils {
    public static String escapeQuotes(String sourceStr) {
        if (sourceStr == null)
            return "";

        if (sourceStr.indexOf("'") >= 0) {
            sourceStr = sourceStr.replaceAll("'", "''"); // 只要发现“'”就替换
        }

        return sourceStr;
    }
}
