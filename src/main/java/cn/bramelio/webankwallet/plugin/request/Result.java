/*
 * Holds a failure code and message, built by the request classes from extractResult's two-element
 * array.
 */
package cn.bramelio.webankwallet.plugin.request;

public class Result {
    private String code;
    private String message;

    public Result(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
