/*
 * Sends the caller's fields plus a device-info block to the pay URL as an RSA-encrypted JSON body,
 * and accepts only signed JSON replies whose responseCode is A001. buildRequest can read context
 * because BaseRequest starts the task through the main looper, after this constructor has stored
 * it.
 */
package cn.bramelio.webankwallet.plugin.request;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.bramelio.webankwallet.plugin.core.PluginConfig;
import cn.bramelio.webankwallet.plugin.utils.JsonMapUtils;
import cn.bramelio.webankwallet.plugin.utils.StringUtils;

public class DeviceInfoRequest extends BaseRequest {

    private Context context;

    public DeviceInfoRequest(Context context, HashMap<String, String> map, final Callback callback) {
        super(map, callback);
        this.context = context;
    }

    @Override
    String getUrl() {
        return PluginConfig.ServerUrls.getPayUrl();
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
        JSONObject json = JsonMapUtils.toJsonObject(map);
        // appId and payChannelType are read from the caller's map and copied into deviceInfo; the
        // JSON text is then encrypted by RsaEncryptor in 245-byte blocks.
        String reqStr = putDeviceInfo(context, json, map.get("appId"), map.get("payChannelType")).toString(); //添加设备信息

        return RsaEncryptor.encrypt(PluginConfig.Keys.getPublicKey(), reqStr.getBytes());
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
        // Invalid JSON yields null, which BaseRequest reports through onVerifyFailed.
        return responseJson != null ? JsonMapUtils.toHashMap(responseJson) : null;
    }
}
