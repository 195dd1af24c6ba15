/*
 * Turns a wallet action code into a network request and, on success, into a web page. Each
 * dispatch stores the result listener with PluginManager, shows a spinner, then sends a
 * DeviceInfoRequest for pay or a PlainRequest for any other code. Every callback hides the spinner
 * first, then either launches a page through WebActivityLauncher or reports a code and message
 * through ResultReporter. The singleton keeps one spinner dialog that is shared across calls.
 */
package cn.bramelio.webankwallet.plugin.api;

import android.content.Context;

import cn.bramelio.webankwallet.plugin.api.code.CallMhtErrorCode;
import cn.bramelio.webankwallet.plugin.core.PluginManager;
import cn.bramelio.webankwallet.plugin.core.ResultReporter;
import cn.bramelio.webankwallet.plugin.core.WebActivityLauncher;
import cn.bramelio.webankwallet.plugin.request.BaseRequest;
import cn.bramelio.webankwallet.plugin.request.DeviceInfoRequest;
import cn.bramelio.webankwallet.plugin.request.PlainRequest;
import cn.bramelio.webankwallet.plugin.request.Result;
import cn.bramelio.webankwallet.plugin.view.SpinnerDialog;

import java.util.HashMap;

class WalletDispatcher {
    private static final WalletDispatcher instance = new WalletDispatcher();
    /**
     * Built by showLoading from that call's context and set back to null by hideLoading.
     */
    private SpinnerDialog loadingDialog;

    public static WalletDispatcher getInstance() {
        return instance;
    }

    private WalletDispatcher() {
    }

    // type: 1 home, 2 pay, 3 history, 4 charge, 5 sign contract, 6 cancel contract
    public void dispatch(final Context context, final int type, final HashMap<String, String> params, ReceiveResult result) {
        PluginManager.getInstance().setResultListener(result);
        if (type == 2) {
            showLoading(context, "准备调起支付");
            // Payment is the only path that uses DeviceInfoRequest, which also takes the context.
            // Its success map supplies tn, appId and mhtOrderNo, while frontNotifyUrl comes from
            // the caller's params.
            new DeviceInfoRequest(context, params, new BaseRequest.Callback() {
                @Override
                public void onSuccess(HashMap<String, String> resultMap) {
                    hideLoading();
                    WebActivityLauncher.startPayment(context, resultMap.get("tn"), resultMap.get("appId"), resultMap.get("mhtOrderNo"), params.get("frontNotifyUrl"));

                }

                @Override
                public void onFailure(Result result) {
                    hideLoading();
                    // Payment failures go to the shared error reporter, while the PlainRequest
                    // branch sends failures to a reporter chosen by type.
                    ResultReporter.errorResult.report(result.getCode(), result.getMessage());
                }

                @Override
                public void onVerifyFailed() {
                    hideLoading();
                    // In both branches, verification failure is reported as PE014 and a missing
                    // response as PE002. Both go through errorResult whatever the type.
                    ResultReporter.errorResult.report(CallMhtErrorCode.PE014.name(),
                            CallMhtErrorCode.PE014.getErrorMsg());
                }

                @Override
                public void onNoResponse() {
                    hideLoading();
                    ResultReporter.errorResult.report(CallMhtErrorCode.PE002.name(),
                            CallMhtErrorCode.PE002.getErrorMsg());
                }
            });
        } else {
            showLoading(context, "准备打开钱包");
            new PlainRequest(params, new BaseRequest.Callback() {
                @Override
                public void onSuccess(HashMap<String, String> resultMap) {
                    hideLoading();
                    // Home, history and charge use only tn from the response. Sign and cancel also
                    // read agtType, userId and appId from the caller's params, not from the
                    // response. A code other than 1 or 3 to 6 opens no page.
                    if (type == 1) {
                        WebActivityLauncher.startHome(context, resultMap.get("tn"));
                    }
                    if (type == 3) {
                        WebActivityLauncher.startTransactionHistory(context, resultMap.get("tn"));
                    }
                    if (type == 4) {
                        WebActivityLauncher.startRecharge(context, resultMap.get("tn"));
                    }
                    if (type == 5) {
                        WebActivityLauncher.startSign(context, resultMap.get("tn"),
                                params.get("agtType"),
                                params.get("userId"),
                                params.get("appId"));
                    }
                    if (type == 6) {
                        WebActivityLauncher.startCancelContract(context, resultMap.get("tn"),
                                params.get("agtType"),
                                params.get("userId"),
                                params.get("appId"));
                    }
                }

                @Override
                public void onFailure(Result result) {
                    hideLoading();
                    // Each failure goes to the reporter that matches the type. A type with no
                    // branch here only hides the spinner and reports nothing.
                    if (type == 1) {
                        ResultReporter.homeResult.report(result.getCode(), result.getMessage());
                    }
                    if (type == 4) {
                        ResultReporter.chargeResult.report(result.getCode(), result.getMessage());
                    }
                    if (type == 3) {
                        ResultReporter.historyResult.report(result.getCode(), result.getMessage());
                    }
                    if (type == 5) {
                        ResultReporter.signResult.report(result.getCode(), result.getMessage());
                    }
                    if (type == 6) {
                        ResultReporter.cancelResult.report(result.getCode(), result.getMessage());
                    }
                }

                @Override
                public void onVerifyFailed() {
                    hideLoading();
                    ResultReporter.errorResult.report(CallMhtErrorCode.PE014.name(),
                            CallMhtErrorCode.PE014.getErrorMsg());
                }

                @Override
                public void onNoResponse() {
                    hideLoading();
                    ResultReporter.errorResult.report(CallMhtErrorCode.PE002.name(),
                            CallMhtErrorCode.PE002.getErrorMsg());
                }
            });
        }
    }

    /**
     * Forwards the value to PluginManager and keeps no environment state in this class.
     */
    public  static void setEnvironment(int env) {
        PluginManager.getInstance().setEnvironment(env);
    }

    private void showLoading(Context context,String message) {
        if (loadingDialog == null) {
            loadingDialog = new SpinnerDialog(context);
        }
        // A dialog still showing from an earlier dispatch is dismissed first, then given this
        // call's message and shown again.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.updateMessage(message);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Clearing the field makes the next showLoading build a new dialog bound to that call's
        // context.
        loadingDialog = null;
    }

}
