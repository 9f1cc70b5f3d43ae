package com.soldelor.busdroid;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Test helper: moves the default time zone so that the local clock, which the app reads through
 * Calendar and SimpleDateFormat, shows the chosen weekday and time.
 */
public final class Clock {

    /**
     * Captured at class load, so reset brings back the zone from before any set.
     */
    private static final TimeZone ORIGINAL = TimeZone.getDefault();

    private Clock() {
    }

    public static void set(int dayOfWeek, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        wall.setTimeInMillis(now);
        wall.set(Calendar.HOUR_OF_DAY, hour);
        wall.set(Calendar.MINUTE, minute);
        wall.set(Calendar.SECOND, 0);
        // Calendar counts SUNDAY as 1, so asking for MONDAY on a Wednesday moves back 2 days.
        wall.add(Calendar.DAY_OF_MONTH, dayOfWeek - wall.get(Calendar.DAY_OF_WEEK));
        // The offset is the gap from now to that wall time; under a week it fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (wall.getTimeInMillis() - now), "Teste"));
    }

    public static void reset() {
        TimeZone.setDefault(ORIGINAL);
    }
}
