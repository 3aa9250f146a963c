package com.nortetia.roav.utils.string;

public class StringUtils {

    /**
     * The decimal value of text, or defaultValue when text is null or not a whole number.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
