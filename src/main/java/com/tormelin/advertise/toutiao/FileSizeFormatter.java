/*
 * Formats a byte count as a short size string in 1024-based units from B to TB, using the largest
 * unit the size reaches and at most two decimals.
 */
package com.tormelin.advertise.toutiao;

import java.text.DecimalFormat;

public class FileSizeFormatter {
    private static final long KB = 1024;
    private static final long MB = KB * KB;
    private static final long GB = KB * MB;
    private static final long TB = KB * GB;

    public static String format(long size) {
        long[] units = {TB, GB, MB, KB, 1};
        String[] labels = {"TB", "GB", "MB", "KB", "B"};

        if (size < 1) {
            return "0 " + labels[4];
        }

        // Units are tried from largest to smallest, so the first match is the largest unit; for
        // example 1536 first reaches KB, giving 1536 / 1024 = 1.5 and "1.5 KB".
        for (int i = 0; i < units.length; i++) {
            if (size >= units[i]) {
                return formatUnit(size, units[i], labels[i]);
            }
        }

        return null; // 不会发生，因为1是最小单位
    }

    private static String formatUnit(long size, long unit, String label) {
        double value = size;
        if (unit > 1) { // 对于B，不需要除以单位
            value = (double) size / unit;
        }
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(value) + " " + label;
    }
}
