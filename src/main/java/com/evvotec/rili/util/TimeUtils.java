package com.evvotec.rili.util;

import com.evvotec.rili.adapter.HomeAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 毫秒、天数与星期的换算
 */
public class TimeUtils {
    //yyyy-MM-dd HH:mm:ss 转毫秒（本地时区），解析失败返回当前时间
    public static long string2Millis(String time) {
        // A new format per call: the calendar sync calls this from background threads, and the
        // shared SimpleDateFormat instances are not thread-safe.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    //相差的自然天数（本地时区），millis2 在后为正，例如 12-31 23:59 到 01-01 00:01 为 1
    public static int differentDays(long millis1, long millis2) {
        return HomeAdapter.differentDays(millis1, millis2);
    }

    //星期几，Calendar.DAY_OF_WEEK：1 周日 … 7 周六
    public static int getWeekIndex(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(string2Millis(time));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
