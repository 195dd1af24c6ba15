/*
 * Tests WebActivity and ApiWebView against the local server. Most tests open the home page the way
 * the SDK does: they register the listener, call WebActivityLauncher.startHome and turn the
 * resulting intent into an activity. They then drive the page through Robolectric shadows: its
 * WebChromeClient, its JavaScript bridge, key and click events, and activity results. The Settings
 * object from getSetting is changed in place, and ApiWebView.FrontNotifyHolder.frontNotifyUrl is
 * static. Both outlive a test, so each is restored in a finally block.
 */
package cn.bramelio.webankwallet.plugin.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.bramelio.webankwallet.plugin.api.BramelioWalletApi;
import cn.bramelio.webankwallet.plugin.api.Settings;
import cn.bramelio.webankwallet.plugin.api.model.HomeResp;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class WebActivityTest extends WalletTestBase {

    private WebActivity openHomePage() {
        // The listener is registered before the launch so this page's results land in the shared
        // results list.
        PluginManager.getInstance().setResultListener(listener);
        WebActivityLauncher.startHome(merchant, server.getBaseUrl() + "/page/1");
        return awaitPage();
    }

    @Test
    public void titleBarShowsTheMerchantsSettings() {
        Settings settings = BramelioWalletApi.getSetting();
        // The four defaults are saved first so the finally block can restore them even if an
        // assertion fails. Otherwise later tests in the same JVM would see these colours.
        int[] defaults = {settings.backBnImgResId, settings.titleBarBgColor, settings.titleTextColor, settings.closeBnTextColor};
        settings.backBnImgResId = android.R.drawable.ic_delete;
        settings.titleBarBgColor = Color.BLUE;
        settings.titleTextColor = Color.YELLOW;
        settings.closeBnTextColor = Color.GREEN;
        try {
            TitleBar bar = titleBar(openHomePage());
            assertEquals(Color.BLUE, ((ColorDrawable) bar.getBackground()).getColor());
            assertEquals(Color.YELLOW, bar.getTitleView().getCurrentTextColor());
            assertEquals("首页", bar.getTitleView().getText().toString());
            assertEquals(Color.GREEN, bar.getCloseButton().getCurrentTextColor());
            // The title view must fill the bar's full height, not just wrap its text.
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, bar.getTitleView().getLayoutParams().height);
            // The shadow records the resource id the drawable was built from, which proves the
            // back button uses backBnImgResId.
            assertEquals(android.R.drawable.ic_delete, shadowOf(bar.getBackButton().getDrawable()).getCreatedFromResId());
        } finally {
            settings.backBnImgResId = defaults[0];
            settings.titleBarBgColor = defaults[1];
            settings.titleTextColor = defaults[2];
            settings.closeBnTextColor = defaults[3];
        }
    }

    @Test
    public void titleComesFromThePageUnlessBlankOrUrl() {
        WebActivity page = openHomePage();
        WebView webView = webView(page);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onReceivedTitle(webView, "我的钱包");
        // The blank title and the URL title both arrive after the real one. Neither may replace
        // it, so the title bar must still show the first title.
        chrome.onReceivedTitle(webView, "  ");
        chrome.onReceivedTitle(webView, "http://127.0.0.1/page/1");
        assertEquals("我的钱包", titleBar(page).getTitleView().getText().toString());
    }

    @Test
    public void progressBarHidesAtHundredAndShowsAgainBelow() {
        WebActivity page = openHomePage();
        WebView webView = webView(page);
        ProgressView progress = (ProgressView) pageRoot(page).getChildAt(1);
        // At 100 the bar hides. A later value of 30 must show it again and set its progress to 30.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 30);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(30, progress.getProgress());
    }

    @Test
    public void backStepsBackInThePageElseClosesIt() {
        WebActivity page = openHomePage();
        // With history present, the back button calls goBack exactly once and the page stays open.
        shadowOf(webView(page)).setCanGoBack(true);
        titleBar(page).getBackButton().performClick();
        assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());

        shadowOf(webView(page)).setCanGoBack(false);
        // With no history, the hardware back key closes the page and reports a HomeResp with
        // respCode "04" through the listener.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("04", awaitResult(HomeResp.class).respCode);
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageCallingCallBackAppClosesOnTheMainThread() throws Exception {
        WebActivity page = openHomePage();
        // "ipnWalletApi" is the name under which the page's JavaScript bridge object is registered
        // on the web view.
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("ipnWalletApi");
        Method callBackApp = bridge.getClass().getMethod("callBackApp");
        callBackApp.setAccessible(true);
        // The bridge method is called from a separate thread, as WebView does for JavaScript
        // interface methods.
        Thread bridgeThread = new Thread(() -> {
            try {
                callBackApp.invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        // Nothing has arrived yet after the join, so the close did not happen on the bridge
        // thread. The result only comes once awaitResult idles the main looper.
        assertTrue(results.isEmpty());
        assertEquals("04", awaitResult(HomeResp.class).respCode);
        assertTrue(page.isFinishing());
    }

    @Test
    public void fileChooserIsAnsweredOnceInBothForms() throws Exception {
        WebActivity page = openHomePage();
        WebView webView = webView(page);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        Uri image = Uri.parse("content://images/1");
        Intent chosen = new Intent().setData(image);

        // Older WebViews find openFileChooser by its signature.
        Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        openFileChooser.setAccessible(true);
        List<Uri> single = new ArrayList<>();
        openFileChooser.invoke(chrome, (ValueCallback<Uri>) single::add, "image/*");
        assertEquals(1, shadowOf(page).getNextStartedActivityForResult().requestCode);
        // A cancelled first request answers the callback with null.
        page.onActivityResult(1, Activity.RESULT_CANCELED, null);
        openFileChooser.invoke(chrome, (ValueCallback<Uri>) single::add, "image/*");
        page.onActivityResult(1, Activity.RESULT_OK, chosen);
        // The second RESULT_OK is a duplicate and must be ignored. That leaves exactly two
        // answers: null from the cancel, then the chosen image.
        page.onActivityResult(1, Activity.RESULT_OK, chosen);
        assertEquals(2, single.size());
        assertNull(single.get(0));
        assertEquals(image, single.get(1));

        List<Uri[]> multiple = new ArrayList<>();
        // The newer form returns true to show that it takes the request, even with null
        // FileChooserParams. It uses request code 2 and an ACTION_CHOOSER intent.
        assertTrue(chrome.onShowFileChooser(webView, multiple::add, null));
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        // In the array form, a cancel answers with an empty array rather than null.
        page.onActivityResult(2, Activity.RESULT_CANCELED, null);
        chrome.onShowFileChooser(webView, multiple::add, null);
        page.onActivityResult(2, Activity.RESULT_OK, chosen);
        page.onActivityResult(2, Activity.RESULT_OK, chosen);
        assertEquals(2, multiple.size());
        assertArrayEquals(new Uri[0], multiple.get(0));
        assertArrayEquals(new Uri[]{image}, multiple.get(1));
    }

    @Test
    public void frontNotifyHostMatchIgnoresCasePortAndPath() {
        int[] loaded = {0};
        // The proxy counts only onFrontNotifyReached calls and returns null for every method.
        ApiWebView.WebViewCallback callback = (ApiWebView.WebViewCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ApiWebView.WebViewCallback.class}, (proxy, method, args) -> {
                    loaded[0] += method.getName().equals("onFrontNotifyReached") ? 1 : 0;
                    return null;
                });
        ApiWebView.FrontNotifyHolder.frontNotifyUrl = "http://Shop.Example:8080/notify?x=1";
        try {
            ApiWebView webView = new ApiWebView(merchant, new ApiWebView.FrontNotifyHolder(), callback);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // Neither of these URLs reaches the callback: pay.example carries shop.example only in
            // its path, and about:blank has no host.
            client.shouldOverrideUrlLoading(webView, "https://pay.example/shop.example");
            client.shouldOverrideUrlLoading(webView, "about:blank");
            assertEquals(0, loaded[0]);
            // The host matches without regard to case, scheme, port or path. The callback fires,
            // and the method returns false so the WebView keeps loading.
            assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.example/other/page"));
            assertEquals(1, loaded[0]);

            // The notify URL has no scheme, so even the same-looking address does not match and
            // the count stays at 1.
            ApiWebView.FrontNotifyHolder.frontNotifyUrl = "shop.example/notify";
            // A new ApiWebView is built after each change to the static URL.
            webView = new ApiWebView(merchant, new ApiWebView.FrontNotifyHolder(), callback);
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/notify");
            assertEquals(1, loaded[0]);

            // The URL inside the query must not affect matching; the host is still shop.example,
            // so this load matches and the count becomes 2.
            ApiWebView.FrontNotifyHolder.frontNotifyUrl = "https://shop.example/paid?back=http://pay.example/";
            webView = new ApiWebView(merchant, new ApiWebView.FrontNotifyHolder(), callback);
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/paid");
            assertEquals(2, loaded[0]);
        } finally {
            // Reset to null so no other test inherits a notify URL.
            ApiWebView.FrontNotifyHolder.frontNotifyUrl = null;
        }
    }
}
