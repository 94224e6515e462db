/*
 * Lenient conversions for loosely typed values. Each parser returns the caller's default instead
 * of throwing, and numbers are formatted for display without trailing zeros.
 */
package app.channel;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 值的转换与格式化：对象转字符串/数字/布尔，价格数值格式化为不带多余零的字符串。
 */
public class DateFormatUtil {

    public static String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public static String orDefault(String value, String defValue) {
        // Both null and "" give the default.
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    public static int parseInt(String value, int defValue) {
        try {
            // Surrounding spaces are allowed, so " 42 " gives 42. Null or non-integer text gives
            // the default; "4.2" gives the default.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static double parseDouble(String value, double defValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int toInt(Object value, int defValue) {
        // Numbers are truncated, so 3.9 gives 3; other objects go through their string form.
        if (value instanceof Number) return ((Number) value).intValue();
        return value == null ? defValue : parseInt(String.valueOf(value), defValue);
    }

    public static double toDouble(Object value, double defValue) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        return value == null ? defValue : parseDouble(String.valueOf(value), defValue);
    }

    public static boolean toBoolean(Object value, boolean defValue) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value == null) return defValue;
        String text = String.valueOf(value).trim();
        // Only true/false in any case and 1/0 are recognised; "yes" returns the default.
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) return true;
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) return false;
        return defValue;
    }

    /** "14.0dip"、"12sp"、"8px" 之类的尺寸文本取出数值，无法解析时为 0 */
    public static float parseDimen(String text) {
        if (text == null) return 0;
        // Only the trailing run of characters other than digits, '.' and '-' is removed. "14.0dip"
        // gives 14.0 and "8px" gives 8, while "abc" becomes empty and parsing falls to 0.
        String number = text.trim().replaceAll("[^0-9.\\-]+$", "");
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 数值的普通写法，最多四位小数，去掉多余的零：2500.0 为 "2500" */
    public static String format(double value) {
        // Rounds half up to four places first, so 2.12345 gives "2.1235". Stripping turns 2500.0
        // into 2.5E+3, and toPlainString brings it back to "2500". NaN or infinity makes
        // BigDecimal.valueOf throw.
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
