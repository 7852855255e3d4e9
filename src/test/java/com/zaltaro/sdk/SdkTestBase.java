package com.zaltaro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zaltaro.server.SdkServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The game's side: an activity that calls GKSdkManager, and a listener that records each event. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Parallel lists: entry i of codes and of events come from the same callback. Entry 0 is the
     * one init gives, so tests read from index 1.
     */
    protected Activity game;
    protected final List<Integer> codes = new ArrayList<>();
    protected final List<Intent> events = new ArrayList<>();
    protected final GKSDKListener listener = (code, data) -> {
        codes.add(code);
        events.add(data);
    };

    @Before
    public void startGame() throws Exception {
        // Returns at once if the server is already up, so one server serves every test in the JVM.
        SdkServerStub.start();
        // GKSdkManager's static fields outlive a test, so they are reset before init.
        GKSdkManager.isOpenPay = false;
        GKSdkManager.mListener = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GKSdkManager.init(game, "app1", "key1", "style1", "kf1", listener);
    }

    @After
    public void removeFloat() {
        // The float window is static state and would otherwise carry into the next test.
        MyWindowManager.removeFloat();
    }

    /** Starts the GKInnerSdk that the game's last call asked for. */
    protected GKInnerSdk startInner() {
        // getNextStartedActivity consumes the intent, so each call needs a fresh start request
        // from the game.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(GKInnerSdk.class, intent).setup().get();
    }

    /** Logs in, the login page answering with the given sdk://exit query. */
    protected GKInnerSdk login(String exitQuery) {
        GKSdkManager.login(game, listener);
        GKInnerSdk inner = startInner();
        navigate(inner, "sdk://exit?action=login&" + exitQuery);
        return inner;
    }

    protected static WebView webView(Activity inner) {
        ViewGroup content = inner.findViewById(android.R.id.content);
        // Relies on the layout: the content's first child holds the WebView as its own first
        // child.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    protected static String lastUrl(Activity inner) {
        return shadowOf(webView(inner)).getLastLoadedUrl();
    }

    /** The page navigates to url, as the SDK's WebViewClient sees it. */
    protected static boolean navigate(Activity inner, String url) {
        WebView view = webView(inner);
        // True means the SDK took the URL itself instead of letting the WebView load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 10 s, so callers must assert the outcome afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The sleep lets the server thread answer, and idle runs what it posted to the main
            // looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
