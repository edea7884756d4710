/*
 * Checks that DigitalUtil.getDouble rounds to two places, 2.456 to 2.46, under a locale that
 * writes decimals with a comma.
 */
package com.driver.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class DigitalUtilTest {

    @Test
    public void twoDecimalsUnderALocaleWithADecimalComma() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(2.46, DigitalUtil.getDouble(2.456), 0);
        } finally {
            // Restores the default so later tests in this JVM see their usual locale.
            Locale.setDefault(before);
        }
    }
}
