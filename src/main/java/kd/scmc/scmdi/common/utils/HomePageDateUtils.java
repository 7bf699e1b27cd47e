/*
 * Static helpers that turn a date into the bounds and shifted dates of the home-page cards'
 * windows. Each builds a fresh Calendar in the default time zone and locale, so results follow the
 * server's zone, and the private add helper does every relative shift. getYearMonthBetween walks
 * month by month from the first day of the start's month, formatting each step and stopping once
 * the text passes the end's month.
 */
package kd.scmc.scmdi.common.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 首页卡片日期工具: the day bounds and the shifted dates of the cards' windows.
 */
public class HomePageDateUtils {

    /**
     * 当天开始时间 00:00:00.000
     */
    public static Date getDayStartTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY, not HOUR, so afternoon times also reset to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 当天结束时间 23:59:59.999
     */
    public static Date getDayEndTime(Date date) {
        // Next midnight minus one millisecond, which stays right on days that are not 24 hours
        // long, unlike adding a fixed span.
        return new Date(add(getDayStartTime(date), Calendar.DAY_OF_MONTH, 1).getTime() - 1);
    }

    /**
     * 半年前的同一时刻
     */
    public static Date getSixMonthAgoByDate(Date date) {
        // Calendar clamps the day when the target month is shorter, so a time on the 31st lands on
        // the last day of the month six months back.
        return add(date, Calendar.MONTH, -6);
    }

    /**
     * 一年前的同一时刻
     */
    public static Date getYearAgoByDate(Date date) {
        // A 29 February moves to 28 February of the year before.
        return add(date, Calendar.YEAR, -1);
    }

    /**
     * 前一天的同一时刻
     */
    public static Date getYesterdayByDate(Date date) {
        return add(date, Calendar.DAY_OF_MONTH, -1);
    }

    /**
     * 五个月前的月初 00:00, so that with the current month the window holds six months
     */
    public static Date getFirstDayOfFiveMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDayStartTime(date));
        // The day is set to 1 before the shift, so the shift never clamps; from any day of month M
        // it gives the 1st of month M-5.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -5);
        return calendar.getTime();
    }

    /**
     * 一个月前的此刻
     */
    public static Date getMonthAgoByDate() {
        // Reads the clock itself instead of taking a date, so two calls can give different
        // results.
        return add(new Date(), Calendar.MONTH, -1);
    }

    /**
     * The months from the start's to the end's, both included, ascending, as "yyyy-MM".
     */
    public static List<String> getYearMonthBetween(Date startDate, Date endDate) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        List<String> months = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String last = format.format(endDate);
        // Compares the yyyy-MM texts, which sort like the months for four-digit years; an end
        // before the start gives an empty list.
        for (String month = format.format(calendar.getTime()); month.compareTo(last) <= 0; month = format.format(calendar.getTime())) {
            months.add(month);
            calendar.add(Calendar.MONTH, 1);
        }
        return months;
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
