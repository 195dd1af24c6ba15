/*
 * Stand-in for the wallet server, which can't be had here. It listens on 127.0.0.1 and speaks the
 * SDK's protocol for real: it decrypts each request with the private half of the key whose public
 * half is in PluginConfig.Keys, keeps the orders, contracts and pages it hands out, and signs each
 * answer as BaseRequest.buildSignContent and RsaVerifier check it. GET of a page URL stands for the
 * user finishing that page.
 *
 * On its own: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=cn.bramelio.webankwallet.stub.WalletStubServer -Dexec.arguments=8080
 */
package cn.bramelio.webankwallet.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import cn.bramelio.webankwallet.plugin.core.PluginConfig;

public class WalletStubServer {

    // PKCS#8, Base64: the private half of the RSA key in PluginConfig.Keys.
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCxe6Gl1jZHClrRBqy879AvQkI7x3OccosbjFB+OTL4HJgB6MOpXChFJ9F5ZnqrWEDLq8s7TsHWxpxPeONVhZvGwfF+EVexCOHPQNzWeXcuo/QLsFsk0EzvsWD0hLtjFbUzOeiIp2m8Wk2wMnz1Vy+tLr0eyhniYuOrscFWLI7vuJbsozCo+soOLR1rw5+PS5Om4EsRQ3R7UQV3vnzz2ojBA/9rnWecMxcmBSTVEfHEO25hG5Img01qhKyzGayHrmRQNwGqddW1BbrJIWomxK/R+aK+wxZSgo2qlpppCbAXkgCPYdSFNoH9JA+4DgDmTgN1N3x1uyUQX0CKSwVYBMfvAgMBAAECggEAQwuV++SY6msx9WZVGKZq+X9JL/XfaYknnYd63MPUyj9a+NWqHC8xEzbAfeDFlDape4bxJf1RYkXyxF7BWgw31XRsOphojPry+mzhP6/w4tCSn1vGgnihp6ZVHumJNBv+MFS+z+iWG83tLRNVewStgPl3/cqQzqFWqgRjKZ95e3qXm4Nb5586D1OCWBSRe7xu0dj5uZTWsJt0+rKXjHacgMyIOjSXeCpyWO9tq6/nxK0rMtofncF4ig5CfaDEpusyKLU8+WYcMKC8GvouxQj18JMtEfTLggVdcBK1QhGWPRXkRVTn4x1UucSBSqrBq0Vw5jt+NIjgcNgB/j1hKh9wUQKBgQD5RGqi+KlDwTb65kUTCnWVp75IECWmOiLfd+D8TKTzJhbeGEW7C3DMS+ilEaNoPUwTm9n8CM18Rnpfp/ZurZL+UQ3t0EPj/tvYeqqfYzZRdIW1UOJuFdNf5gGO8VOsEznvQvjd9ug3tgazHG3DBX2JTcDVAQjN/BqwPDobRUrUBwKBgQC2Rtrigxu/NYYj5AHrU+++oIeXSrbfmfO37vkpLqXMycoDdwI+gOsMo7j5ymKO5ext87PS0Ouyw+gWwcotB/1L4KmFMsqtgh7fxqti8WNXjjJh9H3hPGAZpAddtT+83gf0ua/LGDG7Nz/90zSn06ZWe5b+pZCmqaHBCYZ7VNkC2QKBgDj5znYZ6Ha4P1zyLW/AwEfI49GM/04Tk80IlcCVtE5vsmJpoeazIsFPyImSkotNF4qT4Suex3lUkrwypD2AJ01CMbDeHeaLZq0AvOdZwhy0Sau8JUWMb5hH9qs5tipq6p8p68Cwozu4u6dNJDmjk6JCx4Toi56ptV/7JDz/ha8ZAoGAUQvoP1c0eyx9XHABOnWz3/rYzzh1X67AY0RqnRkUt53xqOC9qrT/zjruAIMwl4E8QxddGZuzcWUSSSwZjTREN/zI42TWIZf9ylo30mKqXT/ovw1K+18xC7WXYN86W+wNdY8qzw8O7cN/PIkwnH7LMyD43nkXfENonMBzf1sWsuECgYEA6jp1SXgUBQaG6MpYrQm46M9cvo0UXnHdItjRq8pe8fk5AnZ6cilEhmJD12pEQwSr3xDaDx1cy7neuJARzsEs+DIGLdjnQZfLDdaKQrwLwhTQC6Js+gqmGh+vUaaJNwT3fU8VcMQnG+L5kQ0XPahpYHuWmx9/Z5QKuZCCj6XiSxU=";

