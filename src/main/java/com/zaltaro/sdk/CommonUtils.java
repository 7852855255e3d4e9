/*
 * Small device helpers: whether a package is installed, a per-install id kept in the params_info
 * preferences, the build serial, and "android" followed by the release string.
 */
package com.zaltaro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public class CommonUtils {

    public static boolean isInstalledPackage(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and that is the
            // only path to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 首次生成随机 UUID，之后从 params_info 读取
     */
    public static String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("params_info", Activity.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        // An empty stored value means no id has been made yet. commit writes synchronously, so a
        // later call reads back the same id.
        if ("".equals(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    @SuppressWarnings("deprecation")
    public static String getIDFV() {
        return Build.SERIAL;
    }

    public static String getDeviceInfo() {
        return "android" + Build.VERSION.RELEASE;
    }
}
