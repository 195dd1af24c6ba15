/*
 * Defines the lifecycle shared by the request subclasses, and the constructor starts the exchange
 * at once. On the background thread, buildRequest turns the caller's map into a body, doRequest
 * posts it to getUrl(), and shouldRetry may repeat the post. On the main thread, the reply goes
 * through parseResponse, verifySignature and isSuccess, and exactly one of the four Callback
 * methods is called. The static helpers build the device-info block, the signing string and the
 * failure code/message pair.
 */
package cn.bramelio.webankwallet.plugin.request;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import cn.bramelio.webankwallet.plugin.log.Logger;
import cn.bramelio.webankwallet.plugin.utils.DeviceInfoBuilder;
import cn.bramelio.webankwallet.plugin.utils.StringUtils;

public abstract class BaseRequest extends AsyncHttpHelper {
    public BaseRequest(final HashMap<String, String> map, final Callback callback) {
        // The qualified name is needed because the public Callback declared below hides the
        // inherited AsyncHttpHelper.Callback inside this class.
        executeAsync(new AsyncHttpHelper.Callback() {
            @Override
            public String perform() {
                Logger.logDebug(map);

                String request = buildRequest(map);
                Logger.logDebug(request);
                String resp = doRequest(getUrl(), request);

                // The same encrypted body is resent each time, and getUrl() is asked again on
                // every attempt; with the default shouldRetry there is exactly one post.
                while (shouldRetry(resp)) {
                    resp = doRequest(getUrl(), request);
                }

                return resp;
            }

            @Override
            public void onResult(final String result) {
                // A failed post arrives here as null and ends in onNoResponse; only a non-empty
                // body is parsed and checked.
                if (StringUtils.isEmpty(result)) {
                    callback.onNoResponse();
                } else {
                    Logger.logDebug(result);
                    HashMap<String, String> respMap = parseResponse(result);
                    // Unparsable JSON and a bad signature are reported the same way, and the
                    // success code is only examined after the signature passes.
                    if (respMap == null || !verifySignature(respMap)) {
                        callback.onVerifyFailed();
                    } else {
                        Logger.logDebug(respMap);
                        if (isSuccess(respMap))
                            callback.onSuccess(respMap);
                        else
                            callback.onFailure(parseResult(respMap));
                    }
                }
            }
        });
    }

    /**
     * Called after every post with its raw reply; returning true sends the same request again, so
     * an override must bound itself. The base version never retries.
     */
    protected boolean shouldRetry(String response) {
        return false;
    }

    /**
     * 获取请求地址
     */
    abstract String getUrl();

    /**
     * 检查请求成功与否
     */
    abstract boolean isSuccess(HashMap<String, String> map);

    /**
     * 获取请求结果
     */
    abstract Result parseResult(HashMap<String, String> map);

    /**
     * 构建请求
     */
    abstract String buildRequest(HashMap<String, String> map);

    /**
     * 验证签名
     */
    abstract boolean verifySignature(HashMap<String, String> map);

    /**
     * 解析返回结果
     */
    abstract HashMap<String, String> parseResponse(String response);

    /**
     * Reads responseCode and the URL-decoded responseMsg and returns {code, message}; without a
     * responseMsg key it falls back to the PE011 pair.
     */
    protected static String[] extractResult(HashMap<String, String> respMap) {
        String errorCode = respMap.get("responseCode"); //错误码
        String errMsgKey = errorCode.equals("A002") ? "responseMsg" : "responseMsg";

        if (respMap.containsKey(errMsgKey)) {
            return splitCodeAndMessage(errorCode, URLDecoder.decode(respMap.get(errMsgKey)));
        }

        return new String[]{"PE011", "未知错误"};
    }

    /**
     * Prefixes the code only when the message has no '#' and the code is non-empty, then accepts
     * exactly two parts. Examples: code E100 with message bad gives {E100, bad}; X#Y gives {X, Y};
     * a#b#c gives {PE011, a#b#c}; an empty code with bad gives {PE011, bad}.
     */
    private static String[] splitCodeAndMessage(String code, String message) {
        if (!(message.contains("#") || TextUtils.isEmpty(code)))
            message = code + "#" + message;

        String strs[] = message.split("#");
        if (strs.length == 2)
            return strs;
        else
            return new String[]{"PE011", message};
    }

    public interface Callback {
        void onSuccess(HashMap<String, String> respMap);

        void onFailure(Result result);

        void onVerifyFailed();

        void onNoResponse();
    }

    /**
     * Returns the same JSON object with deviceInfo added, or null if the put throws.
     */
    protected static JSONObject putDeviceInfo(Context context, JSONObject reqJson, String appId, String channelType) {
        try {
            reqJson.put("deviceInfo", buildDeviceInfo(context, appId, channelType));
            return reqJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 创建设备信息， 包含 渠道标识， appId
     */
    private static JSONObject buildDeviceInfo(Context context, String appId, String channelType) {
        // appId and channelType are added to the object from DeviceInfoBuilder; if a put throws,
        // the object is returned as far as it got.
        JSONObject deviceInfo = DeviceInfoBuilder.getInstance().buildInfo(context);
        try {
            deviceInfo.put("appId", appId);
            deviceInfo.put("channelType", channelType);
            return deviceInfo;

        } catch (JSONException e) {
            return deviceInfo;
        }
    }

    /**
     * @param reqMap 待签名的字段(Map结构)
     * @return reqStr (String字符串)
     * @构建待验签的字符串。
     **/
    protected static String buildSignContent(HashMap<String, String> reqMap) {
        // Keys are sorted in natural String order so the same map always yields the same string;
        // signature, blank values and the literal text null are skipped. Example: {b=2, a=1,
        // signature=x, c=} gives a=1&b=2, and an empty map gives the empty string.
        Set<String> key = reqMap.keySet(); // 取出map中所有的key
        ArrayList<String> paramNames = new ArrayList<String>(key); // 转换为arrayList
        StringBuilder reqStr = new StringBuilder();
        String paramName;
        Collections.sort(paramNames); // 按key排序

        for (int i = 0; i < paramNames.size(); i++) { // 遍历所有值 构建待签名字符串
            paramName = paramNames.get(i);

            if (!"signature".equals(paramName)) { // sign参数不参与加签
                String value = reqMap.get(paramName);
                if (!"null".equals(value) && !StringUtils.isBlank(value)) {
                    reqStr.append(paramName + "=" + value + "&");
                }
            }
        }

        if (reqStr.length() > 0)
            reqStr.deleteCharAt(reqStr.length() - 1); // 去掉&
        return reqStr.toString();
    }
}
