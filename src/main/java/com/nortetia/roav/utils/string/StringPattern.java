package com.nortetia.roav.utils.string;

import java.util.regex.Pattern;

public class StringPattern {

    /**
     * local@domain.tld: a local part of letters, digits and ._%+-, a domain of dot-separated labels
     * and a top-level part of at least two letters. Surrounding spaces are not accepted.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
