package net.cysadex.g240.htxtermfiscalandroid.lorlavan.utils;

import java.util.Calendar;

/**
 * Today's date for the date pickers. The month is 1-based (January = 1).
 */
public final class TimeUtils {

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
