/*
 * Turns timestamp strings into short Chinese display labels. The two relative formatters parse
 * yyyy-MM-dd HH:mm:ss, measure elapsed time against the current clock, and pick a label ranging
 * from just now up to a plain date. formatDayPrefix labels a yyyy-MM-dd HH:mm time as today,
 * yesterday or its date, and formatMinute re-normalises such strings. Unparseable input is
 * returned as given, except that formatDayPrefix returns an empty string for null or empty input.
 */
package com.lorvaro.wedgit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static String formatRelativeTime(String stringTime) {
        SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and reparsing the current time drops its milliseconds, so the difference is
        // in whole seconds, matching the parsed input.
        String now = secondFormat.format(new Date());
        String showTime = "";
        try {
            Date dateTime = secondFormat.parse(stringTime);

            long diff = secondFormat.parse(now).getTime() - dateTime.getTime();
            // Each unit is the remainder within the next larger unit: a diff of 26 hours 5 minutes
            // gives day 1, hour 2, minute 5.
            long day = diff / (1000 * 60 * 60 * 24);
            long hour = (diff / (1000 * 60 * 60) % 24);
            long minute = (diff / (1000 * 60) % 60);
            long second = diff / 1000 % 60;
            System.out.print("两个时间相差：");
            System.out.print(day + " 天, ");
            System.out.print(hour + " 小时, ");
            System.out.print(minute + " 分钟, ");
            System.out.print(second + " 秒.");

            // Buckets follow elapsed time, not calendar days. 30 hours ago is 昨天 even if that
            // falls two dates back, 90 minutes gives 1小时前, and 5 minutes gives 5分钟前. Three minutes
            // or less, or any future time with its negative diff, gives 刚刚.
            if (day >= 2) {
                showTime = dayFormat.format(secondFormat.parse(stringTime));
            } else if (day >= 1) {
                showTime = "昨天";
            } else if (hour >= 1) {
                showTime = hour + "小时前";
            } else if (minute > 3) {
                showTime = minute + "分钟前";
            } else {
                showTime = "刚刚";
            }
        } catch (Exception e) {
            e.printStackTrace();
            showTime = stringTime;
        }
        return showTime;
    }
    
    public static String formatRelativeTimeShort(String stringTime) {
        SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String now = secondFormat.format(new Date());
        String showTime = "";
        try {
            Date dateTime = secondFormat.parse(stringTime);

            long diff = secondFormat.parse(now).getTime() - dateTime.getTime();
            long day = diff / (1000 * 60 * 60 * 24);
            long hour = (diff / (1000 * 60 * 60) % 24);
            long minute = (diff / (1000 * 60) % 60);
            long second = diff / 1000 % 60;
            System.out.print("两个时间相差：");
            System.out.print(day + " 天, ");
            System.out.print(hour + " 小时, ");
            System.out.print(minute + " 分钟, ");
            System.out.print(second + " 秒.");

            if (day >= 2) {
                // Same buckets as formatRelativeTime, but older times keep their hour and minute.
                showTime = minuteFormat.format(secondFormat.parse(stringTime));
            } else if (day >= 1) {
                showTime = "昨天";
            } else if (hour >= 1) {
                showTime = hour + "小时前";
            } else if (minute > 3) {
                showTime = minute + "分钟前";
            } else {
                showTime = "刚刚";
            }
        } catch (Exception e) {
            e.printStackTrace();
            showTime = stringTime;
        }
        return showTime;
    }
    public static String formatDayPrefix(String stringTime) {
        String showTime = "";
        SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (stringTime == null || "".equals(stringTime)) {
            return "";
        }
        Date dateTime;
        try {
            dateTime = minuteFormat.parse(stringTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return stringTime;
        }
        Calendar calNow = Calendar.getInstance();

        Calendar calToday = Calendar.getInstance();
        calToday.set(Calendar.YEAR, calNow.get(Calendar.YEAR));
        calToday.set(Calendar.MONTH, calNow.get(Calendar.MONTH));
        calToday.set(Calendar.DAY_OF_MONTH, calNow.get(Calendar.DAY_OF_MONTH));
        calToday.set(Calendar.HOUR_OF_DAY, 0);
        calToday.set(Calendar.MINUTE, 0);
        calToday.set(Calendar.SECOND, 0);

        Calendar calYesterday = Calendar.getInstance();
        calYesterday.set(Calendar.YEAR, calNow.get(Calendar.YEAR));
        calYesterday.set(Calendar.MONTH, calNow.get(Calendar.MONTH));
        // Calendar is lenient by default, so on the first of a month day 0 rolls back to the last
        // day of the previous month.
        calYesterday.set(Calendar.DAY_OF_MONTH, calNow.get(Calendar.DAY_OF_MONTH) - 1);
        calYesterday.set(Calendar.HOUR_OF_DAY, 0);
        calYesterday.set(Calendar.MINUTE, 0);
        calYesterday.set(Calendar.SECOND, 0);
        
        Calendar cal = Calendar.getInstance();  
    	cal.setTime(dateTime);  
      
        // A time after today's midnight is labelled 今天, and one between yesterday's midnight and
        // today's is labelled 昨天, each followed by a space.
        if (cal.after(calToday)) {
            showTime = "今天 ";
        } else if (cal.before(calToday) && cal.after(calYesterday)) {
            showTime = "昨天 ";
        } else {
        	int index = stringTime.indexOf(" ");
            // Otherwise the text up to and including the first space is kept, which is the date
            // part with its trailing space.
            showTime = stringTime.substring(0, index+1);
        }
        return showTime;
    }

    /**
     * 将时间字符串规范为 yyyy-MM-dd HH:mm 格式，解析失败时原样返回
     */
    public static String formatMinute(String stringTime) {
        String showTime = stringTime;
        try {
            SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // parse reads from the start and ignores trailing text, so an input with seconds comes
            // back without them, and fields are zero-padded on output.
            Date dateTime = minuteFormat.parse(stringTime);
            showTime = minuteFormat.format(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return showTime;
    }
}
