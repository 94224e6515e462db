/*
 * Returns a new "yyyy-MM-dd HH:mm:ss" formatter with the English locale on every call.
 */
package dateformat;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用日期格式。
 */
public class DateFormats {

    public static SimpleDateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }
}
