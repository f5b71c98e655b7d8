/*
 * Renders dates as fixed-pattern strings in the default time zone and locale. The current-time
 * methods reuse static formatters, while the year, month and day methods build a new single-field
 * formatter on each call for the date they are given.
 */
package es.lorlavan.paysys.support;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Suppresses the lint warning about building SimpleDateFormat without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public final class DateFormats {

    /**
     * Five March at 14:07 gives 030514; each field is zero-padded to two digits.
     */
    private static SimpleDateFormat monthDayHour = new SimpleDateFormat("MMddHH");
    private static SimpleDateFormat dayMonthYearTime = new SimpleDateFormat("ddMMyyHHmm");
    private static SimpleDateFormat dateTime = new SimpleDateFormat("yyyyMMdd HHmmss");
    private static SimpleDateFormat timestampMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
    private static SimpleDateFormat timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat compactDate = new SimpleDateFormat("yyyyMMdd");

    public static String currentMonthDayHour() {
        return monthDayHour.format(new Date());
    }

    public static String formatYear(Date date) {
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        return yearFormat.format(date);
    }

    public static String currentDateTime() {
        return dateTime.format(new Date());
    }

    public static String formatMonth(Date date) {
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        return monthFormat.format(date);
    }

    public static String currentDayMonthYearTime() {
        return dayMonthYearTime.format(new Date());
    }

    public static String formatDay(Date date) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        return dayFormat.format(date);
    }
}
