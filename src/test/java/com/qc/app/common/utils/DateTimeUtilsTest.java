package com.qc.app.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateTimeUtilsTest {

    /** A postponed update prompt comes back only from the fourth day on, across month ends. */
    @Test
    public void fourDaysMustHavePassed() {
        // 2024 is a leap year, so 27 Feb to 1 Mar is 3 days, which is too early. 2 Mar makes 4.
        assertFalse(DateTimeUtils.getDaysBetween("2024-02-27", "2024-03-01"));
        assertTrue(DateTimeUtils.getDaysBetween("2024-02-27", "2024-03-02"));
        // A start after the end, or an unparseable date, answers false.
        assertFalse(DateTimeUtils.getDaysBetween("2024-03-05", "2024-03-01"));
        assertFalse(DateTimeUtils.getDaysBetween("not a date", "2024-03-01"));
    }
}
