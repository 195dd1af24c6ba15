/*
 * Drives every BramelioWalletApi call under Robolectric against the test server of WalletTestBase
 * and checks the single result each call delivers. Flow tests open a page through open, which also
 * checks the loading dialog, the intent and the loaded URL. They then end the page by closing it
 * or by reaching the front notify URL; refused repeats a call with no parameters. Later tests
 * point PluginConfig.BASE_URL_PROPERTY at local HttpServers that answer with HTML or alter the
 * signed answer, or at a port nobody listens on, to reach PE014 and PE002.
 */
package cn.bramelio.webankwallet.plugin.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import cn.bramelio.webankwallet.plugin.api.BramelioWalletApi;
import cn.bramelio.webankwallet.plugin.api.ReceiveResult;
import cn.bramelio.webankwallet.plugin.api.model.CancelContractResp;
import cn.bramelio.webankwallet.plugin.api.model.ChargeResp;
import cn.bramelio.webankwallet.plugin.api.model.HomeResp;
import cn.bramelio.webankwallet.plugin.api.model.SearchHistoryResult;
import cn.bramelio.webankwallet.plugin.api.model.SignContractResp;
import cn.bramelio.webankwallet.plugin.api.model.TransResp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WalletFlowsTest extends WalletTestBase {

    /**
     * Shaped like BramelioWalletApi's static calls, so method references such as
     * BramelioWalletApi::toPay can be passed to open and refused.
     */
    interface Call {
        void start(Context context, HashMap<String, String> params, ReceiveResult result);
    }

    /**
     * Pairs consecutive arguments as key and value, so params("appId", "app1") gives {appId=app1};
     * an odd count throws on the last key.
     */
    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Starts the call, checks that the spinner shows until the page opens, and returns the page.
     */
    private WebActivity open(Call call, HashMap<String, String> params, int functionId) {
        // The loading dialog must show as soon as the call starts and be gone once the page is up.
        call.start(merchant, params, listener);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebActivity page = awaitPage();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent intent = page.getIntent();
        // Function ids used below: 1 home, 2 payment, 3 history, 4 recharge, 5 sign contract, 6
        // cancel contract.
        assertEquals(functionId, intent.getIntExtra("FUNCTION_ID", 0));
        // The page URL comes from the test server, and the WebView must have loaded exactly that
        // address.
        assertTrue(intent.getStringExtra("URL").startsWith(server.getBaseUrl() + "/page/"));
        assertEquals(intent.getStringExtra("URL"), shadowOf(webView(page)).getLastLoadedUrl());
        return page;
    }

    private <T> T refused(Call call, Class<T> type) {
        // No parameters at all, so the server refuses and the result arrives without any page
        // opening; the dialog must be gone by then.
        call.start(merchant, params(), listener);
        T resp = awaitResult(type);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return resp;
    }

    private static void close(WebActivity page) {
        // The same button a user would press; PageController forwards its click to the page's
        // PageCallback.
        titleBar(page).getCloseButton().performClick();
    }

    @Test
    public void homePageReportsClosingAndRefusal() {
        WebActivity page = open(BramelioWalletApi::toHomePage, params("appId", "app1"), 1);
        close(page);
        // "04" is the page-finished status the home flow reports on close, and the page must be
        // finishing.
        assertEquals("04", awaitResult(HomeResp.class).respCode);
        assertTrue(page.isFinishing());

        // The refusal keeps the server's message as respMsg, with respCode "01".
        HomeResp refusal = refused(BramelioWalletApi::toHomePage, HomeResp.class);
        assertEquals("01", refusal.respCode);
        assertEquals("缺少参数 appId", refusal.respMsg);
    }

    @Test
    public void homePageHandsCouponPromptToMerchantAndEnds() throws Exception {
        WebActivity page = open(BramelioWalletApi::toHomePage, params("appId", "app1"), 1);
        WebView webView = webView(page);
        // A prompt whose wmExtraData dest is "home" is not a coupon, so no result is delivered and
        // the page stays open.
        String other = "{\"param\":{\"info\":{\"wmExtraData\":{\"dest\":\"home\"}}}}";
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", other, "", null);
        assertTrue(results.isEmpty());
        assertFalse(page.isFinishing());

        String coupon = "{\"param\":{\"info\":{\"wmExtraData\":{\"dest\":\"mycards\",\"id\":\"c1\"}}}}";
        List<Boolean> answers = new ArrayList<>();
        // Records what the prompt was answered with; exactly one true answer is expected.
        JsPromptResult prompt = new JsPromptResult(answered -> answers.add(answered.getResult()));
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", coupon, "", prompt));
        assertEquals(Collections.singletonList(true), answers);
        // The whole prompt JSON reaches onReceivedCouponData unchanged, and the coupon also ends
        // the page.
        assertEquals(new JSONObject(coupon).toString(), awaitResult(JSONObject.class).toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void paymentSendsDeviceInfoAndReportsPaidAfterNotifyHostAndBack() throws Exception {
        WebActivity page = open(BramelioWalletApi::toPay, params("appId", "app1", "mhtOrderNo", "o1",
                "payChannelType", "13", "frontNotifyUrl", "https://shop.example/paid"), 2);
        // The merchant's frontNotifyUrl travels to the page in the intent.
        assertEquals("https://shop.example/paid", page.getIntent().getStringExtra("frontNotifyUrl"));
        // The first request to the server carries deviceInfo: appId, channelType copied from
        // payChannelType, the merchant package, "Android", and a resolution in the form
        // width*height.
        JSONObject deviceInfo = server.requests.get(0).getJSONObject("deviceInfo");
        assertEquals("app1", deviceInfo.getString("appId"));
        assertEquals("13", deviceInfo.getString("channelType"));
        assertEquals(merchant.getPackageName(), deviceInfo.getString("appPackage"));
        assertEquals("Android", deviceInfo.getString("phoneSystem"));
        assertTrue(deviceInfo.getString("screenResolution").matches("\\d+\\*\\d+"));

        // After finishPage, the order query is expected to answer as paid.
        finishPage(page.getIntent().getStringExtra("URL"));
        WebView webView = webView(page);
        // The WebView claims it can go back, so the test proves that back after the notify URL
        // ends the flow rather than stepping back in history.
        shadowOf(webView).setCanGoBack(true);
        // Loading an address under frontNotifyUrl, here with a query string, counts as reaching
        // the front notify URL and hides the back button.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/paid?r=1");
        assertEquals(View.GONE, titleBar(page).getBackButton().getVisibility());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        TransResp resp = awaitResult(TransResp.class);
        assertEquals("00", resp.respCode);
        // "00" is a status code, so no errorCode is set.
        assertNull(resp.errorCode);
        // goBack never ran, because the back key ended the flow instead.
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    @Test
    public void unpaidOrderIsQueriedOnceAndFails() throws Exception {
        // Without finishPage the order stays unpaid, so closing runs an SK003 query whose failure
        // code becomes errorCode under respCode "01".
        WebActivity page = open(BramelioWalletApi::toPay, params("appId", "app1", "mhtOrderNo", "o2"), 2);
        close(page);
        TransResp resp = awaitResult(TransResp.class);
        assertEquals("01", resp.respCode);
        assertEquals("ORDER_UNPAID", resp.errorCode);
        assertEquals("订单未支付", resp.respMsg);
        // Exactly one SK003 request is made, so a failure answer from the server is not retried.
        assertEquals(1, server.requests.stream().filter(r -> "SK003".equals(r.optString("funcode"))).count());
        assertTrue(page.isFinishing());

        TransResp refusal = refused(BramelioWalletApi::toPay, TransResp.class);
        assertEquals("01", refusal.respCode);
        // The payment refusal carries the server's code A002 as errorCode.
        assertEquals("A002", refusal.errorCode);
    }

    @Test
    public void historyPageReportsClosingAndRefusal() {
        close(open(BramelioWalletApi::toSearchHistory, params("appId", "app1"), 3));
        assertEquals("04", awaitResult(SearchHistoryResult.class).respCode);
        // SearchHistoryResult has no errorCode, so only respCode is checked.
        assertEquals("01", refused(BramelioWalletApi::toSearchHistory, SearchHistoryResult.class).respCode);
    }

    @Test
    public void chargePageReportsClosingAndRefusal() {
        close(open(BramelioWalletApi::toCharge, params("appId", "app1"), 4));
        assertEquals("04", awaitResult(ChargeResp.class).respCode);
        ChargeResp refusal = refused(BramelioWalletApi::toCharge, ChargeResp.class);
        assertEquals("01", refusal.respCode);
        assertEquals("A002", refusal.errorCode);
    }

    @Test
    public void signedContractReportsDone() throws Exception {
        WebActivity page = open(BramelioWalletApi::toSignContract,
                params("appId", "app1", "userId", "u1", "agtType", "1"), 5);
        // The contract extras are copied into the intent, where ActionHandler reads them for the
        // AC007 query.
        assertEquals("u1", page.getIntent().getStringExtra("USER_ID"));
        assertEquals("1", page.getIntent().getStringExtra("AGT_TYPE"));
        assertEquals("app1", page.getIntent().getStringExtra("APP_ID"));
        finishPage(page.getIntent().getStringExtra("URL"));
        close(page);
        // The contract is finished before closing, so the AC007 query answers success and the sign
        // model reports "00".
        assertEquals("00", awaitResult(SignContractResp.class).respCode);
        assertTrue(page.isFinishing());
    }

    @Test
    public void unfinishedContractIsQueriedOnceAndFails() {
        close(open(BramelioWalletApi::toSignContract, params("appId", "app1", "userId", "u1", "agtType", "1"), 5));
        SignContractResp resp = awaitResult(SignContractResp.class);
        assertEquals("01", resp.respCode);
        assertEquals("CONTRACT_UNFINISHED", resp.errorCode);
        // Only one AC007 request is made, and its failure code CONTRACT_UNFINISHED is reported as
        // errorCode.
        assertEquals(1, server.requests.stream().filter(r -> "AC007".equals(r.optString("funcode"))).count());
        assertEquals("01", refused(BramelioWalletApi::toSignContract, SignContractResp.class).respCode);
    }

    @Test
    public void cancelledContractReportsDone() throws Exception {
        WebActivity page = open(BramelioWalletApi::toCancelContract,
                params("appId", "app1", "userId", "u1", "agtType", "1"), 6);
        finishPage(page.getIntent().getStringExtra("URL"));
        close(page);
        assertEquals("00", awaitResult(CancelContractResp.class).respCode);
        // Once finished, the cancel flow also reports "00", and it refuses an empty call with
        // "01".
        assertEquals("01", refused(BramelioWalletApi::toCancelContract, CancelContractResp.class).respCode);
    }

    @Test
    public void queryAnswerThatIsNotJsonIsRetriedThenPE014() throws Exception {
        // Both pages open against the normal server first, so only their closing queries reach the
        // busy server set up next.
        WebActivity pay = open(BramelioWalletApi::toPay, params("appId", "app1", "mhtOrderNo", "o3"), 2);
        WebActivity sign = open(BramelioWalletApi::toSignContract, params("appId", "app1", "userId", "u1", "agtType", "1"), 5);
        AtomicInteger queries = new AtomicInteger();
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers every request with HTML and status 200, so the post succeeds but the answer is
        // not the JSON the SDK expects.
        busy.createContext("/", exchange -> {
            queries.incrementAndGet();
            byte[] body = "<html>busy</html>".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        busy.start();
        System.setProperty(PluginConfig.BASE_URL_PROPERTY, "http://127.0.0.1:" + busy.getAddress().getPort());
        try {
            close(pay);
            assertEquals("PE014", awaitResult(TransResp.class).errorCode);
            // Four queries are made for the payment. The counter is reset to 0 here so the
            // contract's two are counted on their own; both failures arrive as TransResp with
            // PE014.
            assertEquals(4, queries.getAndSet(0));
            close(sign);
            assertEquals("PE014", awaitResult(TransResp.class).errorCode);
            assertEquals(2, queries.get());
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void environmentChoosesServerUrls() {
        // Cleared so that the environment alone picks the URL; setEnv(1) selects the test
        // addresses and setEnv(0) selects production.
        System.clearProperty(PluginConfig.BASE_URL_PROPERTY);
        try {
            BramelioWalletApi.setEnv(1);
            assertEquals("https://wallet-test.bramelio.example/pay", PluginConfig.ServerUrls.getPayUrl());
            assertEquals("https://wallet-test.bramelio.example/wallet", PluginConfig.ServerUrls.getWalletUrl());
            BramelioWalletApi.setEnv(0);
            assertEquals("https://wallet.bramelio.example/wallet", PluginConfig.ServerUrls.getWalletUrl());
        } finally {
            // Restores production so later tests start from the default environment.
            BramelioWalletApi.setEnv(0);
        }
    }

    @Test
    public void requestLongerThanOneRsaBlockArrivesWhole() {
        StringBuilder remark = new StringBuilder();
        // Grows in 8-character steps to 704 characters, or 1056 UTF-8 bytes, far beyond the 256
        // bytes of one 2048-bit RSA block.
        while (remark.length() < 700) {
            remark.append("备注remark");
        }
        open(BramelioWalletApi::toHomePage, params("appId", "app1", "remark", remark.toString()), 1);
        // The server must decode the same text, showing that the request was carried whole.
        assertEquals(remark.toString(), server.requests.get(0).optString("remark"));
    }

    /**
     * Answers through a relay that alters the stand-in's signed answer before the SDK reads it.
     */
    private TransResp answerAlteredBy(Consumer<JSONObject> alteration) throws Exception {
        String stubUrl = server.getBaseUrl();
        HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Forwards the path and body to the test server, applies the alteration to its JSON answer
        // and passes that on. An answer that is not JSON fails the exchange with an IOException.
        relay.createContext("/", exchange -> {
            HttpURLConnection conn = (HttpURLConnection) new URL(stubUrl + exchange.getRequestURI()).openConnection();
            conn.setDoOutput(true);
            conn.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            byte[] body;
            try {
                JSONObject answer = new JSONObject(new String(conn.getInputStream().readAllBytes(), UTF_8));
                alteration.accept(answer);
                body = answer.toString().getBytes(UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        relay.start();
        System.setProperty(PluginConfig.BASE_URL_PROPERTY, "http://127.0.0.1:" + relay.getAddress().getPort());
        try {
            // The home-page call fails before any page opens, and the failure comes through
            // errorResult, hence a TransResp.
            BramelioWalletApi.toHomePage(merchant, params("appId", "app1"), listener);
            return awaitResult(TransResp.class);
        } finally {
            relay.stop(0);
        }
    }

    @Test
    public void tamperedOrUnsignedAnswerIsPE014() throws Exception {
        // Dropping "tn" from a signed answer makes the signature check fail; dropping "signature"
        // fails it as well.
        TransResp tampered = answerAlteredBy(answer -> answer.remove("tn"));
        assertEquals("PE014", tampered.errorCode);
        TransResp unsigned = answerAlteredBy(answer -> answer.remove("signature"));
        assertEquals("01", unsigned.respCode);
        assertEquals("PE014", unsigned.errorCode);
        // After either failure, no dialog is left showing and no page was started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(merchant).getNextStartedActivity());
    }

    @Test
    public void noServerAnswerIsPE002() throws Exception {
        // The socket closes at the end of the try, so nothing listens on that port and every
        // connection attempt fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(PluginConfig.BASE_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        // Even the history call reports PE002 as a TransResp, with respCode "01".
        TransResp resp = refused(BramelioWalletApi::toSearchHistory, TransResp.class);
        assertEquals("01", resp.respCode);
        assertEquals("PE002", resp.errorCode);
    }
}
