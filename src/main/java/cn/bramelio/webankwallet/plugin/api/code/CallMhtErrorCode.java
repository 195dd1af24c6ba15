package cn.bramelio.webankwallet.plugin.api.code;

/**
 * SDK-side failures, reported with the constant's name as the error code.
 */
public enum CallMhtErrorCode {
    PE002("服务器无应答"),

    PE014("应答验签失败"),
    ;
    private String errorMsg = null;

    CallMhtErrorCode(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

}
