/*
 * Computes the local start of the next day from the current time.
 */
package com.norvadex.idosuser.base.utils;

import java.util.Calendar;

public class PBTimeUtils {

    /**
     * Epoch milliseconds of tomorrow's 00:00, local time.
     */
    public static long getMillisNextEarlyMorning() {
        Calendar calendar = Calendar.getInstance();
        // The day is added before the time fields are zeroed, and Calendar rolls the month or year
        // over. For example, 23:30 on 31 December gives 00:00 on 1 January.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
