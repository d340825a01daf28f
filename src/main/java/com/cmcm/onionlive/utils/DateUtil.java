/*
 * Tells whether two epoch-millisecond times fall on the same calendar date in the default time
 * zone; 23:59 and 00:01 the next day give false.
 */
package com.cmcm.onionlive.utils;

import java.util.Calendar;

public class DateUtil {
    public static boolean isSameDay(long timeA, long timeB) {
        Calendar calA = Calendar.getInstance();
        Calendar calB = Calendar.getInstance();

        calA.setTimeInMillis(timeA);
        calB.setTimeInMillis(timeB);

        return calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR)
                && calA.get(Calendar.MONTH) == calB.get(Calendar.MONTH)
                && calA.get(Calendar.DAY_OF_MONTH) == calB.get(Calendar.DAY_OF_MONTH);
    }
}
