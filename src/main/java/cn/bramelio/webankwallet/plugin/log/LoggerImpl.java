package cn.bramelio.webankwallet.plugin.log;

import android.util.Log;

/**
 * Writes to android.util.Log, and only while Logger.debugEnabled is set.
 */
final class LoggerImpl {

    public void verbose(String tag, Object message) {
        print(LogLevel.Verbose, tag, ObjectFormatter.format(message));
    }

    public void verboseFormat(String tag, String format, Object... args) {
        print(LogLevel.Verbose, tag, String.format(format, args));
    }

    public void debug(String tag, Object message) {
        print(LogLevel.Debug, tag, ObjectFormatter.format(message));
    }

    public void debugFormat(String tag, String format, Object... args) {
        print(LogLevel.Debug, tag, String.format(format, args));
    }

    private void print(LogLevel level, String tag, String message) {
        if (!Logger.debugEnabled) {
            return;
        }
        // LogLevel runs in the same order as Log's priorities, which start at VERBOSE.
        Log.println(Log.VERBOSE + level.ordinal(), tag, message);
    }
}
