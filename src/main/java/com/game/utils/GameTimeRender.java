/*
 * Formats times as text: the current clock time, or a relative phrase for a given timestamp.
 */
package com.game.utils;

import org.ocpsoft.prettytime.PrettyTime;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GameTimeRender {

	/**
	 * 时间格式器
	 */
	private static SimpleDateFormat formatter;

	/**
	 * 格式化
	 * @param pattern 格式
	 */
	private static String format(String pattern) {
		formatter = new SimpleDateFormat(pattern);
		return formatter.format(new Date());
	}

	/**
	 * 获取当前时间
	 */
	public static String getCurrentTime() {
		// "hh" is a 12-hour clock with no AM/PM marker, so 14:05 shows as "02:05".
		return format("hh:mm");
	}

	/**
	 * 获得时差
	 * @param time 预计时间
	 */
	public static String getRelativeTime(long time) {
		PrettyTime p = new PrettyTime();
		// The time is measured in milliseconds since the epoch and compared with now.
		return p.format(new Date(time));
	}
}
