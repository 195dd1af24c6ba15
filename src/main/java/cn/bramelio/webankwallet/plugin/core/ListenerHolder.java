package cn.bramelio.webankwallet.plugin.core;

import cn.bramelio.webankwallet.plugin.api.code.CallMhtStatusCode;
import cn.bramelio.webankwallet.plugin.api.code.ExtraDataFunId;

import org.json.JSONObject;

/**
 * What WebActivity tells the home, history and recharge flows, which end when their page does.
 */
class ListenerHolder {

    static final PageListener homeListener = new PageListener(ResultReporter.homeResult);
    static final PageListener historyListener = new PageListener(ResultReporter.historyResult);
    static final PageListener rechargeListener = new PageListener(ResultReporter.chargeResult);

    static class PageListener {
        private final ResultReporter reporter;

        PageListener(ResultReporter reporter) {
            this.reporter = reporter;
        }

        void onPageClosed() {
            reporter.report(CallMhtStatusCode.CALL_MHT_PAGE_FINISH.getCode(),
                    CallMhtStatusCode.CALL_MHT_PAGE_FINISH.getName());
        }

        /**
         * The page's coupon prompt goes to the merchant as it came.
         */
        void onExtraData(ExtraDataFunId type, JSONObject data) {
            if (type == ExtraDataFunId.COUPON) {
                PluginManager.getInstance().getResultListener().onReceivedCouponData(data);
            }
        }
    }
}
