package com.miui.zeus.utils.clientInfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The client's device, user and application info sent with SDK requests.
 */
public final class a_2 {
    private static final String TAG = "ClientInfo";

    private a_2() {
    }

    public static JSONObject v(Context context) {
        JSONObject json = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            json.put("model", Build.MODEL);
            json.put("make", Build.MANUFACTURER);
            json.put("os", Build.VERSION.RELEASE);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("screenWidth", metrics.widthPixels);
            json.put("screenHeight", metrics.heightPixels);
            json.put("locale", Locale.getDefault().toString());
        } catch (Exception e) {
            com.miui.zeus.a.a_2.b(TAG, "device info exception", e);
        }
        return json;
    }

    public static JSONObject w(Context context) {
        JSONObject json = new JSONObject();
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            json.put("language", Locale.getDefault().getLanguage());
            json.put("country", Locale.getDefault().getCountry());
            json.put("network", network == null ? "none" : network.getTypeName());
        } catch (Exception e) {
            com.miui.zeus.a.a_2.b(TAG, "user info exception", e);
        }
        return json;
    }

    public static JSONObject x(Context context) {
        JSONObject json = new JSONObject();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("packageName", context.getPackageName());
            json.put("version", info.versionName);
            json.put("versionCode", info.versionCode);
        } catch (Exception e) {
            com.miui.zeus.a.a_2.b(TAG, "application info exception", e);
        }
        return json;
    }
}
