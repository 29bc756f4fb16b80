/*
 * Converts fixed Gregorian dates with CalendarDate and compares the Persian-digit date text and
 * weekday name. The cases cover year, month and Gregorian leap-day boundaries, and a last check
 * covers the time text.
 */
package co.zalretra.hamloodriver.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The Persian (Jalali) date that the status, income and transaction screens show. */
public class CalendarDateTest {

    private static CalendarDate of(int year, int month, int day) {
        // The month is taken 1-based and turned into Calendar's 0-based month; the time is fixed
        // at 08:05 so the time text has a known answer.
        return new CalendarDate(new GregorianCalendar(year, month - 1, day, 8, 5));
    }

    @Test
    public void gregorianDatesBecomeTheirJalaliDatesAndWeekdays() {
        Object[][] cases = {
                {2024, 3, 19, "۲۹ اسفند ۱۴۰۲", "سه‌شنبه"},     // last day of a common year
                {2024, 3, 20, "۱ فروردین ۱۴۰۳", "چهارشنبه"},   // new year
                {2025, 3, 20, "۳۰ اسفند ۱۴۰۳", "پنجشنبه"},     // last day of a leap year
                {2025, 3, 21, "۱ فروردین ۱۴۰۴", "جمعه"},
                {2021, 3, 20, "۳۰ اسفند ۱۳۹۹", "شنبه"},        // the leap year before
                {2024, 9, 21, "۳۱ شهریور ۱۴۰۳", "شنبه"},       // 31-day months end
                {2024, 9, 22, "۱ مهر ۱۴۰۳", "یکشنبه"},
                {2024, 10, 21, "۳۰ مهر ۱۴۰۳", "دوشنبه"},       // 30-day months end
                {2024, 10, 22, "۱ آبان ۱۴۰۳", "سه‌شنبه"},
                {2024, 12, 31, "۱۱ دی ۱۴۰۳", "سه‌شنبه"},       // the Gregorian year turns
                {2025, 1, 1, "۱۲ دی ۱۴۰۳", "چهارشنبه"},
                {2024, 2, 29, "۱۰ اسفند ۱۴۰۲", "پنجشنبه"}};     // Gregorian leap day
        for (Object[] c : cases) {
            CalendarDate date = of((Integer) c[0], (Integer) c[1], (Integer) c[2]);
            // The message is the Gregorian date, e.g. "2024-3-20", so a failure names its case;
            // date and weekday are joined by one space.
            assertEquals(c[0] + "-" + c[1] + "-" + c[2], c[3] + " " + c[4], date.getDateText() + " " + date.getWeekdayName());
        }
        // Hour 8 and minute 5 are padded to two Persian digits each, giving "۰۸:۰۵".
        assertEquals("۰۸:۰۵", of(2024, 3, 20).getTimeText());
    }
}
