package com.norvadex.idosuser.base.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic without binary floating point errors, e.g. 0.1 + 0.2 gives 0.3.
 */
public class ArithmeticUtils {

    private static final int DIV_SCALE = 10;

    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double div(double v1, double v2) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Pads a box number to two digits: "5" gives "05", "12" stays "12".
     */
    public static String getIntegerNumber(String s) {
        return s != null && s.length() == 1 ? "0" + s : s;
    }

    /**
     * Compares two numbers given as text, so "5" equals "05". Text that is not a number is
     * compared as it is.
     */
    public static boolean isEqual(String a, String b) {
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
        } catch (Exception e) {
            return a == null ? b == null : a.equals(b);
        }
    }
}
