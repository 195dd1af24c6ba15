/*
 * Wraps an Android WebView for the wallet's web pages and reports page events to a
 * WebViewCallback. The constructor derives a host from the shared front notify URL, then
 * configures settings and installs a WebViewClient and a WebChromeClient. The client compares each
 * URL the page navigates to against that host and signals when it is reached. The chrome client
 * forwards title, progress and file chooser requests, and intercepts prompt() messages whose dest
 * is mycards as coupon extra data. Pages can also ask to close through the ipnWalletApi JavaScript
 * object.
 */
package cn.bramelio.webankwallet.plugin.core;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.bramelio.webankwallet.plugin.api.code.ExtraDataFunId;
import cn.bramelio.webankwallet.plugin.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ApiWebView extends WebView {

    /**
     * Receives closePage from the JavaScript bridge and the front notify and extra data events;
     * the chrome client uses the constructor's parameter, which is the same object.
     */
    private WebViewCallback callback;
    /**
     * Host part of the front notify URL, or null when there is no URL or it is neither http nor
     * https; while it is null, no navigation counts as reaching the front notify page.
     */
    private String frontUrlHost;

    public static class FrontNotifyHolder {
        /**
         * Static, so one value is shared by every holder and every ApiWebView; it must be set
         * before the constructor runs, which reads it directly rather than through the holder
         * instance.
         */
        public static String frontNotifyUrl;

    }

    public interface WebViewCallback {
        void onFrontNotifyReached();
        void setPageTitle(String title);
        void onPageProgressChanged(int progress);
        void openFileChooser(ValueCallback<Uri> callback);
        void showFileChooser(ValueCallback<Uri[]> callback);
        void closePage();
        void handleExtraData(ExtraDataFunId type, JSONObject data);
    }

    public ApiWebView(Context context, FrontNotifyHolder notifyHolder, WebViewCallback callback) {
        super(context);
        this.callback = callback;
        // The holder is only null-checked; the URL itself comes from the static field.
        if (notifyHolder != null && FrontNotifyHolder.frontNotifyUrl != null) {
            String tempHost = null;
            String notifyUrl = FrontNotifyHolder.frontNotifyUrl;
            if (notifyUrl.startsWith("http://")) {
                tempHost = extractHost("http://", notifyUrl);
            } else if (notifyUrl.startsWith("https://")) {
                tempHost = extractHost("https://", notifyUrl);
            }
            frontUrlHost = tempHost;
        }
        configureSettings(context);
        setupClients(context, callback);
    }

    private String extractHost(String protocol, String url) {
        if (url == null) return null;
        String host = url.substring(protocol.length());
        if (host.contains("/")) {
            host = host.substring(0, host.indexOf("/"));
        }
        if (host.contains(":")) {
            host = host.substring(0, host.indexOf(":"));
        }
        return host;
    }

    /**
     * Parses the URL and compares hosts ignoring case; a URL with no host, or a null frontUrlHost,
     * never matches.
     */
    private boolean isFrontNotifyHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(frontUrlHost);
    }

    private void configureSettings(Context context) {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);
        // Every load bypasses the HTTP cache, so each page is fetched from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDefaultFontSize(15);
        // Pages call ipnWalletApi.callBackApp() to close. This call arrives on the WebView's
        // JavaScript bridge thread and is handed on to the main thread.
        addJavascriptInterface(new JsBridge(), "ipnWalletApi");
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private class JsBridge {
        @JavascriptInterface
        public void callBackApp() {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.closePage();
                }
            });
        }
    }

    private void setupClients(final Context context, final WebViewCallback viewCallback) {
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reaching the front notify host means the web flow has finished
                if (frontUrlHost != null && url != null && isFrontNotifyHost(url)) {
                    callback.onFrontNotifyReached();
                }
                // Returning false lets the WebView load the URL itself, so the notify page still
                // opens after the callback.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                try {
                    final JSONObject jsonObject = new JSONObject(message);
                    final String dest = jsonObject.getJSONObject("param")
                            .getJSONObject("info")
                            .getJSONObject("wmExtraData")
                            .getString("dest");
                    if (StringUtils.isEqual("mycards", dest)) {
                        callback.handleExtraData(ExtraDataFunId.COUPON, jsonObject);
                        // Consumed here, so the WebView shows no prompt dialog of its own.
                        result.confirm();
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // These three openFileChooser overloads carry no @Override; each passes the single-URI
            // callback on and ignores the accept type and capture arguments.
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (viewCallback != null) {
                    viewCallback.openFileChooser(uploadMsg);
                }
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                if (viewCallback != null) {
                    viewCallback.openFileChooser(uploadMsg);
                }
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (viewCallback != null) {
                    viewCallback.openFileChooser(uploadMsg);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (viewCallback != null) {
                    viewCallback.onPageProgressChanged(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // Blank titles and titles containing http keep the current title, so a page URL
                // reported as the title does not replace it.
                if (viewCallback != null && !StringUtils.isBlank(s) && !s.contains("http") && !s.contains("https")) {
                    viewCallback.setPageTitle(s);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (viewCallback != null) {
                    viewCallback.showFileChooser(filePathCallback);
                }
                // Returning true tells the WebView the callback has been taken over and
                // onReceiveValue will be called later; WebActivity does this in onActivityResult.
                return true;
            }
        });
    }
}
