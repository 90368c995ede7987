// Stand-in for hamsaa Persian date picker's PersianCalendar: a Gregorian calendar that also reads and sets its date in the Persian (Jalali) calendar.
package ir.hamsaa.persiandatepicker.util;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Persian months are 1-based: months 1-6 have 31 days, 7-11 have 30, and month 12 has 29, or 30
 * in a leap year. Conversion uses the arithmetic 33-year-cycle rule.
 */
public class PersianCalendar extends GregorianCalendar {

    /** Starts at the current date and time. */
    public PersianCalendar() {
        super();
        // Proleptic Gregorian throughout, so that the arithmetic conversion also holds for early
        // years.
        setGregorianChange(new Date(Long.MIN_VALUE));
    }

    /** Moves to the given Persian date, keeping the time of day. month is 1-based. */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        int[] g = persianToGregorian(persianYear, persianMonth, persianDay);
        set(g[0], g[1] - 1, g[2]);
    }

    public int getPersianYear() {
        return toPersian()[0];
    }

    /** 1 (Farvardin) to 12 (Esfand). */
    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    public boolean isPersianLeapYear() {
        return isPersianLeapYear(getPersianYear());
    }

    public static boolean isPersianLeapYear(int persianYear) {
        // 30 Esfand exists only in a leap year; otherwise it rolls over to 1 Farvardin.
        int[] g = persianToGregorian(persianYear, 12, 30);
        int[] p = gregorianToPersian(g[0], g[1], g[2]);
        return p[0] == persianYear && p[1] == 12 && p[2] == 30;
    }

    private int[] toPersian() {
        return gregorianToPersian(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
    }

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /** Gregorian (1-based month) to Persian {year, month, day}. */
    public static int[] gregorianToPersian(int gy, int gm, int gd) {
        // Days from a fixed origin, counted with the Gregorian leap rule; the year that holds
        // March is used so that February 29 is counted in its own year.
        int leapYear = gm > 2 ? gy + 1 : gy;
        long days = 355666L + 365L * gy + (leapYear + 3) / 4 - (leapYear + 99) / 100
                + (leapYear + 399) / 400 + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];

        // 12053 days = 33 Persian years (8 of them leap); 1461 days = 4 years.
        long py = -1595 + 33 * (days / 12053);
        days %= 12053;
        py += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            py += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int pm;
        int pd;
        if (days < 186) {
            pm = 1 + (int) (days / 31);
            pd = 1 + (int) (days % 31);
        } else {
            pm = 7 + (int) ((days - 186) / 30);
            pd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) py, pm, pd};
    }

    /** Persian (1-based month) to Gregorian {year, month (1-based), day}. */
    public static int[] persianToGregorian(int py, int pm, int pd) {
        long y = py + 1595L;
        long days = -355668L + 365L * y + (y / 33) * 8 + ((y % 33) + 3) / 4 + pd
                + (pm < 7 ? (pm - 1) * 31 : (pm - 7) * 30 + 186);

        // 146097 days = 400 Gregorian years, 36524 = 100 years, 1461 = 4 years.
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = (int) days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        return new int[]{(int) gy, gm + 1, gd};
    }
}
