/*
 * Stand-in for the maker's device-info library, which no registry serves: the model that
 * DeviceInfoCollector fills, with the getters that DeviceInfoBuilder reads.
 */
package cn.bramelio.device.info.model;

public class DeviceInfo {
    public String appIp;
    public String appName;
    public String appPackage;
    public String appSignature;
    public String appVersion;
    public String mobileType;
    public String networkType;
    public String phoneDeviceInfo;
    public String phoneMacAddr;
    public String phoneOsVersion;
    public String phoneSystem;
    public String phoneUniqueKey;
    public String rootFlag;
    public String screenDensity;
    public String screenResolution;

    public String getAppIp() {
        return appIp;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppSignature() {
        return appSignature;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getMobileType() {
        return mobileType;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPhoneDeviceInfo() {
        return phoneDeviceInfo;
    }

    public String getPhoneMacAddr() {
        return phoneMacAddr;
    }

    public String getPhoneOsVersion() {
        return phoneOsVersion;
    }

    public String getPhoneSystem() {
        return phoneSystem;
    }

    public String getPhoneUniqueKey() {
        return phoneUniqueKey;
    }

    public String getRootFlag() {
        return rootFlag;
    }

    public String getScreenDensity() {
        return screenDensity;
    }

    public String getScreenResolution() {
        return screenResolution;
    }
}
