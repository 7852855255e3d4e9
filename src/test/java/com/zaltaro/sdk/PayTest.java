package com.zaltaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltaro.server.SdkServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Pay, pay confirmation, page error report. */
public class PayTest extends SdkTestBase {

    private GKInnerSdk pay() {
        GKSdkManager.pay(game, "s1", "Server 1", "Hero", 600, "cb1", listener);
        return startInner();
    }

    @Test
    public void payLoadsPageWithOrderAndLogin() {
        login("open_id=o1&login_key=k1");
        // Here spaces are encoded as %20, unlike the '+' in the customer service URL. openId and
        // loginKey come from the login just before.
        assertTrue(lastUrl(pay()).startsWith("http://127.0.0.1:18090/static/style1/client.html?action=pay&app_id=app1&app_key=key1"
                + "&server_id=s1&role_name=Hero&server_name=Server%201&amount=600&callback=cb1&openId=o1&loginKey=k1&uuid="));

        // Values containing '&', '=' and non-ASCII text must come through intact;
        // getQueryParameter decodes them back to the original strings.
        GKSdkManager.pay(game, "s1", "一区 & 二区", "A=B&C", 600, "cb1", listener);
        Uri page = Uri.parse(lastUrl(startInner()));
        assertEquals("A=B&C", page.getQueryParameter("role_name"));
        assertEquals("一区 & 二区", page.getQueryParameter("server_name"));
        assertEquals("600", page.getQueryParameter("amount"));
    }

    @Test
    public void payAppsStartOrFallBack() {
        GKInnerSdk inner = pay();
        // When an activity can handle the alipays link, it is started from the game, isOpenPay is
        // set and the page closes.
        assertTrue(navigate(inner, "alipays://platformapi/startapp?o=1"));
        assertEquals("alipays://platformapi/startapp?o=1", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(GKSdkManager.isOpenPay);
        assertTrue(inner.isFinishing());

        // isOpenPay is reset between cases, so each case starts with no payment open.
        GKSdkManager.isOpenPay = false;
        inner = pay();
        // With the package that weixin links are checked against not installed, the page shows a
        // toast, leaves isOpenPay false and closes.
        navigate(inner, "weixin://wxpay/bizpayurl?o=1");
        assertEquals("请先安装微信再操作", ShadowToast.getTextOfLatestToast());
        assertFalse(GKSdkManager.isOpenPay);
        assertTrue(inner.isFinishing());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(weixin);
        inner = pay();
        navigate(inner, "weixin://wxpay/bizpayurl?o=1");
        // Once that package is installed, the weixin link is started from the page activity rather
        // than from the game.
        assertEquals("weixin://wxpay/bizpayurl?o=1", shadowOf(inner).getNextStartedActivity().getDataString());
        assertTrue(GKSdkManager.isOpenPay);

        GKSdkManager.isOpenPay = false;
        inner = pay();
        // checkActivities makes Robolectric fail any start that no activity resolves, which leads
        // the page to its alert fallback.
        shadowOf(game.getApplication()).checkActivities(true); // no app takes alipays://
        navigate(inner, "alipays://platformapi/startapp?o=1");
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(GKSdkManager.isOpenPay);
        assertTrue(inner.isFinishing());
    }

    @Test
    public void payConfirmationAsksServer() throws Exception {
        List<Boolean> paid = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        GKSdkManager.setPayListener((isSuccess, result) -> {
            paid.add(isSuccess);
            answers.add(result);
        });
        login("open_id=o2&login_key=k2");
        navigate(pay(), "alipays://platformapi/startapp?o=2");
        // onResume with a payment open starts a poll. Before markPaid the stub answers code 0, so
        // all three tries end unpaid.
        GKSdkManager.onResume(game);
        assertFalse(GKSdkManager.isOpenPay);
        await(() -> paid.size() == 1);
        assertEquals(List.of(false), paid);
        assertEquals("{\"code\":0}", answers.get(0));

        // After markPaid, the first answer has code 1 and the listener receives true.
        SdkServerStub.markPaid("o2");
        navigate(pay(), "alipays://platformapi/startapp?o=2");
        GKSdkManager.onResume(game);
        await(() -> paid.size() == 2);
        assertEquals(List.of(false, true), paid);
        assertEquals("{\"code\":1}", answers.get(1));

        navigate(pay(), "alipays://platformapi/startapp?o=2");
        login("open_id=o2&login_key=k2"); // a login while a payment is open confirms it too
        await(() -> paid.size() == 3);
        assertEquals(List.of(false, true, true), paid);
    }

    @Test
    public void pageErrorsReachServer() throws Exception {
        GKSdkManager.login(game, listener);
        WebView view = webView(startInner());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A dynamic proxy implements WebResourceRequest: getUrl returns the page address, every
        // boolean getter such as isForMainFrame returns true, and all other methods return null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        "getUrl".equals(method.getName()) ? Uri.parse("http://127.0.0.1:18090/static/style1/client.html")
                                : method.getReturnType() == boolean.class ? (Object) true : null);
        // Counting from before keeps reports already held by the shared stub from affecting the
        // waits.
        int before = SdkServerStub.errorReports().size();
        client.onReceivedError(view, request, new WebResourceError() {
            public int getErrorCode() {
                return -6;
            }

            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        await(() -> SdkServerStub.errorReports().size() == before + 1);
        client.onReceivedHttpError(view, request, new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        await(() -> SdkServerStub.errorReports().size() == before + 2);

        // Each report is a one-element JSON array whose body field is itself a JSON string.
        // ErrorCode is a string for both the -6 network error and the 404. url is the loaded page
        // with its ?action=login query, not the request's address.
        for (int i = 0; i < 2; i++) {
            JSONObject report = new org.json.JSONArray(SdkServerStub.errorReports().get(before + i)).getJSONObject(0);
            assertEquals("crash_onReceivedError", report.getString("index_type"));
            JSONObject body = new JSONObject(report.getString("body"));
            assertEquals(i == 0 ? "-6" : "404", body.getString("ErrorCode"));
            assertTrue(body.getString("url").startsWith("http://127.0.0.1:18090/static/style1/client.html?action=login"));
        }
    }
}
