/*
 * Converts a Gregorian Calendar into lunar month, day and leap flag once, in the constructor, and
 * keeps them immutable. toString then builds the Chinese text from the two lookup tables.
 */
package com.entity;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * The Chinese lunar date of a day, e.g. 四月初三 (闰 before a leap month). The platform's
 * ChineseCalendar does the arithmetic.
 */
public class Lunar {
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六",
			"七", "八", "九", "十", "冬", "腊" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六",
			"七", "八", "九", "十" };

	private final int month;
	private final int day;
	private final boolean isLeap;

	public Lunar(Calendar cal) {
		// Only the instant of cal is used; its time zone is not passed on.
		ChineseCalendar chinese = new ChineseCalendar(cal.getTime());
		// MONTH is zero-based, so it indexes MONTHS directly: 0 gives 正, 11 gives 腊.
		this.month = chinese.get(ChineseCalendar.MONTH);
		this.day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
		this.isLeap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
	}

	/**
	 * Maps the day by ranges, e.g. 3 → 初三, 14 → 十四, 20 → 二十, 21 → 廿一. Any value from 30 up returns
	 * 三十.
	 */
	private static String dayName(int day) {
		if (day <= 10) {
			return "初" + DIGITS[day - 1];
		} else if (day < 20) {
			return "十" + DIGITS[day - 11];
		} else if (day == 20) {
			return "二十";
		} else if (day < 30) {
			return "廿" + DIGITS[day - 21];
		}
		return "三十";
	}

	@Override
	public String toString() {
		return (isLeap ? "闰" : "") + MONTHS[month] + "月" + dayName(day);
	}
}
