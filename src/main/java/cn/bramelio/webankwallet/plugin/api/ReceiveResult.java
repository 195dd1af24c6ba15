package cn.bramelio.webankwallet.plugin.api;

import cn.bramelio.webankwallet.plugin.api.model.CancelContractResp;
import cn.bramelio.webankwallet.plugin.api.model.ChargeResp;
import cn.bramelio.webankwallet.plugin.api.model.HomeResp;
import cn.bramelio.webankwallet.plugin.api.model.SearchHistoryResult;
import cn.bramelio.webankwallet.plugin.api.model.SignContractResp;
import cn.bramelio.webankwallet.plugin.api.model.TransResp;

import org.json.JSONObject;

/**
 * Listener for wallet results. It is passed into every BramelioWalletApi call and registered with
 * PluginManager before that call's request is sent.
 */
public interface ReceiveResult {
    /**
     * Coupon data arrives as a raw JSONObject, not as a typed model.
     */
    void onReceivedCouponData(JSONObject resp);

    void onBramelioHomePageResult(HomeResp resp);

    void onBramelioSearchHistoryResult(SearchHistoryResult resp);

    void onBramelioTransResult(TransResp resp);

    void onBramelioChargeResult(ChargeResp resp);

    void onSignContractResult(SignContractResp resp);

    void onCancelContractResult(CancelContractResp resp);
}
