/*
 * Formats a millisecond timestamp, or the current time, as a short date-and-time string in the
 * default locale and time zone.
 */
package com.garlenix.android.tmt.utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Single Class containing commonly used Methods.
 */
public class Utils
{
    public static String getTime()
    {
        long now = System.currentTimeMillis();
        return formatTime(now);
    }

    /**
     * time is in milliseconds since the epoch, as returned by System.currentTimeMillis.
     */
    public static String formatTime(final long time)
    {
        final Date datetime = new Date(time);
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(datetime);
    }
}
