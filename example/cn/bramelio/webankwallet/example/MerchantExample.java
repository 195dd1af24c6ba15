/*
 * Runs two wallet calls end to end from a plain Robolectric activity against a WalletStubServer.
 * The first is a payment: its page address is requested directly, the page is opened in
 * WebActivity, and it is ended by clicking its first Button. The second is a home-page call with
 * no parameters. The ReceiveResult only prints, and print flags an answer whenever its line starts
 * with "on"; awaitAnswer uses that flag to know a callback ran while it pumps the main looper. The
 * base URL property is set before the first call and cleared at the end, because PluginConfig
 * reads it on every URL lookup.
 */
package cn.bramelio.webankwallet.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.bramelio.webankwallet.plugin.api.BramelioWalletApi;
import cn.bramelio.webankwallet.plugin.api.ReceiveResult;
import cn.bramelio.webankwallet.plugin.api.model.CancelContractResp;
import cn.bramelio.webankwallet.plugin.api.model.ChargeResp;
import cn.bramelio.webankwallet.plugin.api.model.HomeResp;
import cn.bramelio.webankwallet.plugin.api.model.SearchHistoryResult;
import cn.bramelio.webankwallet.plugin.api.model.SignContractResp;
import cn.bramelio.webankwallet.plugin.api.model.TransResp;
import cn.bramelio.webankwallet.plugin.core.PluginConfig;
import cn.bramelio.webankwallet.plugin.core.WebActivity;
import cn.bramelio.webankwallet.stub.WalletStubServer;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A merchant app's part, with Robolectric as its Android host: it pays an order on the stand-in
 * wallet server, playing the user who completes and closes the page, then opens the home page
 * without an appId, which the server refuses. Run with: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantExample {

    /**
     * True only when the latest printed line started with "on", meaning it came from one of the
     * callbacks below; any other print clears it.
     */
    private boolean answered;

    /**
     * Every callback prints a line starting with "on", which ends the current awaitAnswer wait;
     * none of them checks the values it prints.
     */
    private final ReceiveResult result = new ReceiveResult() {
        public void onReceivedCouponData(JSONObject resp) {
            print("onReceivedCouponData " + resp);
        }

        public void onBramelioHomePageResult(HomeResp resp) {
            print("onBramelioHomePageResult respCode=" + resp.respCode + " respMsg=" + resp.respMsg);
        }

        public void onBramelioSearchHistoryResult(SearchHistoryResult resp) {
            print("onBramelioSearchHistoryResult respCode=" + resp.respCode + " respMsg=" + resp.respMsg);
        }

        public void onBramelioTransResult(TransResp resp) {
            print("onBramelioTransResult respCode=" + resp.respCode + " errorCode=" + resp.errorCode + " respMsg=" + resp.respMsg);
        }

        public void onBramelioChargeResult(ChargeResp resp) {
            print("onBramelioChargeResult respCode=" + resp.respCode + " errorCode=" + resp.errorCode + " respMsg=" + resp.respMsg);
        }

        public void onSignContractResult(SignContractResp resp) {
            print("onSignContractResult respCode=" + resp.respCode + " errorCode=" + resp.errorCode + " respMsg=" + resp.respMsg);
        }

        public void onCancelContractResult(CancelContractResp resp) {
            print("onCancelContractResult respCode=" + resp.respCode + " errorCode=" + resp.errorCode + " respMsg=" + resp.respMsg);
        }
    };

    @Test
    public void payThenRefusedHomePage() throws Exception {
        // The getBaseUrl of this server is where every SDK request goes once the property below is
        // set.
        WalletStubServer server = new WalletStubServer(0);
        // Must be set before toPay, since ServerUrls prefers this property over the chosen
        // environment.
        System.setProperty(PluginConfig.BASE_URL_PROPERTY, server.getBaseUrl());
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        HashMap<String, String> order = new HashMap<>();
        order.put("appId", "demo-app");
        order.put("mhtOrderNo", "ORDER-" + System.currentTimeMillis());
        order.put("payChannelType", "13");
        order.put("frontNotifyUrl", "https://shop.example/paid");
        print("toPay " + order);
        BramelioWalletApi.toPay(app, order, result);
        // toPay answers asynchronously, so the looper is pumped until the shadow records an
        // intent; peek leaves that intent queued for getNextStartedActivity below.
        while (shadowOf(app).peekNextStartedActivity() == null) {
            runMainThread();
        }
        Intent page = shadowOf(app).getNextStartedActivity();
        String url = page.getStringExtra("URL");
        print("page opened: " + url);

        // Requesting the page address directly plays the user finishing the page; the server's
        // reply is printed as text.
        try (InputStream in = new URL(url).openStream()) {
            print("user completes the page: " + new String(in.readAllBytes(), "UTF-8"));
        }
        // The page activity is built from the same intent the SDK tried to start, so it sees the
        // same extras.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        print("user presses the page's close button");
        // findButton takes the first Button in depth-first order; the click is expected to lead to
        // a result callback, which awaitAnswer waits for.
        findButton(web.getWindow().getDecorView()).performClick();
        awaitAnswer();

        // With no appId the server refuses the call, so the answer comes back as a home-page
        // result and no page opens.
        HashMap<String, String> noAppId = new HashMap<>();
        print("toHomePage " + noAppId);
        BramelioWalletApi.toHomePage(app, noAppId, result);
        awaitAnswer();

        // Cleared so that later code in the same JVM goes back to the environment's URLs.
        server.stop();
        System.clearProperty(PluginConfig.BASE_URL_PROPERTY);
    }

    /**
     * For example "toPay {...}" leaves answered false, while "onBramelioTransResult respCode=00
     * ..." sets it true.
     */
    private void print(String line) {
        answered = line.startsWith("on");
        System.out.println(line);
    }

    /**
     * Clears the flag, then pumps until a callback prints. There is no time limit, so it must only
     * follow a call that ends in a callback.
     */
    private void awaitAnswer() throws InterruptedException {
        answered = false;
        while (!answered) {
            runMainThread();
        }
    }

    /**
     * idle runs everything queued on the main looper, such as results posted there; the short
     * sleep lets other threads finish their work and post more.
     */
    private static void runMainThread() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * Depth-first search in child order; returns the first Button met, or null when the tree has
     * none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
