/*
 * Converts a Calendar's Gregorian date into a Jalali year, month and day once, in the constructor,
 * and keeps them in final fields with the weekday, hour and minute. The getters only format these
 * fields, picking Persian names from the tables and passing the result through toPersianDigits.
 */
package co.zalretra.hamloodriver.util;

import java.util.Calendar;

/**
 * The Persian (Jalali) date of a Calendar, with Persian names and digits.
 */
public class CalendarDate {
    private static final String[] WEEKDAYS = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private final int year;
    private final int month;
    private final int day;
    private final int weekday;
    private final int hour;
    private final int minute;

    public CalendarDate(Calendar calendar) {
        int gy = calendar.get(Calendar.YEAR);
        int gm = calendar.get(Calendar.MONTH) + 1;
        int gd = calendar.get(Calendar.DAY_OF_MONTH);
        // Days since the Jalali epoch, then whole 33-year cycles, 4-year groups and years.
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // The first year of each four-year group has 366 days (0 to 365) and the others 365: days
        // 366 gives one more year and day 0, days 1460 gives three more years and day 364.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = (int) jy;
        // The first six months have 31 days (186 in all) and the rest have 30: days 185 gives
        // month 6 day 31, days 186 gives month 7 day 1.
        if (days < 186) {
            month = 1 + (int) (days / 31);
            day = 1 + (int) (days % 31);
        } else {
            month = 7 + (int) ((days - 186) / 30);
            day = 1 + (int) ((days - 186) % 30);
        }
        weekday = calendar.get(Calendar.DAY_OF_WEEK);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * The weekday's Persian name, e.g. "شنبه".
     */
    public String getWeekdayName() {
        // Calendar.SUNDAY is 1, so Sunday maps to index 0 and Saturday (7) maps to index 6.
        return WEEKDAYS[weekday - Calendar.SUNDAY];
    }

    /**
     * Day, month name and year, e.g. "۲۵ آذر ۱۴۰۳".
     */
    public String getDateText() {
        return toPersianDigits(day + " " + MONTHS[month - 1] + " " + year);
    }

    /**
     * Hours and minutes, e.g. "۰۸:۰۵".
     */
    public String getTimeText() {
        return toPersianDigits((hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute);
    }

    private static String toPersianDigits(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each ASCII digit moves by its distance from '0' into the Persian digit range, so '7'
            // becomes '۰' + 7; other characters pass through unchanged.
            sb.append(c >= '0' && c <= '9' ? (char) ('۰' + (c - '0')) : c);
        }
        return sb.toString();
    }
}
