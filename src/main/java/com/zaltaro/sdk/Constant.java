/*
 * Reads the server and customer service URLs from the app's manifest meta-data. It also holds two
 * pieces of shared state: the kefu flag from login and the server URL read last.
 */
package com.zaltaro.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Constant {

    public static boolean isShowKefu = false; // 登录返回 kefu=1 时显示客服入口

    /**
     * Empty until getServerUrl is first called; GKNetManager reads whatever the latest call
     * stored.
     */
    static String serverUrl = ""; // 最近一次读到的服务器地址，供 GKNetManager 使用

    /**
     * 服务器地址，manifest 里 meta-data GK_SERVER_URL
     */
    public static String getServerUrl(Context context) {
        serverUrl = getMetaData(context, "GK_SERVER_URL");
        return serverUrl;
    }

    /**
     * 客服页面地址，manifest 里 meta-data GK_KEFU_URL
     */
    public static String getConstomerServiceUrl(Context context) {
        return getMetaData(context, "GK_KEFU_URL");
    }

    private static String getMetaData(Context context, String name) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives an empty string. A missing package lands in the catch and also
            // returns empty.
            value = appInfo.metaData.getString(name, "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