    private final HttpServer server;
    private final PrivateKey privateKey;
    private final AtomicInteger pageCount = new AtomicInteger();
    private final Set<String> completedPages = ConcurrentHashMap.newKeySet();
    // appId/mhtOrderNo -> the order's page
    private final Map<String, String> orderPages = new ConcurrentHashMap<>();
    // appId/userId/agtType -> the contract's latest page
    private final Map<String, String> contractPages = new ConcurrentHashMap<>();

    /**
     * Every request as it was decrypted, in the order it came.
     */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());

    public WalletStubServer(int port) throws Exception {
        privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pay", exchange -> answer(exchange, pay(decrypt(exchange))));
        server.createContext("/wallet", exchange -> answer(exchange, wallet(decrypt(exchange))));
        server.createContext("/page/", this::completePage);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, String> pay(JSONObject req) {
        String appId = req.optString("appId");
        String mhtOrderNo = req.optString("mhtOrderNo");
        if (appId.isEmpty() || mhtOrderNo.isEmpty()) {
            return refusal("A002", "缺少参数 appId 或 mhtOrderNo");
        }
        String order = appId + "/" + mhtOrderNo;
        Map<String, String> resp = new TreeMap<>();
        if ("SK003".equals(req.optString("funcode"))) {
            if (!completedPages.contains(String.valueOf(orderPages.get(order)))) {
                return refusal("A002", "ORDER_UNPAID#订单未支付");
            }
        } else {
            String page = newPage();
            orderPages.put(order, page);
            resp.put("tn", getBaseUrl() + page);
        }
        resp.put("responseCode", "A001");
        resp.put("appId", appId);
        resp.put("mhtOrderNo", mhtOrderNo);
        return resp;
    }

    private Map<String, String> wallet(JSONObject req) {
        String appId = req.optString("appId");
        if (appId.isEmpty()) {
            return refusal("A002", "缺少参数 appId");
        }
        String userId = req.optString("userId");
        String agtType = req.optString("agtType");
        String contract = appId + "/" + userId + "/" + agtType;
        Map<String, String> resp = new TreeMap<>();
        if ("AC007".equals(req.optString("funcode"))) {
            if (!completedPages.contains(String.valueOf(contractPages.get(contract)))) {
                return refusal("A002", "CONTRACT_UNFINISHED#协议未办理完成");
            }
        } else {
            String page = newPage();
            if (!userId.isEmpty() && !agtType.isEmpty()) {
                contractPages.put(contract, page);
            }
            resp.put("tn", getBaseUrl() + page);
        }
        resp.put("responseCode", "A001");
        return resp;
    }

    private String newPage() {
        return "/page/" + pageCount.incrementAndGet();
    }

    private Map<String, String> refusal(String code, String message) {
        Map<String, String> resp = new TreeMap<>();
        resp.put("responseCode", code);
        try {
            resp.put("responseMsg", URLEncoder.encode(message, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return resp;
    }

    private void completePage(HttpExchange exchange) throws IOException {
        completedPages.add(exchange.getRequestURI().getPath());
        send(exchange, 200, "<html><head><title>钱包</title></head><body>已完成</body></html>", "text/html");
    }

    /**
     * Base64 with line breaks, then 256-byte RSA/ECB/PKCS1 blocks, then JSON.
     */
    private JSONObject decrypt(HttpExchange exchange) throws IOException {
        try {
            byte[] body = Base64.getMimeDecoder().decode(exchange.getRequestBody().readAllBytes());
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int offset = 0; offset < body.length; offset += 256) {
                plain.write(cipher.doFinal(body, offset, Math.min(256, body.length - offset)));
            }
            JSONObject req = new JSONObject(plain.toString("UTF-8"));
            requests.add(req);
            return req;
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e), "text/plain");
            throw new IOException(e);
        }
    }

    /**
     * Signs the non-blank values sorted by key, k=v joined by &amp;, with SHA1withRSA.
     */
    private void answer(HttpExchange exchange, Map<String, String> resp) throws IOException {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : resp.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(privateKey);
            signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
            JSONObject json = new JSONObject(resp);
            json.put("signature", Base64.getEncoder().encodeToString(signature.sign()));
            send(exchange, 200, json.toString(), "application/json");
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        WalletStubServer server = new WalletStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Wallet stand-in at " + server.getBaseUrl()
                + "; point the SDK at it with -D" + PluginConfig.BASE_URL_PROPERTY + "=" + server.getBaseUrl());
    }
}
