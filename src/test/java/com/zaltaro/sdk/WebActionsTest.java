package com.zaltaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;

import com.zaltaro.kefu.CSRequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** Plugin init, one-key login, user centre, keys, bad action and sdk://exit queries. */
public class WebActionsTest extends SdkTestBase {

    @Test
    public void applicationInitRunsOneKeyLoginInit() {
        GKSdkManager.applicationInit(game.getApplication());
        // The jverify init always calls back with 8000, so the logged line must carry that code.
        assertTrue(ShadowLog.getLogsForTag("GKInnerSdk").stream().anyMatch(log -> log.msg.startsWith("极光初始化code=8000")));
    }

    @Test
    public void oneKeyLoginAnswersThePage() {
        GKSdkManager.login(game, listener);
        GKInnerSdk inner = startInner();
        assertTrue(navigate(inner, "sdk://exit?action=jpushonekeylogin&method=cb"));
        // With the default failing answer the page's callback cb gets isSuccess 0; the code is
        // matched loosely because only its failure matters here.
        assertTrue(lastUrl(inner), lastUrl(inner).matches("javascript:cb\\(\\{\"code\":\\d+,\"isSuccess\":0\\}\\)"));
        for (JVerifyUIConfig config : new JVerifyUIConfig[]{JVerificationInterface.portraitConfig, JVerificationInterface.landscapeConfig}) {
            // Non-null drawables prove the SDK's image resources resolved for both orientations.
            assertNotNull(((ImageView) ((ViewGroup) config.customViews.get(0)).getChildAt(0)).getDrawable()); // logo_login_land
            assertNotNull(((ImageView) config.customViews.get(1)).getDrawable()); // btn_close
        }

        // A 6000 answer makes the page receive isSuccess 1, with the token and operator passed
        // through unchanged.
        JVerificationInterface.setLoginAuthAnswer(6000, "token1", "CM");
        try {
            navigate(inner, "sdk://exit?action=jpushonekeylogin&method=cb");
            assertEquals("javascript:cb({\"code\":6000,\"isSuccess\":1,\"content\":\"token1\",\"operator\":\"CM\"})", lastUrl(inner));
        } finally {
            // The answer lives in static fields, so it is restored here to keep later tests on the
            // failure default.
            JVerificationInterface.setLoginAuthAnswer(6001, "no carrier network", "");
        }
        assertFalse(inner.isFinishing());
        // One-key login answers only the page: the game listener hears nothing and the activity
        // stays open.
        assertEquals(1, codes.size()); // init only
    }

    @Test
    public void changeAccountFromUserCenter() {
        login("open_id=o1&login_key=k1&kefu=1");
        CSRequestParams role = new CSRequestParams();
        role.setServer_id("s1");
        GKSdkManager.updateRoleInfo(role);
        GKSdkManager.openUserCenter(game);
        GKInnerSdk inner = startInner();
        assertTrue(lastUrl(inner).startsWith(
                "http://127.0.0.1:18090/static/style1/client.html?action=user&app_id=app1&app_key=key1&open_id=o1&login_key=k1&uuid="));

        // Switching account from the user centre tells the game 1003, removes the floating icon
        // and closes the page.
        assertTrue(navigate(inner, "sdk://exit?action=user&type=changeAccount"));
        assertEquals(Integer.valueOf(1003), codes.get(codes.size() - 1));
        assertNull(MyWindowManager.getIv_float());
        assertTrue(inner.isFinishing());
        GKSdkManager.openCustomerService(game);
        // server_id is empty though s1 was set, so the account change also dropped the stored role
        // info.
        assertEquals("http://127.0.0.1:18090/kefu/index.html?app_id=kf1&server_id=&server_name=&role_name=", lastUrl(startInner()));
    }

    @Test
    public void changeAccountWithoutListenerKeepsCustomerServiceWorking() throws Exception {
        Field callBack = GKInnerSdk.class.getDeclaredField("mCallBack");
        callBack.setAccessible(true);
        // Clearing the static callback checks that changeAccount with no listener neither throws
        // nor breaks customer service afterwards.
        callBack.set(null, null); // a game that never gave a listener
        GKSdkManager.openUserCenter(game);
        navigate(startInner(), "sdk://exit?action=user&type=changeAccount");
        GKSdkManager.openCustomerService(game);
        assertEquals("http://127.0.0.1:18090/kefu/index.html?app_id=kf1&server_id=&server_name=&role_name=", lastUrl(startInner()));
    }

    @Test
    public void backAndMenuKeys() {
        GKSdkManager.login(game, listener);
        GKInnerSdk inner = startInner();
        WebView view = webView(inner);
        assertTrue(inner.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // The menu key is handed to the page's own script.
        assertEquals("javascript:Core.menu()", lastUrl(inner));

        shadowOf(view).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(inner.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // With history, back navigates inside the WebView and keeps the activity.
        assertFalse(inner.isFinishing());

        shadowOf(view).setCanGoBack(false);
        inner.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Integer.valueOf(-1001), codes.get(1));
        // Without history, back closes the page and reports -1001 with action_code 1000 to the
        // game.
        assertEquals(1000, events.get(1).getIntExtra("action_code", 0));
        assertTrue(inner.isFinishing());
    }

    @Test
    public void unknownActionIsAnError() {
        GKInnerSdk.initCommon(game, 1234, listener);
        // Built with no intent, the activity acts on the code initCommon stored, and 1234 is not a
        // known action.
        GKInnerSdk inner = Robolectric.buildActivity(GKInnerSdk.class).setup().get();
        assertEquals(Integer.valueOf(-1000), codes.get(1));
        assertEquals("error action_code", events.get(1).getStringExtra("err_msg"));
        assertTrue(inner.isFinishing());
    }

    @Test
    public void exitQueryWithoutPairsOrWithEncodedValues() {
        GKSdkManager.login(game, listener);
        GKInnerSdk inner = startInner();
        assertTrue(navigate(inner, "sdk://exit?"));
        assertEquals(1, codes.size()); // init only
        // A query with no pairs still closes the page but calls no listener.
        assertTrue(inner.isFinishing());

        login("open_id=o%201&login_key=k%261");
        // Values are percent-decoded after splitting on &, so an encoded & stays inside login_key.
        assertEquals("o 1", events.get(1).getStringExtra("open_id"));
        assertEquals("k&1", events.get(1).getStringExtra("login_key"));
    }
}
