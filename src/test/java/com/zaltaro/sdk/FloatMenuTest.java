/*
 * Checks the floating button that MyWindowManager shows after login. Taps toggle its popup menu,
 * and menu items open the user center and customer service pages. A drag moves the float and
 * closes the menu, and the customer service item follows the kefu flag of the latest login.
 * Touches go through dispatchTouchEvent, and menuItem looks in the application's latest
 * PopupWindow, which is the menu the last tap opened.
 */
package com.zaltaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The float over the game and its menu. */
public class FloatMenuTest extends SdkTestBase {

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0. The x and y passed here also serve as
        // the raw coordinates, which FloatImageView uses for its position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View view) {
        // Down and up at the same point stay within the touch slop, so FloatImageView treats them
        // as a tap.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    private static View menuItem(int id) {
        View item = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        assertNotNull(item);
        return item;
    }

    @Test
    public void tapOpensMenuWhoseItemsOpenPages() {
        login("open_id=o1&login_key=k1&kefu=1");
        FloatImageView floatView = MyWindowManager.getIv_float();
        shadowOf(Looper.getMainLooper()).idle();
        // The float is attached with the game activity as its context.
        assertSame(game, floatView.getContext());
        assertTrue(floatView.isAttachedToWindow());
        tap(floatView);
        assertTrue(MyWindowManager.isDetailOpen());
        tap(floatView);
        assertFalse(MyWindowManager.isDetailOpen());

        tap(floatView);
        // Clicking an item closes the menu and starts the page, which startInner then picks up.
        assertTrue(menuItem(R.id.tv_uc).performClick());
        assertFalse(MyWindowManager.isDetailOpen());
        assertTrue(lastUrl(startInner()).contains("client.html?action=user&"));

        tap(floatView);
        assertTrue(menuItem(R.id.tv_cs).performClick());
        assertFalse(MyWindowManager.isDetailOpen());
        assertTrue(lastUrl(startInner()).startsWith("http://127.0.0.1:18090/kefu/index.html?app_id=kf1"));
    }

    @Test
    public void dragMovesFloatAndClosesMenu() {
        login("open_id=o1&login_key=k1&kefu=1");
        FloatImageView floatView = MyWindowManager.getIv_float();
        tap(floatView);
        // A move of 100 px across and 200 px down is past the slop. With the press at (10,10)
        // inside the view, the float lands at x 100 and y 200 minus the status bar height.
        touch(floatView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floatView, MotionEvent.ACTION_MOVE, 110, 210);
        assertFalse(MyWindowManager.isDetailOpen());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(200 - ResourceUtils.getStatuBarHeight(game), params.y);
        touch(floatView, MotionEvent.ACTION_UP, 110, 210);
        assertFalse(MyWindowManager.isDetailOpen()); // the end of a drag is no tap
    }

    @Test
    public void customerServiceItemFollowsLogin() {
        login("open_id=o1&login_key=k1&kefu=1");
        tap(MyWindowManager.getIv_float());
        assertEquals(View.VISIBLE, menuItem(R.id.tv_cs).getVisibility());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        GKSdkManager.openUserCenter(game);
        // changeAccount from the user center removes the float and closes its open menu with it.
        navigate(startInner(), "sdk://exit?action=user&type=changeAccount");
        assertNull(MyWindowManager.getIv_float());
        assertFalse(menu.isShowing()); // the open menu goes with the float

        // A login with kefu=0 hides the customer service item.
        login("open_id=o1&login_key=k1&kefu=0");
        tap(MyWindowManager.getIv_float());
        assertEquals(View.GONE, menuItem(R.id.tv_cs).getVisibility());
    }
}
