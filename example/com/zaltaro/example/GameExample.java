package com.zaltaro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zaltaro.kefu.CSRequestParams;
import com.zaltaro.sdk.GKInnerSdk;
import com.zaltaro.sdk.GKSDKListener;
import com.zaltaro.sdk.GKSdkManager;
import com.zaltaro.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game calling the SDK, run under Robolectric: mvn -q test -Dtest=GameExample
 * Prints each callback code and each URL that the SDK loads.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private Activity game;

    private final GKSDKListener listener = new GKSDKListener() {
        @Override
        public void onEventDispatch(int code, Intent data) {
            System.out.println("callback " + code + (data == null ? "" : " " + data.getExtras()));
        }
    };

    /** Starts the SDK page that the game's last call asked for and prints the URL it loads. */
    private WebView showSdkPage() {
        // getNextStartedActivity consumes the intent, so each call must follow exactly one SDK
        // call that opens a page.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(GKInnerSdk.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The WebView is taken as the first child of the content root's first child; another page
        // layout breaks this lookup.
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        System.out.println("loads " + shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    @Test
    public void playAGame() throws Exception {
        // Started first so the SDK's pages and API calls have a server to answer them.
        SdkServerStub.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GKSdkManager.applicationInit(game.getApplication());
        GKSdkManager.init(game, "app1", "key1", "style1", "kf1", listener);

        GKSdkManager.login(game, listener);
        WebView login = showSdkPage();
        // the login page, once the player has logged in:
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "sdk://exit?action=login&open_id=o1&login_key=k1&kefu=1");

        // Comes after the login so the pay URL carries the open_id and login_key saved from it.
        GKSdkManager.pay(game, "s1", "Server 1", "Hero", 600, "cb1", listener);
        showSdkPage();

        GKSdkManager.openUserCenter(game);
        showSdkPage();

        CSRequestParams role = new CSRequestParams();
        role.setServer_id("s1");
        role.setServer_name("Server 1");
        role.setRole_name("Hero");
        // Role info must be set before openCustomerService, which appends it to the customer
        // service URL.
        GKSdkManager.updateRoleInfo(role);
        GKSdkManager.openCustomerService(game);
        showSdkPage();
    }
}
