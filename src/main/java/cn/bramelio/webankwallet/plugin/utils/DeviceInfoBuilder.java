/*
 * Collects device and app details through DeviceInfoCollector and flattens them into a JSONObject
 * under fixed key names, adding constant plugin type and version entries. Callers reach one shared
 * instance through getInstance. Each buildInfo call replaces the stored object with a new one, so
 * a result returned earlier is not changed by later calls. With a null Context the result is an
 * empty object.
 */
package cn.bramelio.webankwallet.plugin.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import cn.bramelio.device.info.collector.DeviceInfoCollector;
import cn.bramelio.device.info.model.DeviceInfo;
import cn.bramelio.webankwallet.plugin.log.Logger;

public class DeviceInfoBuilder {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final DeviceInfoBuilder instance = new DeviceInfoBuilder();

    /**
     * Holds the object from the latest buildInfo call; buildInfo both stores and returns it.
     */
    private JSONObject info;

    public static DeviceInfoBuilder getInstance() {

        return instance;
    }

    private DeviceInfoBuilder() {
    }

    public JSONObject buildInfo(Context context) {

        // Starts from a fresh object on each call, so no key from a previous build carries over.
        info = new JSONObject();

        if (context != null) {
            // A new collector is made per call, so every build reads the device state afresh.
            DeviceInfo deviceInfo = new DeviceInfoCollector().collect(context);
            try {
                // JSONObject.put removes the key when the value is null, so a getter returning
                // null leaves its key out of the result.
                info.put("appIp", deviceInfo.getAppIp());
                info.put("appName", deviceInfo.getAppName());
                info.put("appPackage", deviceInfo.getAppPackage());
                info.put("appSignature", deviceInfo.getAppSignature());
                info.put("appVersion", deviceInfo.getAppVersion());
                info.put("mobileType", deviceInfo.getMobileType());
                info.put("networkType", deviceInfo.getNetworkType());
                info.put("phoneDeviceinfo", deviceInfo.getPhoneDeviceInfo());
                info.put("phoneMacaddr", deviceInfo.getPhoneMacAddr());
                info.put("phoneOsVersion", deviceInfo.getPhoneOsVersion());
                info.put("phoneSystem", deviceInfo.getPhoneSystem());
                info.put("phoneUniquekey", deviceInfo.getPhoneUniqueKey());
                // These two entries are literals, not read from the device.
                info.put("pluginType", "webankwalletsdk");
                info.put("pluginVersion", "1.0.0");
                info.put("rootFlag", deviceInfo.getRootFlag());
                info.put("screenDensity", deviceInfo.getScreenDensity());
                info.put("screenResolution", deviceInfo.getScreenResolution());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Logger.logVerbose("context为NULL");
        }

        // Empty when the context was null, and partly filled after a JSON error.
        return info;
    }
}
