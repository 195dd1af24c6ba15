/*
 * Posts the caller's map as RSA-encrypted JSON to the wallet URL with no extra fields. It checks
 * the reply's signature over its sorted fields, and only responseCode A001 counts as success.
 * Failures are turned into a code and message through extractResult.
 */
package cn.bramelio.webankwallet.plugin.request;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.bramelio.webankwallet.plugin.core.PluginConfig;
import cn.bramelio.webankwallet.plugin.utils.JsonMapUtils;
import cn.bramelio.webankwallet.plugin.utils.StringUtils;

/**
 * 不附加额外参数的请求
 *
 */
public class PlainRequest extends BaseRequest {

	private Context context;

	public PlainRequest(HashMap<String, String> map, Callback callback) {
		super(map, callback);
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
		String reqParam = JsonMapUtils.toJsonObject(map).toString();
		// RsaEncryptor's block sizes assume a 2048-bit base64 X.509 key from PluginConfig; if
		// encryption fails, the body is null.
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
