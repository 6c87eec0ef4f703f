/*
 * Builds three JSON objects: the device, the user's locale and network, and this app's package.
 * Each method collects its values inside one try block. If a call fails, the error is logged and
 * the object comes back with only the keys added before the failure; it is never null.
 */
package com.miui.zeus.utils.clientInfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import com.miui.zeus.logger.Logger;

import java.util.Locale;

/**
 * The client's device, user and application info sent with SDK requests.
 */
public final class ClientInfo {
    private static final String TAG = "ClientInfo";

    private ClientInfo() {
    }

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            // Width and height are in pixels, read from the context's current display metrics.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            json.put("model", Build.MODEL);
            json.put("make", Build.MANUFACTURER);
            json.put("os", Build.VERSION.RELEASE);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("screenWidth", metrics.widthPixels);
            json.put("screenHeight", metrics.heightPixels);
            // The locale's text form, such as en_US.
            json.put("locale", Locale.getDefault().toString());
        } catch (Exception e) {
            Logger.e(TAG, "device info exception", e);
        }
        return json;
    }

    public static JSONObject getUserInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service and no active network both report "none". Otherwise
            // the network's type name is used, such as WIFI or MOBILE.
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            json.put("language", Locale.getDefault().getLanguage());
            // The country code can be empty when the default locale names only a language.
            json.put("country", Locale.getDefault().getCountry());
            json.put("network", network == null ? "none" : network.getTypeName());
        } catch (Exception e) {
            Logger.e(TAG, "user info exception", e);
        }
        return json;
    }

    public static JSONObject getApplicationInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            // If this package can't be found, the exception comes before any put, so the object is
            // returned empty.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("packageName", context.getPackageName());
            json.put("version", info.versionName);
            json.put("versionCode", info.versionCode);
        } catch (Exception e) {
            Logger.e(TAG, "application info exception", e);
        }
        return json;
    }
}
