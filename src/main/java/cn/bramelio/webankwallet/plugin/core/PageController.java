/*
 * Builds the page activity's whole view tree in its constructor. A TitleBar styled from the shared
 * Settings, a ProgressView 3dp high, and an ApiWebView taking the remaining height are stacked in
 * a vertical LinearLayout, which becomes the activity's content. The title bar's back and close
 * buttons, like the WebView's events, all go to the one PageCallback. The owner relays its
 * lifecycle through resume and pause, and must call destroyWebView before release, since release
 * nulls the fields the other methods use.
 */
package cn.bramelio.webankwallet.plugin.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bramelio.webankwallet.plugin.api.Settings;
import cn.bramelio.webankwallet.plugin.view.loading.ResourceUtils;

/**
 * Builds the page as the activity's content: title bar, progress bar, and the WebView filling the
 * rest.
 */
class PageController {

    private TitleBar titleBar;
    private ProgressView progressView;
    private ApiWebView webView;

    /**
     * The WebView's events plus the title bar's two buttons.
     */
    public interface PageCallback extends ApiWebView.WebViewCallback {
        void onBackBnClicked(View v);

        void onCloseBnClicked(View v);
    }

    public PageController(Activity activity, String title, ApiWebView.FrontNotifyHolder notifyHolder, final PageCallback callback) {
        // Settings are copied into the style once, here, so later changes to them reach only pages
        // built afterward.
        Settings settings = Settings.getInstance();
        TitleBar.TitleBarStyle style = new TitleBar.TitleBarStyle();
        style.title = title;
        style.backgroundColor = settings.titleBarBgColor;
        style.titleColor = settings.titleTextColor;
        style.closeTextColor = settings.closeBnTextColor;
        titleBar = new TitleBar(activity, style);
        titleBar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackBnClicked(v);
            }
        });
        titleBar.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCloseBnClicked(v);
            }
        });

        progressView = new ProgressView(activity);
        progressView.setLayoutParams(LayoutParamsFactory.createLinearParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(activity, 3)));

        webView = new ApiWebView(activity, notifyHolder, callback);
        // A height of 0 with weight 1 gives the WebView all the vertical space that the title bar
        // and progress bar leave.
        webView.setLayoutParams(LayoutParamsFactory.createWeightedLinearParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar);
        root.addView(progressView);
        root.addView(webView);
        activity.setContentView(root);
    }

    public ApiWebView getWebView() {
        return webView;
    }

    public TextView getTitleView() {
        return titleBar.getTitleView();
    }

    public ProgressView getProgressView() {
        return progressView;
    }

    /**
     * The flow has reached its end: back no longer steps through the page, so its button goes.
     */
    public void onFrontNotifyReached() {
        // GONE also frees the button's space in the title bar; WalletFlowsTest checks this after
        // the front notify URL loads.
        titleBar.getBackButton().setVisibility(View.GONE);
    }

    public void resume() {
        webView.onResume();
    }

    public void pause() {
        webView.onPause();
    }

    /**
     * Detaches the WebView from the root layout before destroying it. getParent is null once the
     * view is detached, so this can run only once.
     */
    public void destroyWebView() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }

    public void release() {
        titleBar = null;
        progressView = null;
        webView = null;
    }
}
