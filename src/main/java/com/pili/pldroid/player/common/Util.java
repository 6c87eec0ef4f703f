package com.pili.pldroid.player.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Device, network and app facts the player reports to its engine.
 */
public class Util {
    /** "WIFI", "None" when not connected, the mobile network's kind such as "4G", else "Unknown". */
    public static String netType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "None";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "Unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    /** {SSID, RSSI}. */
    public static String[] getWifiInfo(Context ctx) {
        WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        return new String[] {info.getSSID(), String.valueOf(info.getRssi())};
    }

    /** {operator name, signal level}. */
    public static String[] getPhoneInfo(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        int level = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SignalStrength strength = tm.getSignalStrength();
            level = strength == null ? 0 : strength.getLevel();
        }
        return new String[] {tm.getNetworkOperatorName(), String.valueOf(level)};
    }

    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String replaceNull(String s) {
        return s == null ? "" : s;
    }

    public static String appName(Context ctx) {
        return ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString();
    }

    public static String appVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNumber(String s) {
        return s != null && s.matches("-?\\d+");
    }
}
