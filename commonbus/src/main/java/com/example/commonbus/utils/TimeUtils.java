/*
 * Date and time text for pickers and lists, all in the device's default zone except
 * getRemainSecString. The hour and minute arrays are picker items: getHourPos and getMinutePos
 * give the indexes for 30 minutes from now, rounded down to five minutes. getCustomDate turns a
 * millisecond string into today or tomorrow with the weekday, or a full date. curCalendar and
 * nextCalendar are shared static fields that each call overwrites.
 */
package com.example.commonbus.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
	public static final String TIME_TYPE_1 = "M 月 d 日 H:mm";
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, Sunday being 1.
	 */
	public static final String[] week = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	/**
	 * Picker hours 05 to 23, so an hour h is at index h - 5.
	 */
	public static String[] hour = { "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23" };
	/**
	 * Picker minutes in steps of five, so a minute m that is a multiple of five is at index m / 5.
	 */
	public static String[] minute = { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", };
	static Calendar curCalendar = Calendar.getInstance(Locale.CHINA);
	static Calendar nextCalendar = null;
	static Date myDate = new Date();
	/**
	 * Fixed at class load; getCustomDate rebuilds it on each call so the weekday labels match the
	 * current day.
	 */
	public static String[] day = { "今天(" + getWeek(0) + ")", "明天(" + getWeek(1) + ")" };

	private static void initNextCalendar() {
		nextCalendar = Calendar.getInstance();
		// Picker times start half an hour after now.
		nextCalendar.add(Calendar.MINUTE, 30);
	}

	public static String getCurYearMonthDay() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String yearMonth = formatter.format(new Date());// 获取当前年月:

		return yearMonth;
	}

	public static String getNextYearMonthDay() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.DATE, 1);
		return sdf.format(c.getTime());
	}

	/**
	 * 获得五分一计的
	 * 
	 * @return
	 */
	public static int getMinute() {
		initNextCalendar();
		int m = nextCalendar.get(Calendar.MINUTE);
		// Rounds down to a multiple of five: 37 gives 35, 34 gives 30, 59 gives 55.
		return m % 10 < 5 ? (m / 10) * 10 : (m / 10) * 10 + 5;
	}

	public static int getHour() {
		initNextCalendar();
		// Taken from the same time plus 30 minutes, so at 23:40 it is 0, the next day's first
		// hour.
		return nextCalendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 
	 * @param k
	 *            0为当天，1为明天
	 * @return
	 */
	public static String getWeek(int k) {
		curCalendar.setTimeInMillis(System.currentTimeMillis());
		int intWeek = curCalendar.get(Calendar.DAY_OF_WEEK);
		// Wraps Saturday to Sunday: DAY_OF_WEEK 7 with k = 1 gives (7 + 1 - 1) % 7 = 0, "周日".
		String strWeek = week[(intWeek + k - 1) % 7];
		return strWeek;
	}

	/**
	 * 
	 * @param time
	 *            任意日期，格式：yyyy-MM-dd
	 * @return
	 */
	public static String getWeekAnyString(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(formatter.parse(time));
			int intWeek = c.get(Calendar.DAY_OF_WEEK);
			// An unparsable or null string falls back to today's weekday through the catch.
			String strWeek = week[(intWeek - 1) % 7];
			return strWeek;
		} catch (Exception e) {
			e.printStackTrace();
			return getWeek(0);
		}
	}

	/**
	 * 今天或明天返回“今天/明天(周x) 时:分”，否则返回 yyyy-MM-dd HH:mm
	 * 
	 * @param longStr
	 * @return
	 */
	public static String getCustomDate(String longStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfHourMin = new SimpleDateFormat("HH:mm");
		try {
			// Non-numeric text throws here, is caught, and ends in longToString, which then
			// returns an empty string.
			long time = Long.valueOf(longStr);
			String d_day = sdf.format(new Date(time));
			String d_cur = getCurYearMonthDay();
			String d_tomorrow = getNextYearMonthDay();
			String d_hourMin = sdfHourMin.format(new Date(time));
			day = new String[] { "今天(" + getWeek(0) + ")", "明天(" + getWeek(1) + ")" };
			// Dates are compared as yyyy-MM-dd text, so a time at 08:05 tomorrow gives the
			// tomorrow label followed by 08:05; any other day falls through to the yyyy-MM-dd
			// HH:mm form.
			if (d_cur.equals(d_day)) {
				return day[0] + " " + d_hourMin;
			} else if (d_tomorrow.equals(d_day)) {
				return day[1] + " " + d_hourMin;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return longToString(longStr);
	}

	public static int getMinutePos() {
		// A minute of 35 gives index 7, whose item in minute is "35".
		return getMinute() / 5;
	}

	public static int getHourPos() {
		// hour starts at 05: from 23:30 to 04:29 the first hour left is 05.
		return Math.max(getHour() - 5, 0);
	}

	public static String getTimeNow() {
		SimpleDateFormat sf = new SimpleDateFormat("HH时mm分ss秒");
		return sf.format(new Date());
	}

	public static Long stringToLong(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long millionSeconds = 0;
		try {
			// Unparsable text leaves 0, the epoch; null text throws NullPointerException, which
			// this ParseException handler does not catch.
			millionSeconds = sdf.parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LogUtils.ee("stringToLong" + millionSeconds);
		return millionSeconds;
	}

	public static String longToString(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = "";
		try {
			// Any failure, including null or non-numeric text, leaves the empty string.
			time = sdf.format(new Date(Long.valueOf(str)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 天、小时、分钟、秒的合并
	 * 
	 * @param seconds
	 * @return
	 */
	public static String getRemainString(int seconds) {
		DecimalFormat df = new DecimalFormat("00");
		// Splits seconds into days, hours, minutes and seconds: 90061 gives 1 day 01:01:01.
		int second = (seconds) % 60;
		int minute = (((seconds - second) / 60) % 60);
		int hour = (((((seconds - second) / 60) - minute) / 60) % 24);
		int d = (((((seconds - second) / 60 - minute) / 60) - hour) / 24);
		String remainStr = "仅剩" + d + "天" + df.format(hour) + ":" + df.format(minute) + ":" + df.format(second);
		return remainStr;

	}

	/**
	 * 时分秒的合并 精确到秒
	 * 
	 * @param seconds
	 * @return
	 */
	public static String getTwoRemainString(int seconds) {
		DecimalFormat df = new DecimalFormat("00");
		// Same split, but days are not printed, so 90061 also gives 01时01分01秒 and the hour stays
		// below 24.
		int second = (seconds) % 60;
		int minute = (((seconds - second) / 60) % 60);
		int hour = (((((seconds - second) / 60) - minute) / 60) % 24);
		int i = (((((seconds - second) / 60 - minute) / 60) - hour) / 24);
		String remainStr = df.format(hour) + "时" + df.format(minute) + "分" + df.format(second) + "秒";
		return remainStr;

	}

	/**
	 * 
	 * @param second
	 *            秒数
	 * @return
	 */
	public static String getTwoRemainSecString(long second) {
		Long mSecond = 1000 * second;
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		// Subtracting the raw offset cancels the zone shift that format adds, so 3661 seconds
		// prints 01:01:01; a day or more wraps, e.g. 90061 also prints 01:01:01.
		mSecond = mSecond - TimeZone.getDefault().getRawOffset();

		String hms = formatter.format(mSecond);
		String remainStr = "还剩" + hms;
		return remainStr;
	}

	/**
	 * 
	 * @param second
	 *            目标时间（毫秒）
	 * @return
	 */
	public static String getRemainSecString(long second) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC")); // a duration, not a clock time
		// Time left until a target in milliseconds; a target already past gives a negative value,
		// which prints as a time before midnight, e.g. one second past gives 23:59:59.
		return formatter.format(second - (new Date()).getTime());
	}

	public static void TestShowTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			LogUtils.ee(sdf.format(new Date().getTime()));
			LogUtils.ee(sdf.format(TimeZone.getDefault().getRawOffset()));
			LogUtils.ee("" + new Date().getTime());
			LogUtils.ee(TimeZone.getDefault().getRawOffset() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过定制时间来判断是否是同一天
	 * 
	 * @param time1
	 * @param time2
	 * @return 为true是同一天，false不是同一天
	 */
	public static boolean isSameDay(long time1, long time2) {
		String ds1, ds2;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ds1 = sdf.format(new Date(time1));
		ds2 = sdf.format(new Date(time2));
		// Compares calendar dates in the default zone, so 23:59 and 00:01 of the next day are
		// different days.
		return ds1.equals(ds2) ? true : false;
	}

	/**
	 * 任意格式化时间
	 * 
	 * @param time
	 *            精确到秒
	 * @param regulation
	 *            yyyy-MM-dd HH:mm:ss SSS
	 * @return
	 */
	public static String getTime(long time, String regulation) {
		SimpleDateFormat format = new SimpleDateFormat(regulation);
		// time is in seconds and is multiplied by 1000 before formatting.
		return format.format(new Date(time * 1000));
	}

	public static String getSimpleCurrentDate() {
		/** 获取当前时间 **/
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
}
