package co.zaldefen.app.bayaar.utilities;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Converts one date between the Gregorian and the Persian (solar hijri) calendars, through the
 * date picker's PersianCalendar. Each setter takes a date in one calendar; getYear, getMonth and
 * getDay then give it in the other.
 */
public class DateFormatter {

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
        PersianCalendar calendar = new PersianCalendar();
        calendar.set(gy, gm - 1, gd);
        year = calendar.getPersianYear();
        month = calendar.getPersianMonth();
        day = calendar.getPersianDay();
    }

    /**
     * Persian year, month (1-12) and day in; the Gregorian date out.
     */
    public void persianToGregorian(int jy, int jm, int jd) {
        PersianCalendar calendar = new PersianCalendar();
        calendar.setPersianDate(jy, jm, jd);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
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
