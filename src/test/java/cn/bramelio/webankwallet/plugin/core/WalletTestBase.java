/*
 * Shared Robolectric fixture for the SDK tests. Before each test it creates a WalletStubServer,
 * points PluginConfig's base-URL system property at that server and builds a merchant Activity;
 * after each test it stops the server and clears the property. Every ReceiveResult callback
 * appends its response to one shared list, and awaitResult reads that list in arrival order
 * through a private cursor. await keeps running the main looper while it waits, so work the SDK
 * posts there can run. The page helpers take the started WebActivity's views by their child
 * position.
 */
package cn.bramelio.webankwallet.plugin.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.bramelio.webankwallet.plugin.api.ReceiveResult;
import cn.bramelio.webankwallet.plugin.api.model.CancelContractResp;
import cn.bramelio.webankwallet.plugin.api.model.ChargeResp;
import cn.bramelio.webankwallet.plugin.api.model.HomeResp;
import cn.bramelio.webankwallet.plugin.api.model.SearchHistoryResult;
import cn.bramelio.webankwallet.plugin.api.model.SignContractResp;
import cn.bramelio.webankwallet.plugin.api.model.TransResp;
import cn.bramelio.webankwallet.stub.WalletStubServer;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A merchant's activity and listener, and the stand-in server the SDK is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WalletTestBase {
    /**
     * Created again for each test. Its base URL is the value the SDK reads from the system
     * property.
     */
    protected WalletStubServer server;
    protected Activity merchant;
    /**
     * A CopyOnWriteArrayList, so the test thread can poll size() while a callback on another
     * thread appends, with no extra locking.
     */
    protected final List<Object> results = new CopyOnWriteArrayList<>();

    /**
     * Each callback only records its argument, so the list keeps the order in which the SDK
     * delivered results. Tests must register this listener with PluginManager before starting a
     * page.
     */
    protected final ReceiveResult listener = new ReceiveResult() {
        public void onReceivedCouponData(JSONObject resp) { results.add(resp); }
        public void onBramelioHomePageResult(HomeResp resp) { results.add(resp); }
        public void onBramelioSearchHistoryResult(SearchHistoryResult resp) { results.add(resp); }
        public void onBramelioTransResult(TransResp resp) { results.add(resp); }
        public void onBramelioChargeResult(ChargeResp resp) { results.add(resp); }
        public void onSignContractResult(SignContractResp resp) { results.add(resp); }
        public void onCancelContractResult(CancelContractResp resp) { results.add(resp); }
    };

    @Before
    public void startServer() throws Exception {
        server = new WalletStubServer(0);
        // Set before any SDK call so the SDK's base URL resolves to this server. stopServer clears
        // it, so the value does not carry into later tests in the same JVM.
        System.setProperty(PluginConfig.BASE_URL_PROPERTY, server.getBaseUrl());
        merchant = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(PluginConfig.BASE_URL_PROPERTY);
    }

    /**
     * Runs the main looper, as the app's main thread would, until the condition holds.
     */
    protected static void await(BooleanSupplier condition) {
        // The deadline is 20 seconds from the call. The condition is checked before any idling, so
        // a condition that already holds returns at once; one that turns true after three passes
        // returns after about 30 ms of sleeps.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric does not run tasks posted to the main looper until the test idles it.
            // Without this call, a result the SDK posts there would never arrive and the wait
            // would time out.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait silently.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Index of the next unread entry in results. Only awaitResult advances it, so each result is
     * handed out once. JUnit makes a new instance for each test, so the index starts at 0 every
     * time.
     */
    private int resultsSeen;

    /**
     * The next result that reached the merchant's listener.
     */
    protected <T> T awaitResult(Class<T> type) {
        await(() -> results.size() > resultsSeen);
        // The cast throws ClassCastException when the next result has another type, for example a
        // SearchHistoryResult arriving where a HomeResp was expected.
        return type.cast(results.get(resultsSeen++));
    }

    /**
     * The WebActivity that the SDK started, created from its intent.
     */
    protected WebActivity awaitPage() {
        // Peeking waits without consuming the intent. getNextStartedActivity then removes it, so a
        // later awaitPage sees only a later start.
        await(() -> shadowOf(merchant).peekNextStartedActivity() != null);
        Intent intent = shadowOf(merchant).getNextStartedActivity();
        // Building the activity from the SDK's own intent means WebActivity reads its extras as it
        // would after a real launch. setup() takes it through create, start and resume.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    protected static ViewGroup pageRoot(Activity page) {
        // This is the view WebActivity set as its content. The helpers below depend on its child
        // order: 0 is the title bar, 1 the progress view and 2 the web view. A change to that
        // order makes these casts throw.
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected static TitleBar titleBar(Activity page) {
        return (TitleBar) pageRoot(page).getChildAt(0);
    }

    protected static WebView webView(Activity page) {
        return (WebView) pageRoot(page).getChildAt(2);
    }

    /**
     * The user finishing the page: its URL fetched from the stand-in.
     */
    protected static void finishPage(String url) throws Exception {
        // Opening the stream sends the GET request to the server. Reading every byte waits for the
        // full response, and try-with-resources then closes the connection.
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }
}
