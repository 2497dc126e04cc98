/*
 * Turns a server timestamp into a relative Chinese label, or returns the text unchanged when it
 * cannot be parsed.
 */
package cc.mstudy.mspfm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 把服务器的时间（yyyy-MM-dd HH:mm:ss）显示为“刚刚”、“x分钟前”、“x小时前”、“x天前”，更早的显示日期；
	 * 解析不了的原样返回
	 */
	public static String friendlyTime(String serverDateText) {
		Date date;
		try {
			date = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.CHINA).parse(serverDateText);
		} catch (ParseException | NullPointerException e) {
			return serverDateText;
		}
		// Whole minutes since the server time, e.g. 150 gives 150 / 60 = 2 hours ago and 3000
		// gives 2 days ago; a future time is negative and shows as just now.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		// From 30 days on, only the leading yyyy-MM-dd part is kept.
		return serverDateText.substring(0, 10);
	}
}
