/*
 * Static helpers that round numbers and turn them into text.
 */
package com.driver.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DigitalUtil {

    public static String formatDouble(double size) {
        String temp = String.valueOf(size);
        // Drops a trailing ".0" only from non-negative values, e.g. 3.0 gives "3", while 3.5 and
        // -2.0 stay unchanged.
        if (size >= 0 && temp.endsWith(".0")) {
            temp = temp.substring(0, temp.indexOf("."));
        }
        return temp;
    }


    public static double byte2Mb(long b) {
        // The long arithmetic truncates before Math.round, e.g. 1572864 bytes gives
        // 15728640/1024/1024 = 15, so 1.5.
        return Math.round(b * 10 / 1024 / 1024) / 10.0;
    }

    public static double left2Count(double d){
        BigDecimal big = new BigDecimal(d);
        return big.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static Double getDouble(double num){
        // Locale.US keeps the separator a dot so Double.valueOf can parse it, and "#.##" keeps at
        // most two decimals with no trailing zeros.
        DecimalFormat decimalFormat=new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String result=decimalFormat.format(num);
        return Double.valueOf(result);
    }
}
