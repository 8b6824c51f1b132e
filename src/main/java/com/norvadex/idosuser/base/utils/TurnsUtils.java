/*
 * Each method trims the text and then parses it.
 */
package com.norvadex.idosuser.base.utils;

/**
 * Parsers that return the given default for null, empty or unparsable text.
 */
public class TurnsUtils {

    public static int getInt(String s, int defValue) {
        // Catching Exception covers both the NullPointerException from null.trim() and
        // NumberFormatException. So getInt(" 42 ", 0) gives 42, while getInt("4.2", 0) and
        // getInt(null, 0) give 0.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long getLong(String s, long defValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static double getDouble(String s, double defValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
