/*
 * Hosts one web page flow for the plugin, chosen by the FUNCTION_ID extra set by
 * WebActivityLauncher. onCreate reads the intent extras, builds a PageController around the shared
 * front notify URL, loads the URL and creates an ActionHandler from the same extras. Page events
 * arrive through the PageCallback methods. Progress and title events update the controller's
 * views, file chooser requests start system pickers whose results return in onActivityResult, and
 * closing is routed per function ID to a listener or the ActionHandler. Back navigation walks the
 * WebView history until the front notify page is reached.
 */
package cn.bramelio.webankwallet.plugin.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import cn.bramelio.webankwallet.plugin.api.code.ExtraDataFunId;

import org.json.JSONObject;

public class WebActivity extends Activity implements PageController.PageCallback {

    private PageController controller;
    private Bundle extras;
    /**
     * 1 home, 2 payment, 3 transaction history, 4 recharge, 5 sign, 6 cancel contract, as set by
     * WebActivityLauncher.
     */
    private int functionId;
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackArray;
    private ActionHandler actionHandler;
    /**
     * Set once the front notify host is reached; from then on back closes the page instead of
     * going back in history.
     */
    private boolean frontNotifyReached = false;

    private String appId;
    private String mhtOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        extras = intent.getExtras();
        String url = extras.getString("URL");
        String title = extras.getString("PAGE_TITLE");
        functionId = extras.getInt("FUNCTION_ID");
        appId = extras.getString("APP_ID");
        mhtOrderNo = extras.getString("MHT_ORDERNO");
        ApiWebView.FrontNotifyHolder holder = new ApiWebView.FrontNotifyHolder();
        // The field is static, so this sets the value every ApiWebView constructor reads; it has
        // to come before the PageController is built.
        holder.frontNotifyUrl = intent.getExtras().getString("frontNotifyUrl");
        controller = new PageController(this, title, holder, this);
        loadPage(url);
        actionHandler = new ActionHandler(this, extras, controller);
    }

    private void loadPage(String url) {
        controller.getWebView().loadUrl(url);
    }

    @Override
    public void setPageTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            controller.getTitleView().setText(title);
        }
    }

    @Override
    public void onPageProgressChanged(int progress) {
        // At 100 the bar is hidden; any lower value shows it again if hidden and updates it, so a
        // new navigation brings the bar back.
        if (progress == 100)
            controller.getProgressView().setVisibility(View.GONE);
        else {
            if (controller.getProgressView().getVisibility() == View.GONE) {
                controller.getProgressView().setVisibility(View.VISIBLE);
            }
            controller.getProgressView().updateProgress(progress);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        fileCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        i.putExtra("return-data", true);
        // Request code 1 must match the onActivityResult branch that feeds the single-URI
        // callback, as code 2 does for the array callback below.
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 1);

    }

    @Override
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback) {
        fileCallbackArray = filePathCallback;
        Intent docIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        docIntent.addCategory(Intent.CATEGORY_OPENABLE);
        docIntent.setType("image/*");
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, docIntent);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooser, 2);
    }


    @Override
    public void closePage() {
        // Home, history and recharge notify their listener and finish here; payment and both
        // contract flows hand off to ActionHandler and are not finished by this method. Any other
        // ID does nothing.
        if (functionId == 1) {
            ListenerHolder.homeListener.onPageClosed();
            finish();
        }

        if (functionId == 3) {
            ListenerHolder.historyListener.onPageClosed();
            finish();
        }

        if (functionId == 4) {
            ListenerHolder.rechargeListener.onPageClosed();
            finish();
        }

        if (functionId == 2) {
            actionHandler.onPayPageClosed();
        }

        if (functionId == 5) {
            actionHandler.onContractPageClosed(true);
        }

        if (functionId == 6) {
            actionHandler.onContractPageClosed(false);
        }

    }

    @Override
    public void handleExtraData(ExtraDataFunId type, JSONObject jsonObject) {
        // Extra data is passed on only in the home flow; other flows drop it.
        if (functionId == 1) {
            ListenerHolder.homeListener.onExtraData(type, jsonObject);
            finish();
        }
    }

    @Override
    public void onFrontNotifyReached() {
        frontNotifyReached = true;
        controller.onFrontNotifyReached();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result;
        if (requestCode == 1) {
            if (null == fileCallback) {
                return;
            }
            // A cancelled pick or a missing intent gives null.
            result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == 2) {
            if (null == fileCallbackArray) {
                return;
            }
            result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // For the array callback a cancel delivers an empty array instead of null.
            if (result != null) {
                fileCallbackArray.onReceiveValue(new Uri[]{result});
            } else {
                fileCallbackArray.onReceiveValue(new Uri[0]);
            }
            fileCallbackArray = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            // Returning true consumes the key, so the default back handling never finishes the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackBnClicked(View v) {
        handleBack();
    }

    private void handleBack() {
        // Back also closes the page when the WebView has no history left.
        if (frontNotifyReached || !controller.getWebView().canGoBack()) {
            closePage();
        } else {
            controller.getWebView().goBack();
        }
    }

    @Override
    public void onCloseBnClicked(View v) {
        closePage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed before the controller releases its remaining resources.
        controller.destroyWebView();
        controller.release();
    }
}
