/*
 * Converts timestamp text and epoch milliseconds into display strings through shared
 * SimpleDateFormat instances, and reads the current hour and minute. Parsing and formatting use
 * the default locale and time zone.
 */
package com.driver.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    static SimpleDateFormat mdhTimeFormat =new SimpleDateFormat("MM月dd日 HH点");
     static SimpleDateFormat mdhmTimeFormat =new SimpleDateFormat("MM.dd HH:mm");
     static SimpleDateFormat ymdhmsTimeFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     /**
      * The pattern ends in a space, so every formatted result ends in one.
      */
     static SimpleDateFormat ymdTimeFormat =new SimpleDateFormat("yyyy-MM-dd ");

    /**
     * Returns an empty string when the input does not match the full year-to-seconds pattern.
     */
    public static String getTimeFromTime(String strDate) {
        String result = "";
        try {
            Date d1 = ymdhmsTimeFormat.parse(strDate);
            result = mdhmTimeFormat.format(d1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatTimeFromLong(long time){
        // The long is boxed and formatted as epoch milliseconds.
        return ymdTimeFormat.format(time);
    }



    public static String formatMonthDayHour(long time){
        return mdhTimeFormat.format(time);
    }

    public static int getHours(){
        Calendar calendar=Calendar.getInstance();
        // The hour uses the 24-hour clock, so values run from 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
    public static int getMinute(){
        Calendar calendar=Calendar.getInstance();
        return calendar.get(Calendar.MINUTE);
    }
}
