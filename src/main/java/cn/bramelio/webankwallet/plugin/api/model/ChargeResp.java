/*
 * Result holder with public respCode, errorCode and respMsg strings, each null by default.
 */
package cn.bramelio.webankwallet.plugin.api.model;

public class ChargeResp {

    public String respCode = null;

    public String errorCode = null;

    public String respMsg = null;

}
