/*
 * Runs one request off the UI thread and hands the text response back on the main thread.
 * executeAsync wraps a Callback in an AsyncTask: the background step calls perform() and the
 * completion step passes the string to onResult(). doRequest is the blocking post that perform()
 * uses; it picks the HTTPS or plain HTTP poster by URL prefix and reduces failures to null.
 */
package cn.bramelio.webankwallet.plugin.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import cn.bramelio.webankwallet.plugin.log.Logger;
import cn.bramelio.webankwallet.plugin.utils.StringUtils;

class AsyncHttpHelper {

    /**
     * 发送请求,同步
     */
    protected static String doRequest(String url, String reqStr) {
        Logger.logDebug("通讯地址" + url);
        Logger.logDebug("通讯信息" + reqStr);

        //没有请求地址, 返回空串
        if (StringUtils.isEmpty(url))
            return "";

        String responseStr = null;
        // The https check must come first, because every https URL also starts with http; a URL
        // with neither prefix leaves responseStr null.
        if (url.startsWith("https")) {
            responseStr = HttpsPoster.postOverHttps(url, reqStr);
        } else if (url.startsWith("http")) {
            responseStr = HttpPoster.post(url, reqStr);
        }
        Logger.logDebug("通讯响应信息" + responseStr);

        //获取http响应
        if (responseStr == null || responseStr.equals("中小开发者HTTPS服务通讯失败")) {
            return null;
        }
        return responseStr.trim();
    }

    protected void executeAsync(final Callback callback) {
        final AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return callback.perform();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                callback.onResult(s);
            }
        };
        // Started from the main looper, so a subclass's constructor has set the fields that
        // perform() reads before it runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }

    protected interface Callback {
        String perform();

        void onResult(String result);
    }
}
