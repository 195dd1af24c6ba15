/*
 * Checks under Robolectric, whose ShadowLog keeps every android.util.Log call, that SDK logging
 * appears only while Logger.debugEnabled is true. Entries must carry the first caller outside the
 * log package as their tag and the priority of the call. The class also checks that
 * ObjectFormatter formats arrays by depth. The @After step resets the static flag so no test leaks
 * it into another.
 */
package cn.bramelio.webankwallet.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import cn.bramelio.webankwallet.plugin.log.ArrayFormatter;
import cn.bramelio.webankwallet.plugin.log.Logger;
import cn.bramelio.webankwallet.plugin.log.ObjectFormatter;
import cn.bramelio.webankwallet.plugin.utils.DeviceInfoBuilder;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @After
    public void disableLogs() {
        Logger.debugEnabled = false;
    }

    /**
     * Keeps only the entries tagged by the two callers used here, leaving out anything else in the
     * log.
     */
    private static List<ShadowLog.LogItem> sdkLogs() {
        return ShadowLog.getLogs().stream()
                .filter(log -> log.tag.startsWith("DeviceInfoBuilder.") || log.tag.startsWith("LoggerTest."))
                .collect(Collectors.toList());
    }

    @Test
    public void sdkLogsReachAndroidLogTaggedWithTheCallerOnlyWhileEnabled() {
        // Neither call may log while the flag is off.
        DeviceInfoBuilder.getInstance().buildInfo(null);
        Logger.logDebug(new int[]{1, 2});
        assertTrue(sdkLogs().isEmpty());

        Logger.debugEnabled = true;
        DeviceInfoBuilder.getInstance().buildInfo(null);
        Logger.logDebug(new int[]{1, 2});
        Logger.logVerboseFormat("%s=%d", "n", 3);
        List<ShadowLog.LogItem> logs = sdkLogs();
        // Three entries are expected: the verbose line DeviceInfoBuilder.buildInfo writes for a
        // null context, the debug array, and the formatted verbose line.
        assertEquals(3, logs.size());
        assertEquals(Log.VERBOSE, logs.get(0).type);
        assertTrue(logs.get(0).tag, logs.get(0).tag.startsWith("DeviceInfoBuilder.buildInfo("));
        assertEquals("context为NULL", logs.get(0).msg);
        // Debug lands one priority above VERBOSE because LoggerImpl adds the LogLevel ordinal to
        // Log.VERBOSE.
        assertEquals(Log.DEBUG, logs.get(1).type);
        // The caller tag is this test method, whose name starts with "sdkLogs".
        assertTrue(logs.get(1).tag, logs.get(1).tag.startsWith("LoggerTest.sdkLogs"));
        // A one-level array is joined with a comma and a tab inside brackets.
        assertEquals("[1,\t2]", logs.get(1).msg);
        assertEquals("n=3", logs.get(2).msg);
    }

    @Test
    public void formatsFlatNestedEmptyAndObjectArrays() {
        assertEquals("null", ObjectFormatter.format(null));
        assertEquals("[]", ObjectFormatter.format(new long[0]));
        // The int array nested in an Object array is itself formatted as "[1]".
        assertEquals("[a,\tnull,\t[1]]", ObjectFormatter.format(new Object[]{"a", null, new int[]{1}}));
        // Depth 2 puts each row on its own line with a trailing newline; an empty outer array
        // gives an empty string.
        assertEquals("[1,\t2]\n[3]\n", ObjectFormatter.format(new int[][]{{1, 2}, {3}}));
        assertEquals("[x]\n[]\n", ObjectFormatter.format(new String[][]{{"x"}, {}}));
        assertEquals("", ObjectFormatter.format(new char[0][]));
        assertEquals(2, (int) ArrayFormatter.formatMultiArray(new int[][]{{1, 2}, {3}}).first.first);
        assertEquals(2, (int) ArrayFormatter.formatMultiArray(new int[][]{{1, 2}, {3}}).first.second);
        int[][][] cube = new int[1][1][1];
        // An array three levels deep is not formatted and falls back to String.valueOf.
        assertEquals(String.valueOf(cube), ObjectFormatter.format(cube));
    }
}
