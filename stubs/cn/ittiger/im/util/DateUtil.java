package cn.ittiger.im.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for the ittiger IM library's DateUtil: formats dates as the chat shows and stores them. */
public class DateUtil {

	/** yyyy-MM-dd HH:mm:ss, the form of the chat records' send times. */
	public static String formatDatetime(Date date) {
		return formatDatetime(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatDatetime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** The date as digits only (yyyyMMddHHmmss), e.g. for a unique XMPP resource. */
	public static String formatInttime(Date date) {
		return formatDatetime(date, "yyyyMMddHHmmss");
	}

	/** Now, in the form of the chat records' send times, to compare with them. */
	public String formatDateTimen(Date date) {
		return formatDatetime(date);
	}
}
