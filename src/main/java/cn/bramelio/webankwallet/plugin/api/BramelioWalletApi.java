/*
 * Static entry points for the wallet plugin. Each action method hands the caller's context,
 * parameter map and result listener to the WalletDispatcher singleton, tagged with a fixed action
 * code that selects the request kind and the page opened on success. setEnv forwards an
 * environment value through the dispatcher to PluginManager, and getSetting returns the shared
 * Settings instance.
 */
package cn.bramelio.webankwallet.plugin.api;

import android.content.Context;

import java.util.HashMap;

public class BramelioWalletApi {

    public static Settings getSetting() {
        return Settings.getInstance();
    }

    public static void toHomePage(Context context, HashMap<String, String> params, ReceiveResult result) {
        WalletDispatcher.getInstance().dispatch(context, 1, params, result);
    }

    public static void toPay(Context context, HashMap<String, String> params, ReceiveResult result) {
        WalletDispatcher.getInstance().dispatch(context, 2, params, result);
    }

    /**
     * Charge uses code 4 and history uses code 3, matching the branches in WalletDispatcher rather
     * than the order of the methods here.
     */
    public static void toCharge(Context context, HashMap<String, String> params, ReceiveResult result) {
        WalletDispatcher.getInstance().dispatch(context, 4, params, result);
    }

    public static void toSearchHistory(Context context, HashMap<String, String> params, ReceiveResult result) {
        WalletDispatcher.getInstance().dispatch(context, 3, params, result);
    }

    public static void toSignContract(Context context, HashMap<String, String> params, ReceiveResult result) {
        WalletDispatcher.getInstance().dispatch(context, 5, params, result);
    }

    public static void toCancelContract(Context context, HashMap<String, String> params, ReceiveResult result) {
        WalletDispatcher.getInstance().dispatch(context, 6, params, result);
    }

    public static void setEnv(int env) {
        WalletDispatcher.getInstance().setEnvironment(env);
    }

}
