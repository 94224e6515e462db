/*
 * Date helpers: day counting uses Calendar in the default time zone, and formatting uses a
 * SimpleDateFormat supplied by the caller.
 */
package app.channel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期计算与格式化。
 */
public class DateUtils {

    public static String formatTime(long timeMillis, SimpleDateFormat format, TimeZone timeZone) {
        // The zone is set on the caller's format object and stays set after the call.
        format.setTimeZone(timeZone);
        return format.format(new Date(timeMillis));
    }

    /** 两个时间点之间相隔的自然日数（本地时区） */
    public static int daysBetween(long startMillis, long endMillis) {
        // Both instants are moved to local midnight first. The extra hour absorbs days of 23 or 25
        // hours around daylight-saving changes: a 23-hour gap gives (23 + 1) / 24 = 1 day.
        return (int) ((startOfDay(endMillis) - startOfDay(startMillis) + 3600000L) / 86400000L);
    }

    private static long startOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
