/*
 * Posts a JSON error report to the server's /api/app_error on a new thread for each call, so the
 * caller does not wait on the network. The base URL comes from Constant.serverUrl, which holds the
 * value Constant.getServerUrl read last.
 */
package com.zaltaro.sdk;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GKNetManager {

    /**
     * 后台线程把页面加载错误信息(JSON)提交到 <server>/api/app_error
     */
    public static void sendAppErrorMsg(final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(Constant.serverUrl + "/api/app_error").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode waits for the server's answer. A failure at any step is only
                    // logged.
                    DogLogUtil.logDog("app_error response=" + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    DogLogUtil.logDog("app_error failed: " + e);
                }
            }
        }).start();
    }
}
