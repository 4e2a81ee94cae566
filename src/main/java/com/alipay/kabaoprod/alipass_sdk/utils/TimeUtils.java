/*
 * Checks a string strictly against the yyyy-MM-dd HH:mm:ss pattern.
 */
package com.alipay.kabaoprod.alipass_sdk.utils;

import com.alipay.kabaoprod.alipass_sdk.enums.Constants;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class TimeUtils {

	/**
	 * 是否为 yyyy-MM-dd HH:mm:ss 格式的有效日期（不接受 2月30日 之类）
	 */
	public static boolean isDateStringValid(String date) {
		if (date == null) {
			return false;
		}
		// A new SimpleDateFormat is built on each call because the class is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(Constants.TIME_FORMAT.getValue());
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// parse with a ParsePosition stops at the end of the match and ignores trailing text. The
		// index must therefore equal the length, so a valid date followed by an extra x is
		// rejected.
		return format.parse(date, pos) != null && pos.getIndex() == date.length();
	}
}
