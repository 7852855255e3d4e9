/*
 * Turns a query such as open_id=o1&login_key=k1 into an Intent whose String extras hold the
 * URL-decoded values.
 */
package com.zaltaro.sdk;

import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DisposeReponseResult {

    /**
     * 把 sdk://exit 的参数 key=value&... 放进 Intent 的 String extra，没有参数时返回 null
     */
    public static Intent disposeReponseResult(String query) {
        Intent intent = null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty key (eq == 0) are skipped. The Intent is created
            // only at the first usable pair, so "a&=b" returns null.
            if (eq <= 0) {
                continue;
            }
            if (intent == null) {
                intent = new Intent();
            }
            try {
                intent.putExtra(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return intent;
    }
}
