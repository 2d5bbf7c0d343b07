/*
 * Converts between Date, Calendar, formatted strings and second-based Unix timestamps, all in the
 * device's default time zone and locale. Every string-producing method ends in getStringFromDate,
 * and parsing goes through stringToDate, so format handling sits in those two places.
 * getSpecialTimestampsByDate and getSpecialDateByTimesTamps convert in opposite directions between
 * calendar fields and seconds.
 */
package com.smile.android.wristbanddemo.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Timestamps are Unix seconds, months are 1..12, local time zone.
 */
public class UtilDate {

    public static Date getCurDate() {
        return new Date();
    }

    /** Now, in the given format. */
    public static String getCurDate(String format) {
        return getStringFromDate(new Date(), format);
    }

    public static int getCurrentTimeSecond() {
        // Milliseconds are divided by 1000, dropping the fraction, and then narrowed to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Tomorrow, in the given format. */
    public static String getNextDate(String format) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries into the month and year, so on the last day of a month this gives
        // the first day of the next one.
        calendar.add(Calendar.DATE, 1);
        return getDateFromCalendar(calendar, format);
    }

    public static String getStringFromDate(Date date, String format) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe and
        // these static methods may be called from any thread.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String Date2String(Date date, String format) {
        return getStringFromDate(date, format);
    }

    public static String getDateFromCalendar(Calendar calendar, String format) {
        return getStringFromDate(calendar.getTime(), format);
    }

    /** null when the text does not match the format. */
    public static Date stringToDate(String date, String format) {
        try {
            // Parsing is lenient by default, so an out-of-range field such as month 13 rolls into
            // the next year instead of failing.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Calendar getCalendarFromDate(String date, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(stringToDate(date, format));
        return calendar;
    }

    /** "HH:mm", e.g. 9, 5 gives "09:05". */
    public static String formatHourAndMinute(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static long getSpecialTimestampsByDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds and the other fields that getInstance filled from the
        // current time, so equal arguments give the same timestamp.
        calendar.clear();
        // Calendar months count from 0, so month 3 is passed as 2.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis() / 1000;
    }

    public static Calendar getSpecialDateByTimesTamps(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are scaled back to milliseconds; the Calendar then reads that instant in the
        // default time zone.
        calendar.setTimeInMillis(timeStamp * 1000);
        return calendar;
    }
}
