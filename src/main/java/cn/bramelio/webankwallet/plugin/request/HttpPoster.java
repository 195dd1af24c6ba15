/*
 * Sends one UTF-8, form-encoded POST and returns the response body. It returns null when the
 * status is not 200 or any IOException occurs. Both the connect and the read timeout are 30
 * seconds.
 */
package cn.bramelio.webankwallet.plugin.request;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.bramelio.webankwallet.plugin.log.Logger;

/**
 * http协议 post, HttpsPoster without the SSL part
 */
class HttpPoster {

    public static String post(String strURL, String reqStr) {
        Logger.logDebug("请求地址=" + strURL + "\n请求内容" + reqStr);

        HttpURLConnection conn = null;
        // Declared outside the try so the final return can read what was collected.
        StringBuilder strbuf = new StringBuilder();
        try {
            conn = (HttpURLConnection) new URL(strURL).openConnection();
            conn.setReadTimeout(30 * 1000);
            conn.setConnectTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestMethod("POST");
            conn.connect();

            Writer writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            writer.write(reqStr);
            writer.flush();

            // Reading the status completes the exchange; a non-200 answer returns null without its
            // body being read.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.i("网络异常", "响应码:" + responseCode);
                return null;
            }

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // readLine drops line terminators, so a two-line body "a" and "b" comes back as "ab".
            while ((line = rd.readLine()) != null) {
                strbuf.append(line);
            }
        } catch (IOException e) {
            Log.e("net error", "网络通讯失败");
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return strbuf.toString();
    }
}
