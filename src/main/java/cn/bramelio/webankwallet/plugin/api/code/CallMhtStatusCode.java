/*
 * Status values for the merchant call. The constructor takes the display name first and the
 * two-digit code second, which is the reverse of the field order.
 */
package cn.bramelio.webankwallet.plugin.api.code;

public enum CallMhtStatusCode {
    CALL_MHT_SUCCESS("成功", "00"),

    CALL_MHT_FAIL("失败", "01"),

    CALL_MHT_CANCEL("取消", "02"),

    CALL_MHT_UNKNOWN("未知", "03"),

    CALL_MHT_PAGE_FINISH("页面已关闭", "04"),
    ;
    private String code = null;
    private String name = null;

    CallMhtStatusCode(String name, String code) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }


    public String getName() {
        return name;
    }

}
