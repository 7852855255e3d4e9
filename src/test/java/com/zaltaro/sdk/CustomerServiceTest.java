/*
 * Drives the customer service page of GKInnerSdk under Robolectric, using the SdkTestBase helpers
 * game, startInner, webView and lastUrl. Each test stores role info and opens the page. It then
 * checks the page URL, or the page size against the screen as the root layout shrinks, or the file
 * chooser round trip. The keyboard test also opens the login page to show that only the customer
 * service page resizes.
 */
package com.zaltaro.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zaltaro.kefu.CSRequestParams;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Role info and customer service: its size with and without the keyboard, and file upload. */
public class CustomerServiceTest extends SdkTestBase {

    /**
     * Role info is stored before the page opens, so the URL carries it. startInner turns the
     * intent started from the game into the page activity.
     */
    private GKInnerSdk openCustomerService() {
        CSRequestParams role = new CSRequestParams();
        role.setServer_id("s1");
        role.setServer_name("Server 1");
        role.setRole_name("Hero");
        GKSdkManager.updateRoleInfo(role);
        GKSdkManager.openCustomerService(game);
        return startInner();
    }

    /**
     * Expected sizes are truncated to int; for example, a 480 px width at 0.85 gives 408.0, which
     * becomes 408.
     */
    private static void assertPageSize(Activity inner, float width, float height) {
        int screenWidth = inner.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = inner.getWindowManager().getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = webView(inner).getLayoutParams();
        assertEquals((int) (screenWidth * width), params.width);
        assertEquals((int) (screenHeight * height), params.height);
    }

    /** The root layout takes the given height, as the keyboard workaround sets it, then 100 ms pass. */
    private static void setRootHeight(Activity inner, int height) {
        // The first child of android.R.id.content is the same view that AndroidBug5497Workaround
        // resizes.
        View root = ((ViewGroup) inner.findViewById(android.R.id.content)).getChildAt(0);
        root.getLayoutParams().height = height;
        root.requestLayout();
        // idle runs the layout and its global-layout callbacks. idleFor then advances the clock
        // 100 ms, so main-looper tasks posted with a delay of up to 100 ms also run.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void opensKefuPageWithRoleInfo() {
        GKInnerSdk inner = openCustomerService();
        // Spaces become '+' because CustomServiceManager encodes with URLEncoder. app_id is the
        // kefu id kf1 passed at init, not the game's app1.
        assertEquals("http://127.0.0.1:18090/kefu/index.html?app_id=kf1&server_id=s1&server_name=Server+1&role_name=Hero",
                lastUrl(inner));
        assertPageSize(inner, 0.85f, 0.85f);
    }

    @Test
    public void keyboardShrinksKefuPageOnly() {
        GKInnerSdk inner = openCustomerService();
        int height = ((ViewGroup) inner.findViewById(android.R.id.content)).getChildAt(0).getHeight();
        // Halving the root height shrinks the page to 60% of the screen height and restoring it
        // returns the page to 85%, while the login page stays full screen at either height.
        setRootHeight(inner, height / 2);
        assertPageSize(inner, 0.85f, 0.60f);
        setRootHeight(inner, height);
        assertPageSize(inner, 0.85f, 0.85f);

        GKSdkManager.login(game, listener);
        inner = startInner();
        setRootHeight(inner, height / 2);
        assertPageSize(inner, 1f, 1f);
    }

    @Test
    public void fileChooserHandsPickedFileToPage() throws Exception {
        GKInnerSdk inner = openCustomerService();
        WebView view = webView(inner);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        List<Uri[]> picked = new ArrayList<>();
        chrome.onShowFileChooser(view, picked::add, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
        // The SDK wraps its ACTION_GET_CONTENT intent in a chooser, so the inner intent is read
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(inner).getNextStartedActivityForResult().intent;
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        Uri file = Uri.parse("content://media/external/images/1");
        // Request code 1 is not the chooser's code, so the callback must stay untouched.
        inner.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(file)); // not the chooser's answer
        assertEquals(0, picked.size());
        // receiveResult answers with the chooser's own request code, which reaches the waiting
        // onShowFileChooser callback as a one-element array.
        shadowOf(inner).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get(0));

        // the older WebView API, openFileChooser, and a cancelled pick
        List<Uri> pickedOld = new ArrayList<>();
        chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class)
                .invoke(chrome, (ValueCallback<Uri>) pickedOld::add, "", "");
        // A cancelled pick with null data still answers the old-style callback, with null.
        shadowOf(inner).receiveResult(shadowOf(inner).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, pickedOld.size());
        assertNull(pickedOld.get(0));
    }
}
