package com.galravex.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times in the pay order store's form, yyyy-MM-dd HH:mm:ss.
 */
public class TimeUtils {
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * True while {@code now} is less than one day after {@code time}; false once a day has passed
     * or when either time does not parse.
     */
    public static boolean judgmentDate(String time, String now) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date start = sdf.parse(time);
            Date end = sdf.parse(now);
            return end.getTime() - start.getTime() < ONE_DAY;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }
}
