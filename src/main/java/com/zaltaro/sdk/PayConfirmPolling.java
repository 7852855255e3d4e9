/*
 * Asks the server's /api/pay_confirm whether the logged-in player's order is paid. polling clears
 * GKSdkManager.isOpenPay and builds the URL from appId, openId and loginKey in the params_info
 * preferences. A background thread then makes up to three GETs one second apart and stops at the
 * first JSON answer with code 1. The listener is called once, on the UI thread, with the outcome
 * and the last body read.
 */
package com.zaltaro.sdk;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 从支付应用返回后向服务器确认订单是否已支付
 */
public class PayConfirmPolling {

    public interface PayConfirmPollingListener {
        void onPayConfirm(boolean isSuccess, String result);
    }

    /**
     * At worst there are three requests with two one-second sleeps between them, and each request
     * is also bounded by a 5 s connect timeout and a 5 s read timeout.
     */
    private static final int MAX_TIMES = 3;
    private static final long INTERVAL = 1000;

    public static void polling(final Activity activity, final PayConfirmPollingListener listener) {
        GKSdkManager.isOpenPay = false;
        SharedPreferences sp = activity.getSharedPreferences("params_info", Activity.MODE_PRIVATE);
        final String url = Constant.getServerUrl(activity) + "/api/pay_confirm?app_id=" + encode(sp.getString("appId", ""))
                + "&open_id=" + encode(sp.getString("openId", "")) + "&login_key=" + encode(sp.getString("loginKey", ""));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                boolean paid = false;
                // The loop ends early once the order is paid. An interrupt during the sleep also
                // ends it and reports the result so far.
                for (int i = 0; i < MAX_TIMES && !paid; i++) {
                    if (i > 0) {
                        try {
                            Thread.sleep(INTERVAL);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    try {
                        result = get(url);
                        // A failed request or a body that is not JSON is logged and counts as
                        // unpaid. result keeps the last body read, or "" if none arrived.
                        paid = new JSONObject(result).optInt("code") == 1;
                    } catch (Exception e) {
                        DogLogUtil.logDog("pay_confirm failed: " + e);
                    }
                }
                final boolean isSuccess = paid;
                final String lastResult = result;
                // The listener is called on the UI thread, so it can touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPayConfirm(isSuccess, lastResult);
                    }
                });
            }
        }).start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // The whole body is read in 1 KB chunks before it is decoded as UTF-8, so a multibyte
        // character split across two chunks still decodes intact.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        conn.disconnect();
        return out.toString("UTF-8");
    }
}
