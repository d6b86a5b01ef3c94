/*
 * Formats a timestamp given as a string of seconds, using the caller's pattern and the device's
 * default time zone.
 */
package com.velverix.zhuji.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 将秒级时间戳按指定格式转换为时间字符串
     * @param epochSeconds 秒级时间戳
     * @param pattern      如 yyyy-MM-dd、HH:mm
     */
    public static String format(String epochSeconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // The seconds are scaled to milliseconds; a string that is not a number throws
        // NumberFormatException.
        return format.format(new Date(Long.parseLong(epochSeconds) * 1000L));
    }
}
