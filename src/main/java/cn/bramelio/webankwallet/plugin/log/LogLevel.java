/*
 * Six log severities, declared in order from Verbose up to Wtf.
 */
package cn.bramelio.webankwallet.plugin.log;

public enum LogLevel {
    Verbose,
    Debug,
    Info,
    Warn,
    Error,
    Wtf;
}
