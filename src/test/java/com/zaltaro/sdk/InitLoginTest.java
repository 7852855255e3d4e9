/*
 * Tests init and login against the stub server. No init call appears in these tests: the first
 * recorded code and the stored values come from the SdkTestBase setup, which used app1, key1,
 * style1 and kf1.
 */
package com.zaltaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

/** Init and login. */
public class InitLoginTest extends SdkTestBase {

    @Test
    public void initKeepsValuesAndAnswersSuccess() {
        assertEquals(Integer.valueOf(10001), codes.get(0));
        SharedPreferences sp = game.getSharedPreferences("params_info", 0);
        assertEquals("app1", sp.getString("appId", null));
        assertEquals("key1", sp.getString("appKey", null));
        assertEquals("style1", sp.getString("styleName", null));
        assertEquals("kf1", sp.getString("appId_kefu", null));
    }

    @Test
    public void loginLoadsPageAndDispatchesResult() {
        GKSdkManager.login(game, listener);
        GKInnerSdk inner = startInner();
        // openId and loginKey are empty before the first login. The uuid differs per install, so
        // only the prefix of the URL is compared.
        assertTrue(lastUrl(inner), lastUrl(inner).startsWith(
                "http://127.0.0.1:18090/static/style1/client.html?action=login&app_id=app1&app_key=key1&jp_login=0&openId=&loginKey=&uuid="));

        assertTrue(navigate(inner, "sdk://exit?action=login&open_id=o1&login_key=k1&kefu=1"));
        assertEquals(Integer.valueOf(1000), codes.get(1));
        assertEquals("o1", events.get(1).getStringExtra("open_id"));
        SharedPreferences sp = game.getSharedPreferences("params_info", 0);
        assertEquals("o1", sp.getString("openId", null));
        assertEquals("k1", sp.getString("loginKey", null));
        assertNotNull(MyWindowManager.getIv_float());
        assertTrue(inner.isFinishing());

        GKSdkManager.login(game, listener);
        // A second login carries the saved openId and loginKey in its URL.
        assertTrue(lastUrl(startInner()).contains("&openId=o1&loginKey=k1&"));
    }
}
