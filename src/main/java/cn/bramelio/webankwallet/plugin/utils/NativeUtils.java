/*
 * Declares one native string-to-string function; this class loads no native library itself.
 */
package cn.bramelio.webankwallet.plugin.utils;

/**
 *<b>功能：</b>Ndk调用<br>
 */
public class NativeUtils {
    public static native String getContent(String input);
}
