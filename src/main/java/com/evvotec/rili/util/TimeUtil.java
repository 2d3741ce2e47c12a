/*
 * Converts and compares local-time strings. farmatTime delegates to TimeUtils.string2Millis, and
 * both isSameDate overloads format each side to its yyyy-MM-dd day and compare the resulting
 * strings.
 */
package com.evvotec.rili.util;

import org.joda.time.DateTime;

/**
 * 时间字符串（yyyy-MM-dd HH:mm:ss）的换算与比较
 */
public class TimeUtil {
    //时间字符串转毫秒（本地时区），例如 2033-05-18 11:33:20（东八区）为 2000000000000
    public static Long farmatTime(String time) {
        // A string that fails to parse gives the current time rather than an error.
        return TimeUtils.string2Millis(time);
    }

    //两个时间是否同一天
    public static boolean isSameDate(String time1, String time2) {
        return SimpleDateFormatUtil.formatDate("yyyy-MM-dd", time1)
                .equals(SimpleDateFormatUtil.formatDate("yyyy-MM-dd", time2));
    }

    public static boolean isSameDate(DateTime dateTime, String time) {
        return SimpleDateFormatUtil.formatDate("yyyy-MM-dd", dateTime.toDate())
                .equals(SimpleDateFormatUtil.formatDate("yyyy-MM-dd", time));
    }
}
