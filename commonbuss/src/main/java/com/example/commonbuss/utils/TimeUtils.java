/*
 * Date and time text helpers: the hour, minute and day arrays are lists of choices, and getHourPos
 * and getMinutePos turn the time 30 minutes from now into indexes in them. getCustomDate labels
 * today and tomorrow with the weekday and otherwise falls back to longToString, and the countdown
 * helpers format second counts or the time left until a moment. curCalendar, nextCalendar and day
 * are shared static state that later calls overwrite.
 */
package com.example.commonbuss.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * A pattern for getTime; 5 March at 08:05 gives "3 月 5 日 8:05".
     */
    public static final String TIME_TYPE_1 = "M 月 d 日 H:mm";

    public static final String[] week = new String[]{
            "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Hours 05 to 23, so an hour's index is the hour minus 5.
     */
    public static String[] hour = new String[]{"05", "06", "07", "08", "09", "10", "11", "12", "13", "14",
            "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    /**
     * Minutes in steps of 5, so a minute's index is the minute divided by 5.
     */
    public static String[] minute = new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45",
            "50", "55"};
    /**
     * Built in the static block and built again in getCustomDate, so the labels follow the current
     * day.
     */
    public static String[] day ;



    static Calendar curCalendar = Calendar.getInstance(Locale.CHINA);
    static Calendar nextCalendar = null;
    static Date myDate = new Date();


    static {
        day = new String[]{"今天(" + getWeek(0) + ")", "明天(" + getWeek(1) + ")"};
    }

    private static void initNextCalendar() {
        nextCalendar = Calendar.getInstance();
        // Calendar.add carries over into the hour and the day, so 23:45 becomes 00:15 of the next
        // day.
        nextCalendar.add(Calendar.MINUTE, 30); // 加上30分钟
    }

    public static String getCurYearMonthDay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String yearMonth =  format.format(new Date());
        return yearMonth;
    }

    /**
     * 明天
     * @return
     */
    public static String getNextYearMonthDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DAY_OF_MONTH,1);//今天+1天

        return sdf.format(c.getTime());
    }

    /**
     * 获取30分钟后的分钟数，按5分钟向下取整
     * @return
     */
    public static int getMinute() {
        initNextCalendar();
        int minute = nextCalendar.get(Calendar.MINUTE);
        // Rounds down to a multiple of 5: 47 gives 45, 43 gives 40, 59 gives 55.
        return (minute % 10 < 5) ? minute / 10 * 10 : minute / 10 * 10
                + 5;
    }

    /**
     * 获取30分钟后的小时
     * @return
     */
    public static int getHour() {
        initNextCalendar();
        return nextCalendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 获取周几
     * @param k 间隔天数
     * @return
     */
    public static String getWeek(int k) {
        curCalendar.setTimeInMillis(System.currentTimeMillis());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and subtracting 1 indexes week; on a
        // Saturday with k = 1, (7 + 1 - 1) % 7 = 0 gives 周日.
        int n = (curCalendar.get(Calendar.DAY_OF_WEEK) + k - 1) % 7;
        return week[n];
    }
    public static String getWeekAnyString(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(date));
            // If parsing fails, the catch falls through to today's weekday.
            int n = (c.get(Calendar.DAY_OF_WEEK) - 1) % 7;
            return week[n];
        }catch (Exception e){
            e.printStackTrace();
        }
        return getWeek(0);
    }

    /**
     * 时间戳转 自定义时间 日期 字符串
     * @return
     */
    public static String getCustomDate(String longStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfHourMin = new SimpleDateFormat("HH:mm");
        try {
            // Non-numeric text throws NumberFormatException, which is caught; longToString then
            // returns "" for the same input.
            long time = Long.valueOf(longStr); //转成毫秒
            String d_day = sdf.format(new Date(time)); //当天装换后的日期
            String d_cur = getCurYearMonthDay();
            String d_tomorrow = getNextYearMonthDay();
            String d_hourMin = sdfHourMin.format(new Date(time));
            day = new String[]{"今天(" + getWeek(0) + ")", "明天(" + getWeek(1) + ")"};
            // Only today and tomorrow get a label; any other day comes back as "yyyy-MM-dd HH:mm".
            if(d_cur.equals(d_day)){
                return  day[0] + " " + d_hourMin;
            }else if(d_tomorrow.equals(d_day)){
                return day[1] + " " + d_hourMin;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return longToString(longStr);
    }

    public static int getMinutePos() {
        // getMinute is a multiple of 5 from 0 to 55, giving indexes 0 to 11 that match the minute
        // array.
        return getMinute() / 5;
    }
    /**
     * At 10:40, getHour gives 11 and the index is 6, which holds "11".
     */
    public static int getHourPos() {
        // hour starts at 05: from 23:30 to 04:29 the first hour left is 05.
        return Math.max(getHour() - 5, 0);
    }

    /**
     * 获取时分秒
     * @return
     */
    public static String getTimeNow(){
        SimpleDateFormat sf = new SimpleDateFormat("HH时mm分ss秒");
        return sf.format(new Date());
    }


    /**
     * 将字符串转为long
     * @param str
     * @return
     */
    public static Long stringToLong(String str){
        // Parses in the default time zone; text that does not parse gives 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        long millionSeconds = 0;
        try {
            date = sdf.parse(str);
            millionSeconds = date.getTime();

        } catch (ParseException e) {
            e.printStackTrace(); }
        LogUtils.ee("stringToLong" + millionSeconds);
        return millionSeconds;

    }

    /**
     * 将long转为字符串
     * @param str
     * @return
     */
    public static String longToString(String str){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = "";
        try{
            // Non-numeric text leaves time as "".
            time = sdf.format(new Date(Long.valueOf(str)));
        }catch (Exception e){
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 剩余时间
     * @param seconds
     * @return
     */
    public static String getRemainString( int seconds ){
        DecimalFormat df = new DecimalFormat("00");
        // Splits into days, hours, minutes and seconds: 90061 gives second 1, minute 1, hour 1 and
        // d 1, which reads "仅剩1天01:01:01".
        int second = seconds%60;
        int minute = ((seconds-second)/60)%60;
        int hour = (((seconds-second)/60-minute)/60)%24;
        int d = ((((seconds-second)/60-minute)/60)-hour)/24;

        String remainStr = "仅剩"+d+"天"+df.format(hour)+":"+ df.format(minute)+":"+df.format(second);
        return remainStr;
    }

    public static String getTwoRemainString(int seconds){
        DecimalFormat df = new DecimalFormat("00");
        int second = seconds%60;
        int minute = ((seconds-second)/60)%60;
        int hour = (((seconds-second)/60-minute)/60)%24;
        int d = ((((seconds-second)/60-minute)/60)-hour)/24;

        // The same split with the days left out: 90061 reads "01时01分01秒".
        String remainStr = df.format(hour)+"时"+ df.format(minute)+"分"+df.format(second)+"秒";
        return remainStr;
    }

    public static String getTwoRemainSecString(long second){
        Long mSecond = second*1000; // 转成毫秒
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // 减去时区偏移, 否则会显示为"08:00:00"
        mSecond = mSecond  - TimeZone.getDefault().getRawOffset();
        // Holds for durations under 24 hours: 3725 reads "还剩01:02:05".
        String hms = formatter.format(mSecond);
        String remainStr ="还剩" + hms;
        return remainStr;
    }

    public static String getRemainSecString(long second){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // second is subtracted from the current milliseconds, so it is a moment in milliseconds;
        // formatting in UTC shows the gap as a time of day, and a moment 90 s ahead reads
        // "00:01:30".
        return formatter.format(second - new Date().getTime());
    }

    public static void TestShowTime(){
        // Only writes the current time and the zone offset to the log.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{
            LogUtils.ee(sdf.format(new Date().getTime()));
            LogUtils.ee(sdf.format(TimeZone.getDefault().getRawOffset()));
            LogUtils.ee("" + new Date().getTime());
            LogUtils.ee("" + TimeZone.getDefault().getRawOffset());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 判断是否为同一天
     * @param time1
     * @param time2
     * @return
     */
    public static boolean isSameDay(long time1, long time2){
        // Compares calendar dates in the default zone, so two times count as the same day even
        // when they are hours apart.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String ds1 = sdf.format(new Date(time1));
        String ds2 = sdf.format(new Date(time2));
        return ds1.equals(ds2);

    }

    public static String getTime(long time, String regulation) {
        SimpleDateFormat format=new SimpleDateFormat(regulation);
        // time is in seconds and is multiplied by 1000L before formatting, for example with
        // TIME_TYPE_1.
        return format.format(new Date(time*1000L));
    }

    /**
     * 获取时间
     * @return
     */
    public static String getSimpleCurrentDate(){
        // The current local date and time, to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }


}
