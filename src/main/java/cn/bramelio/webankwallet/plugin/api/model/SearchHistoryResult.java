/*
 * Result holder with only respCode and respMsg, both null by default.
 */
package cn.bramelio.webankwallet.plugin.api.model;

public class SearchHistoryResult {
    public String respCode = null;

    public String respMsg = null;
}
