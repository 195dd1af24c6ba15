/*
 * Turns one status code and message into a flow's result model and hands it to the ReceiveResult
 * that PluginManager holds at that moment, so results go to the listener of the latest call.
 * report decides respCode and errorCode, and each of the six fixed instances implements deliver
 * for one model and one callback method. For example, report("04", msg) matches a status and
 * delivers respCode "04" with no errorCode. report("ORDER_UNPAID", "订单未支付") matches none and
 * delivers "01" with errorCode "ORDER_UNPAID", as WalletFlowsTest expects.
 */
package cn.bramelio.webankwallet.plugin.core;

import cn.bramelio.webankwallet.plugin.api.ReceiveResult;
import cn.bramelio.webankwallet.plugin.api.code.CallMhtStatusCode;
import cn.bramelio.webankwallet.plugin.api.model.CancelContractResp;
import cn.bramelio.webankwallet.plugin.api.model.ChargeResp;
import cn.bramelio.webankwallet.plugin.api.model.HomeResp;
import cn.bramelio.webankwallet.plugin.api.model.SearchHistoryResult;
import cn.bramelio.webankwallet.plugin.api.model.SignContractResp;
import cn.bramelio.webankwallet.plugin.api.model.TransResp;

/**
 * Builds one flow's result model and hands it to the ReceiveResult that PluginManager holds. A
 * CallMhtStatusCode code ("00", "04"...) becomes respCode; any other code is a failure, reported
 * as "01" with that code as errorCode where the model has one.
 */
public abstract class ResultReporter {

    /**
     * The payment's outcome and failures, and PE002/PE014 of every flow.
     */
    public static final ResultReporter errorResult = new ResultReporter() {
        @Override
        void deliver(ReceiveResult listener, String respCode, String errorCode, String respMsg) {
            TransResp resp = new TransResp();
            resp.respCode = respCode;
            resp.errorCode = errorCode;
            resp.respMsg = respMsg;
            listener.onBramelioTransResult(resp);
        }
    };

    /**
     * HomeResp gets no errorCode, so for a failure only respCode "01" and the message reach the
     * merchant.
     */
    public static final ResultReporter homeResult = new ResultReporter() {
        @Override
        void deliver(ReceiveResult listener, String respCode, String errorCode, String respMsg) {
            HomeResp resp = new HomeResp();
            resp.respCode = respCode;
            resp.respMsg = respMsg;
            listener.onBramelioHomePageResult(resp);
        }
    };

    /**
     * As with the home page, the failure's own code is dropped here.
     */
    public static final ResultReporter historyResult = new ResultReporter() {
        @Override
        void deliver(ReceiveResult listener, String respCode, String errorCode, String respMsg) {
            SearchHistoryResult resp = new SearchHistoryResult();
            resp.respCode = respCode;
            resp.respMsg = respMsg;
            listener.onBramelioSearchHistoryResult(resp);
        }
    };

    public static final ResultReporter chargeResult = new ResultReporter() {
        @Override
        void deliver(ReceiveResult listener, String respCode, String errorCode, String respMsg) {
            ChargeResp resp = new ChargeResp();
            resp.respCode = respCode;
            resp.errorCode = errorCode;
            resp.respMsg = respMsg;
            listener.onBramelioChargeResult(resp);
        }
    };

    public static final ResultReporter signResult = new ResultReporter() {
        @Override
        void deliver(ReceiveResult listener, String respCode, String errorCode, String respMsg) {
            SignContractResp resp = new SignContractResp();
            resp.respCode = respCode;
            resp.errorCode = errorCode;
            resp.respMsg = respMsg;
            listener.onSignContractResult(resp);
        }
    };

    public static final ResultReporter cancelResult = new ResultReporter() {
        @Override
        void deliver(ReceiveResult listener, String respCode, String errorCode, String respMsg) {
            CancelContractResp resp = new CancelContractResp();
            resp.respCode = respCode;
            resp.errorCode = errorCode;
            resp.respMsg = respMsg;
            listener.onCancelContractResult(resp);
        }
    };

    /**
     * Scans CallMhtStatusCode in order with exact string comparison. A null code matches nothing
     * and is delivered as a failure with a null errorCode.
     */
    public void report(String code, String message) {
        for (CallMhtStatusCode status : CallMhtStatusCode.values()) {
            if (status.getCode().equals(code)) {
                // A listener must already be set in PluginManager, because deliver calls it
                // directly.
                deliver(PluginManager.getInstance().getResultListener(), code, null, message);
                return;
            }
        }
        deliver(PluginManager.getInstance().getResultListener(),
                CallMhtStatusCode.CALL_MHT_FAIL.getCode(), code, message);
    }

    /**
     * Each implementation fills its model and calls exactly one ReceiveResult method; errorCode is
     * null when the code was a status.
     */
    abstract void deliver(ReceiveResult listener, String respCode, String errorCode, String respMsg);
}
