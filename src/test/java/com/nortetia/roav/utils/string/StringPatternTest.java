package com.nortetia.roav.utils.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringPatternTest {

    /** The account screens accept only a complete address. */
    @Test
    public void emailRule() {
        // Plus signs, dots, underscores and subdomains are accepted.
        assertTrue(StringPattern.isEmail("jane.doe+car@mail.example.com"));
        assertTrue(StringPattern.isEmail("a_b@x.io"));
        assertFalse(StringPattern.isEmail(null));
        assertFalse(StringPattern.isEmail(""));
        assertFalse(StringPattern.isEmail("jane@"));
        assertFalse(StringPattern.isEmail("jane@example"));
        assertFalse(StringPattern.isEmail("jane@@example.com"));
        // Leading blanks are refused, not trimmed.
        assertFalse(StringPattern.isEmail(" jane@example.com"));
        assertFalse(StringPattern.isEmail("jane@example..com"));
    }

    /** Firmware version parts that are not numbers fall back to the caller's value. */
    @Test
    public void parseIntFallsBack() {
        assertEquals(12, StringUtils.parseInt("12", -1));
        // Only a whole-number string parses. A numeric prefix such as "1a" gives the fallback, and
        // so does null.
        assertEquals(-1, StringUtils.parseInt("1a", -1));
        assertEquals(-1, StringUtils.parseInt(null, -1));
    }
}
