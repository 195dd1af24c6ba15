/*
 * Null-tolerant string checks: blank treats whitespace-only text as empty while empty does not,
 * and equality treats two nulls as equal.
 */
package cn.bramelio.webankwallet.plugin.utils;

public class StringUtils {

    public static boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    public static boolean isEqual(String c1, String c2) {
        if (c1 == c2) {
            return true;
        }

        return c1 == null ? c2 == null : c1.equals(c2);
    }
}
