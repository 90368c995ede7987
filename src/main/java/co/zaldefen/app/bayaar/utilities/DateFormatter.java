package co.zaldefen.app.bayaar.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts one date between the Gregorian and the Persian (solar hijri) calendars. Each setter
 * takes a date in one calendar; getYear, getMonth and getDay then give it in the other.
 */
public class DateFormatter {

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * Each name starts with a space, since callers put it straight after the day number.
     */
    private static final String[] PERSIAN_MONTHS = {
            " فروردین", " اردیبهشت", " خرداد", " تیر", " مرداد", " شهریور",
            " مهر", " آبان", " آذر", " دی", " بهمن", " اسفند"
    };

    private int year;
    private int month;
    private int day;

    /**
     * The time in millis in the given pattern, with Latin digits.
     */
    public String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
    }

    /**
     * Gregorian year, month (1-12) and day in; the Persian date out.
     */
    public void gregorianToPersian(int gy, int gm, int gd) {
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        if (days < 186) {
            month = 1 + days / 31;
            day = 1 + days % 31;
        } else {
            month = 7 + (days - 186) / 30;
            day = 1 + (days - 186) % 30;
        }
        year = jy;
    }

    /**
     * Persian year, month (1-12) and day in; the Gregorian date out.
     */
    public void persianToGregorian(int jy, int jm, int jd) {
        jy += 1595;
        int days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        int gy = 400 * (days / 146097);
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
        int gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        year = gy;
        month = gm + 1;
        day = gd;
    }

    public void setDate(int gy, int gm, int gd) {
        gregorianToPersian(gy, gm, gd);
    }

    public void setGregorianDate(int gy, int gm, int gd) {
        gregorianToPersian(gy, gm, gd);
    }

    public void fromGregorian(int gy, int gm, int gd) {
        gregorianToPersian(gy, gm, gd);
    }

    public void setPersianDate(int jy, int jm, int jd) {
        persianToGregorian(jy, jm, jd);
    }

    public void fromPersian(int jy, int jm, int jd) {
        persianToGregorian(jy, jm, jd);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * The Persian name of a Persian month, 1 to 12.
     */
    public String getMonthName(int month) {
        return PERSIAN_MONTHS[month - 1];
    }
}
