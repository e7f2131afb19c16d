/*
 * Formats today's date, the Sunday and Saturday of the current week, and the first and last day of
 * the current month as yyyy-MM-dd strings, all through one shared formatter.
 */
package com.obneno.ring.bizzaroplus.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 得到本地当前日期
     */
    public static String getTodayDate() {
        return sdf.format(new Date());
    }

    /**
     * 获得本周第一天（星期日）的日期
     */
    public static String getFirstDayOfWeek() {
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so stepping back day-1 days lands on
        // Sunday: a Wednesday (4) goes back 3 days.
        Calendar cal = Calendar.getInstance();
        // 获得当前日期是一个星期的第几天
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // 得到星期日的日期
        cal.add(Calendar.DATE, -day + 1);
        return sdf.format(cal.getTime());
    }

    /**
     * 获得本周最后一天（星期六）的日期
     */
    public static String getLastDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        // 获得当前日期是一个星期的第几天
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // 得到星期日的日期
        cal.add(Calendar.DATE, -day + 1);
        // Sunday plus 6 days is the Saturday of the same week.
        cal.add(Calendar.DATE, 6);
        return sdf.format(cal.getTime());
    }

    /**
     * 取得本月第一天日期
     */
    public static String getFirstDayOfMonth() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // 设置为1号,当前日期既为本月第一天
        return sdf.format(calendar.getTime());
    }

    /**
     * 取得本月最后一天日期：
     */

    public static String getLastDayOfMonth() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // getActualMaximum follows the current month and year, giving 29 for a leap-year February.
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return sdf.format(calendar.getTime());
    }

}
