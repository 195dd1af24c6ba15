/*
 * Static logging front end. Each method derives a tag from the calling site through
 * ObjectFormatter.getCallerTag, then forwards the message or format arguments to one shared
 * LoggerImpl.
 */
package cn.bramelio.webankwallet.plugin.log;

public final class Logger {
    public static boolean debugEnabled = false;
    private static LoggerImpl impl = new LoggerImpl();
    public static String tag = "bramelio";

    public static void logVerbose(Object message) {
        // The local tag shadows the static field, so these methods never pass Logger.tag.
        String tag = ObjectFormatter.getCallerTag();
        impl.verbose(tag, message);
    }

    public static void logVerboseFormat(String format, Object... args) {
        String tag = ObjectFormatter.getCallerTag();
        impl.verboseFormat(tag, format, args);
    }

    public static void logDebug(Object message) {
        String tag = ObjectFormatter.getCallerTag();
        impl.debug(tag, message);
    }

    public static void logDebugFormat(String format, Object... args) {
        String tag = ObjectFormatter.getCallerTag();
        impl.debugFormat(tag, format, args);
    }
}
