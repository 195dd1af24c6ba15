/*
 * Starts WebActivity for one of six web flows; each method packs the page URL, a fixed page title
 * and a FUNCTION_ID that WebActivity.closePage uses to decide how the page ends.
 * FLAG_ACTIVITY_NEW_TASK lets the activity start from any Context, including a non-Activity one
 * such as the application context.
 */
package cn.bramelio.webankwallet.plugin.core;

import android.content.Context;
import android.content.Intent;

public class WebActivityLauncher {

    public static void startPayment(Context context, String url, String appId, String mhtOrderNo, String frontNotifyUrl) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("PAGE_TITLE", "支付");
        // FUNCTION_ID 2 routes closing to ActionHandler.onPayPageClosed.
        intent.putExtra("FUNCTION_ID", 2);
        intent.putExtra("APP_ID", appId);
        // Only the payment flow sets frontNotifyUrl; for the other flows WebActivity reads null
        // and no URL counts as reaching the front notify page.
        intent.putExtra("frontNotifyUrl", frontNotifyUrl);
        intent.putExtra("MHT_ORDERNO", mhtOrderNo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startHome(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("PAGE_TITLE", "首页");
        // FUNCTION_ID 1 is the only flow whose coupon extra data reaches a listener.
        intent.putExtra("FUNCTION_ID", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startTransactionHistory(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("PAGE_TITLE", "交易历史");
        intent.putExtra("FUNCTION_ID", 3);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startRecharge(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("PAGE_TITLE", "充值");
        intent.putExtra("FUNCTION_ID", 4);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startSign(Context context, String url, String agtType, String userId, String appId) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("PAGE_TITLE", "签约");
        // AGT_TYPE and USER_ID are not read by WebActivity itself; the whole extras bundle is
        // passed to ActionHandler.
        intent.putExtra("AGT_TYPE", agtType);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("APP_ID", appId);
        // FUNCTION_ID 5 closes through ActionHandler.onContractPageClosed(true); the cancel flow
        // below uses 6, which closes with false.
        intent.putExtra("FUNCTION_ID", 5);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startCancelContract(Context context, String url, String agtType, String userId, String appId) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("PAGE_TITLE", "解约");
        intent.putExtra("AGT_TYPE", agtType);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("APP_ID", appId);
        intent.putExtra("FUNCTION_ID", 6);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
