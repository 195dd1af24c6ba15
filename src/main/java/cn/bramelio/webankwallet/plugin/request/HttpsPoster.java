/*
 * Posts a text body over HTTPS and returns the reply body, or null on a non-200 status or on any
 * connection, protocol or TLS setup error. postOverHttps opens the connection and lets
 * configureConnection apply timeouts, headers and an SSL socket factory. It then sets POST, writes
 * the body as UTF-8, checks the status and reads the reply. The finally block disconnects the
 * connection on every path.
 */
package cn.bramelio.webankwallet.plugin.request;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import cn.bramelio.webankwallet.plugin.log.Logger;

/**
 * https协议 post
 */
class HttpsPoster {

    private static void configureConnection(HttpsURLConnection conn) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslcontext = SSLContext.getInstance("SSL");
        // 使用系统默认的证书校验
        sslcontext.init(null, null, new SecureRandom());
        // Timeouts are in milliseconds, so 30 * 1000 gives 30 seconds each for connecting and for
        // reading.
        conn.setReadTimeout(30 * 1000);
        conn.setConnectTimeout(30 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setSSLSocketFactory(sslcontext.getSocketFactory());

        //设置请求属性
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Charset", "UTF-8");
    }

    public static String postOverHttps(String strURL, String reqStr) {
        Logger.logDebug("请求地址=" + strURL + "\n请求内容" + reqStr);

        String responseStr;
        HttpsURLConnection conn = null;

        StringBuffer strbuf = new StringBuffer();
        URL url;
        String line;
        BufferedWriter writer;
        try {
            url = new URL(strURL);
            conn = (HttpsURLConnection) url.openConnection();

            configureConnection(conn); //配置connection 属性

            // The method must be set before connect(); a ProtocolException from this call is
            // caught below.
            conn.setRequestMethod("POST");    //将HTTP请求方法设定为POST
            conn.connect();

            //通过UTF－8编码将要发送的内容写到流中
            writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(reqStr);
            writer.flush();

            //接收响应，检查响应码， 若响应码为200，说明一切正常
            int responseCode = conn.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.i("网络异常", "响应码:" + responseCode);
                conn.disconnect();
                return null;
            }

            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));

            // readLine drops line terminators, so a multi-line body comes back joined without
            // newlines.
            while ((line = rd.readLine()) != null) {
                strbuf.append(line);
            }
        } catch (MalformedURLException e) {
            Log.e("net error", "网络地址解析错误");
            return null;
        } catch (ProtocolException e) {
            Log.e("net error", "HTTP方法名设置错误");
            return null;
        } catch (IOException e) {
            Log.e("net error", "网络输出流打开失败");
            return null;
        } catch (NoSuchAlgorithmException e) {
            Log.e("net error", "协议名错误");
            return null;
        } catch (KeyManagementException e) {
            // A KeyManagementException from SSLContext.init also ends in null, without logging.
            return null;
        } finally {
            url = null;
            writer = null;
            line = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
        responseStr = strbuf.toString();
        return responseStr;
    }
}
