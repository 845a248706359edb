/*
 * String helpers that forward each call to the matching StringUtils method and return its result.
 * The int overload of valueOrDefault maps to StringUtils.toIntOrDefault, and toStringSafe maps to
 * StringUtils.toText.
 */
package org.velreren.basecore.utils;

import com.velreren.baselib.utils.StringUtils;

import java.text.DecimalFormat;

/**
 * 字符串工具类
 *
 * @deprecated Use {@link StringUtils}
 */
@Deprecated
public class StringTool {
    /**
     * The pattern "#0.0" always keeps one integer digit and one decimal place. Example: 3.14
     * formats as "3.1" and 0.5 as "0.5".
     */
    protected final static DecimalFormat decimalFormat = new DecimalFormat("#0.0");

    private final static ThreadLocal<ReusableStringBuilder> threadLocalBuilder = new ThreadLocal<ReusableStringBuilder>() {
        @Override
        protected ReusableStringBuilder initialValue() {
            return createBuilder();
        }

        protected ReusableStringBuilder createBuilder() {
            return new ReusableStringBuilder(256, "appendParam");
        }
    };

    private final static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static boolean isEmpty(String str) {
        return StringUtils.isNullOrEmpty(str);
    }

    public static String nullToEmpty(String str) {
        return StringUtils.nullToEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }

    public static String valueOrDefault(Object _obj, String _defaultValue) {
        return StringUtils.valueOrDefault(_obj, _defaultValue);
    }

    /**
     * Converts the object to an int through StringUtils.toIntOrDefault, returning _defaultValue as
     * that method decides.
     */
    public static int valueOrDefault(Object _obj, int _defaultValue) {
        return StringUtils.toIntOrDefault(_obj, _defaultValue);
    }

    public static String trimToEmpty(String str) {
        return StringUtils.trimToEmpty(str);
    }

    public static String toStringSafe(Object msg) {
        return StringUtils.toText(msg);
    }
}
