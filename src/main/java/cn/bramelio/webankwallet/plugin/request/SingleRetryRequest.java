/*
 * Sends the AC007 query to the wallet URL and sends it once more if the first reply is missing,
 * unparsable, or has a responseCode other than A001 or A002. The last reply then goes through
 * BaseRequest's parse, signature and success checks. shouldRetry waits 3 seconds after a missing
 * reply and 200 ms otherwise, so at most two posts are made.
 */
package cn.bramelio.webankwallet.plugin.request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.bramelio.webankwallet.plugin.core.PluginConfig;
import cn.bramelio.webankwallet.plugin.utils.JsonMapUtils;
import cn.bramelio.webankwallet.plugin.utils.StringUtils;

/**
 * AC007 查询
 * 第一次异常后 重查一次
 */
public class SingleRetryRequest extends BaseRequest {

    public SingleRetryRequest(HashMap<String, String> map, Callback callback) {
        super(map, callback);
    }

    /**
     * Counts shouldRetry calls: the first call (attempts 1) may allow a retry, and the second
     * (attempts 2) always stops, whatever the reply.
     */
    private int attempts; //尝试次数

    @Override
    protected boolean shouldRetry(String response) {
        ++attempts;
        if (attempts > 1)
            return false;

        // A null reply, meaning the post itself failed, gets the longer 3000 ms wait; parse and
        // code failures wait 200 ms.
        if (response == null) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }

        HashMap<String, String> respMap = parseResponse(response);

        if (respMap != null) {
            // The reply is parsed without checking its signature; A002 ends the loop although only
            // A001 reaches onSuccess.
            if (StringUtils.isEqual("A001", respMap.get("responseCode")) || StringUtils.isEqual("A002", respMap.get("responseCode"))) {
                return false;
            } else {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;

            }
        } else {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    @Override
    String getUrl() {
        return PluginConfig.ServerUrls.getWalletUrl();
    }

    @Override
    boolean isSuccess(HashMap<String, String> map) {
        return StringUtils.isEqual("A001", map.get("responseCode"));
    }

    @Override
    Result parseResult(HashMap<String, String> map) {
        String[] result = extractResult(map);
        return new Result(result[0], result[1]);
    }

    @Override
    String buildRequest(HashMap<String, String> map) {
        // Written into the caller's map, so funcode and version stay there and are part of the
        // encrypted JSON.
        map.put("funcode", "AC007");
        map.put("version", "1.0.0");
        String reqParam = JsonMapUtils.toJsonObject(map).toString();
        return RsaEncryptor.encrypt(PluginConfig.Keys.getPublicKey(), reqParam.getBytes());
    }

    @Override
    boolean verifySignature(HashMap<String, String> map) {
        String signContent = buildSignContent(map);
        if (!RsaVerifier.verify(signContent, map.get("signature"),
                PluginConfig.Keys.getPublicKey()))
            return false;
        else
            return true;
    }

    @Override
    HashMap<String, String> parseResponse(String response) {
        JSONObject responseJson = null;
        try {
            responseJson = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseJson != null ? JsonMapUtils.toHashMap(responseJson) : null;
    }

}
