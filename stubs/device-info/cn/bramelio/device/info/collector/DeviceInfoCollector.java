/*
 * Stand-in for the maker's device-info library, which no registry serves. It reads each value
 * from the device for real: the package manager, Build, the display metrics and the network.
 */
package cn.bramelio.device.info.collector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

import cn.bramelio.device.info.model.DeviceInfo;

public class DeviceInfoCollector {

    public DeviceInfo collect(Context context) {
        DeviceInfo info = new DeviceInfo();
        PackageManager pm = context.getPackageManager();
        info.appPackage = context.getPackageName();
        info.appName = String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
        try {
            PackageInfo packageInfo = pm.getPackageInfo(info.appPackage, PackageManager.GET_SIGNATURES);
            info.appVersion = packageInfo.versionName;
            if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                info.appSignature = hex(MessageDigest.getInstance("SHA-1").digest(packageInfo.signatures[0].toByteArray()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        info.mobileType = Build.MODEL;
        info.phoneDeviceInfo = Build.MANUFACTURER + " " + Build.DEVICE;
        info.phoneOsVersion = Build.VERSION.RELEASE;
        info.phoneSystem = "Android";
        info.phoneUniqueKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.rootFlag = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? "1" : "0";

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.screenDensity = String.valueOf(metrics.densityDpi);
        info.screenResolution = metrics.widthPixels + "*" + metrics.heightPixels;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        info.networkType = network != null ? network.getTypeName() : "NONE";
        readNetworkInterface(info);
        return info;
    }

    /**
     * The first interface that is up and has an IPv4 address gives the IP and the MAC address.
     */
    private void readNetworkInterface(DeviceInfo info) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isLoopback() || !nif.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        info.appIp = address.getHostAddress();
                        byte[] mac = nif.getHardwareAddress();
                        info.phoneMacAddr = mac != null ? hex(mac) : null;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
