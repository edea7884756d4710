package com.driver.util;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]*$");
    private static final Pattern ID_18 = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final Pattern ID_15 = Pattern.compile("^\\d{15}$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True when the text holds Chinese characters only; an empty insertion passes. */
    public static boolean checkNameChese(String s) {
        return s != null && CHINESE.matcher(s).matches();
    }

    /** A PRC resident ID number: 15 digits, or 17 digits and the ISO 7064 check character. */
    public static boolean validateIDcard(String id) {
        if (id == null) return false;
        if (ID_15.matcher(id).matches()) return true;
        if (!ID_18.matcher(id).matches()) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        return Character.toUpperCase(id.charAt(17)) == ID_CHECKS.charAt(sum % 11);
    }
}
