/*
 * Runs plain JUnit checks on the date helpers. The first test sends standard out and standard
 * error into two buffers while the SimpleDateFormatUtil benchmark runs, then checks that each
 * buffer holds ten timing lines. The second test checks that date strings become local-time
 * millis, and how day differences, weekdays and same-date checks fall around midnight, a year end
 * and a leap February.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvotec.rili.util.SimpleDateFormatUtil;
import com.evvotec.rili.util.TimeUtil;
import com.evvotec.rili.util.TimeUtils;

import org.joda.time.DateTime;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Job 21 and the time rules the lists, details and calendar sync rest on (plain Java). */
public class UtilTest {

    /**
     * Splits on either line ending after trimming, so a trailing newline adds no empty line. There
     * must be exactly 10 lines, each reading 用时, then digits, then 毫秒, and a failing line is shown
     * as the assertion message.
     */
    private static void assertTimings(ByteArrayOutputStream printed) throws Exception {
        String[] lines = printed.toString("UTF-8").trim().split("\\r?\\n");
        assertEquals(10, lines.length);
        for (String line : lines) {
            assertTrue(line, line.matches("用时\\d+毫秒"));
        }
    }

    @Test
    public void dateFormatBenchmarkPrintsTimings() throws Exception {
        // The real streams are restored in finally, so a main that throws cannot leave later tests
        // printing into these buffers.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream cached = new ByteArrayOutputStream();
        ByteArrayOutputStream uncached = new ByteArrayOutputStream();
        try {
            // Autoflush with UTF-8 means every println reaches the buffer at once, and
            // assertTimings decodes it with the same charset.
            System.setOut(new PrintStream(cached, true, "UTF-8"));
            System.setErr(new PrintStream(uncached, true, "UTF-8"));
            SimpleDateFormatUtil.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertTimings(cached);
        assertTimings(uncached);
    }

    @Test
    public void timesParseToLocalMillisAndCountCalendarDays() {
        // GregorianCalendar uses the default time zone, so this pins string2Millis and farmatTime
        // to local time, not UTC.
        long expected = new GregorianCalendar(2033, Calendar.MAY, 18, 11, 33, 20).getTimeInMillis();
        assertEquals(expected, TimeUtils.string2Millis("2033-05-18 11:33:20"));
        assertEquals(Long.valueOf(expected), TimeUtil.farmatTime("2033-05-18 11:33:20"));

        long lastMinute = TimeUtils.string2Millis("2023-12-31 23:59:00");
        long firstMinute = TimeUtils.string2Millis("2024-01-01 00:01:00");
        // differentDays counts changes of calendar date, not 24-hour spans: two minutes across
        // midnight give 1, the reversed order gives -1, and 00:00 to 23:59:59 of one day gives 0.
        assertEquals(1, TimeUtils.differentDays(lastMinute, firstMinute));
        assertEquals(-1, TimeUtils.differentDays(firstMinute, lastMinute));
        assertEquals(0, TimeUtils.differentDays(TimeUtils.string2Millis("2024-01-01 00:00:00"),
                TimeUtils.string2Millis("2024-01-01 23:59:59")));
        // Six more days of December (25 to 31) plus 3 into January give 9, across the year
        // boundary.
        assertEquals(9, TimeUtils.differentDays(TimeUtils.string2Millis("2023-12-25 18:00:00"),
                TimeUtils.string2Millis("2024-01-03 08:00:00")));
        // 2024 is a leap year, so Feb 28 to Mar 1 passes Feb 29 and gives 2.
        assertEquals(2, TimeUtils.differentDays(TimeUtils.string2Millis("2024-02-28 12:00:00"),
                TimeUtils.string2Millis("2024-03-01 12:00:00")));

        // getWeekIndex returns Calendar's constants, in which SUNDAY is 1 and MONDAY is 2.
        assertEquals(Calendar.SUNDAY, TimeUtils.getWeekIndex("2023-12-31 23:59:59"));
        assertEquals(Calendar.MONDAY, TimeUtils.getWeekIndex("2024-01-01 00:00:00"));

        assertTrue(TimeUtil.isSameDate("2024-01-01 00:00:00", "2024-01-01 23:59:59"));
        assertFalse(TimeUtil.isSameDate("2023-12-31 23:59:59", "2024-01-01 00:00:00"));
        // The DateTime overload compares only the date: 23:59 and midnight of the same day match,
        // while midnight of the 2nd and 23:59:59 of the 1st do not.
        assertTrue(TimeUtil.isSameDate(new DateTime(2024, 1, 1, 23, 59), "2024-01-01 00:00:00"));
        assertFalse(TimeUtil.isSameDate(new DateTime(2024, 1, 2, 0, 0), "2024-01-01 23:59:59"));
    }
}
