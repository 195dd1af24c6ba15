/*
 * Finishes the payment and contract flows after their page closes. It builds a query from the
 * APP_ID, MHT_ORDERNO, USER_ID and AGT_TYPE extras and sends it through RetryRequest for a payment
 * or SingleRetryRequest for a contract. QueryCallback then turns the outcome into one report and
 * finishes the activity. Success and server failures go through the flow's own reporter. A failed
 * signature check goes through errorResult as PE014, and no answer goes through it as PE002, so a
 * contract flow then receives a TransResp.
 */
package cn.bramelio.webankwallet.plugin.core;

import android.app.Activity;
import android.os.Bundle;

import cn.bramelio.webankwallet.plugin.api.code.CallMhtErrorCode;
import cn.bramelio.webankwallet.plugin.api.code.CallMhtStatusCode;
import cn.bramelio.webankwallet.plugin.request.BaseRequest;
import cn.bramelio.webankwallet.plugin.request.Result;
import cn.bramelio.webankwallet.plugin.request.RetryRequest;
import cn.bramelio.webankwallet.plugin.request.SingleRetryRequest;

import java.util.HashMap;

/**
 * Ends the payment and contract flows: once their page is closed, asks the server how the flow
 * ended, reports that, and finishes the activity.
 */
class ActionHandler {

    private final Activity activity;
    private final Bundle extras;

    public ActionHandler(Activity activity, Bundle extras, PageController controller) {
        this.activity = activity;
        this.extras = extras;
    }

    /**
     * SK003: whether the order was paid.
     */
    public void onPayPageClosed() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", extras.getString("APP_ID"));
        params.put("mhtOrderNo", extras.getString("MHT_ORDERNO"));
        // When answers are not JSON, WalletFlowsTest counts four queries for this request and two
        // for the contract one.
        new RetryRequest(params, new QueryCallback(ResultReporter.errorResult));
    }

    /**
     * AC007: whether the contract was signed (sign) or cancelled.
     */
    public void onContractPageClosed(boolean sign) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", extras.getString("APP_ID"));
        params.put("userId", extras.getString("USER_ID"));
        params.put("agtType", extras.getString("AGT_TYPE"));
        // The sign flag only chooses which model the result arrives in; the query itself is the
        // same either way.
        new SingleRetryRequest(params, new QueryCallback(sign ? ResultReporter.signResult : ResultReporter.cancelResult));
    }

    /**
     * Each branch reports before calling finish, so the merchant has its answer by the time the
     * page goes away.
     */
    private class QueryCallback implements BaseRequest.Callback {
        private final ResultReporter reporter;

        QueryCallback(ResultReporter reporter) {
            this.reporter = reporter;
        }

        @Override
        public void onSuccess(HashMap<String, String> respMap) {
            reporter.report(CallMhtStatusCode.CALL_MHT_SUCCESS.getCode(), CallMhtStatusCode.CALL_MHT_SUCCESS.getName());
            activity.finish();
        }

        @Override
        public void onFailure(Result result) {
            reporter.report(result.getCode(), result.getMessage());
            activity.finish();
        }

        @Override
        public void onVerifyFailed() {
            ResultReporter.errorResult.report(CallMhtErrorCode.PE014.name(), CallMhtErrorCode.PE014.getErrorMsg());
            activity.finish();
        }

        @Override
        public void onNoResponse() {
            ResultReporter.errorResult.report(CallMhtErrorCode.PE002.name(), CallMhtErrorCode.PE002.getErrorMsg());
            activity.finish();
        }
    }
}
