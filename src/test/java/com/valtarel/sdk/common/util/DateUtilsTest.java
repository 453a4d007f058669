/*
 * Checks DateUtils' time windows: one that crosses midnight, one within a single day, and a
 * do-not-disturb window with no bounds.
 */
package com.valtarel.sdk.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /** A time on 31 January, the last day of a month. */
    private static Date jan31(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds that getInstance picked up, so the dates
        // differ only in hour and minute.
        calendar.clear();
        calendar.set(2024, Calendar.JANUARY, 31, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void aWindowOverMidnightHoldsTheNightOnly() {
        assertTrue(DateUtils.isInTimeRange(jan31(22, 0), jan31(7, 0), jan31(23, 30)));
        // 00:30 is dated the same day as the 22:00 start yet counts as inside, so the check
        // compares times of day, not full dates.
        assertTrue(DateUtils.isInTimeRange(jan31(22, 0), jan31(7, 0), jan31(0, 30)));
        assertFalse(DateUtils.isInTimeRange(jan31(22, 0), jan31(7, 0), jan31(12, 0)));
    }

    @Test
    public void aWindowWithinTheDayHoldsItsHoursOnly() {
        assertTrue(DateUtils.isInTimeRange(jan31(13, 0), jan31(15, 0), jan31(14, 0)));
        // The check is exclusive of times on either side: 16:00 after the 15:00 end and 12:00
        // before the 13:00 start are both outside.
        assertFalse(DateUtils.isInTimeRange(jan31(13, 0), jan31(15, 0), jan31(16, 0)));
        assertFalse(DateUtils.isInTimeRange(jan31(13, 0), jan31(15, 0), jan31(12, 0)));
    }

    @Test
    public void noWindowIsSetUntilTheServerSendsOne() {
        // Empty start and end mean no window, so 12:00 is outside it.
        assertFalse(DateUtils.isInDoNotDisturbTime("", "", "1200"));
    }
}
