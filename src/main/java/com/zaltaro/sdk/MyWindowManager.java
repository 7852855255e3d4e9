/*
 * Shows a draggable floating icon on an activity's window, plus a popup menu beside it, and keeps
 * all state in static fields shared by every caller. createFloat adds the icon, records screen
 * metrics and the context, and builds the menu once through initDetail. removeFloat removes both
 * and clears the fields so createFloat can run again. updataFloatLocation, openDetail, closeDetail
 * and isDetailOpen use these fields without null checks, so createFloat must have run first.
 */
package com.zaltaro.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class MyWindowManager {
    private static FloatImageView iv_float;
    private static WindowManager wManager;
    private static WindowManager.LayoutParams floatParams;
    private static int screenWidth, screenHeight;
    private static float statuBarHeight;// 状态栏高度

    /**
     * Held as a plain Context but cast to Activity when the menu items are clicked and in
     * openDetail.
     */
    private static Context mContext;
    private static PopupWindow mDetailWindow;

    public static void createFloat(Context context) {
        // Only one icon exists at a time, so repeated calls return early until removeFloat clears
        // iv_float.
        if (iv_float != null || context == null) {
            return;
        }

        // The cast means a non-Activity context throws ClassCastException here.
        if (((Activity) context).isFinishing()) {
            return;
        }
        //创建float
        mContext = context;
        statuBarHeight = ResourceUtils.getStatuBarHeight(context);//状态栏高度
        iv_float = new FloatImageView(context);
        iv_float.setImageResource(ResourceUtils.getDrawableId(context, "public_sdk_float_icon"));

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        wManager = ((Activity) context).getWindowManager();
        floatParams = new WindowManager.LayoutParams();
        floatParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the activity. Touches outside the icon pass
        // through to the window beneath. No layout limits lets the negative x place the icon
        // partly off-screen.
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // With top-left gravity, x and y are offsets from the window's top-left corner.
        floatParams.gravity = Gravity.LEFT | Gravity.TOP;
        floatParams.width = ResourceUtils.getDimensionPixelSize(context, "float_view_size");
        floatParams.height = ResourceUtils.getDimensionPixelSize(context, "float_view_size");
        // 部分隐藏在屏幕左边缘外
        floatParams.x = (int) ((-floatParams.width) * 0.45);
        // Starts halfway down, for example y = 1170 on a 2340 px tall screen.
        floatParams.y = screenHeight / 2;
        wManager.addView(iv_float, floatParams);

        //popwindow
        initDetail(context);
    }

    private static void initDetail(Context context) {
        // The menu is built once and reused until removeFloat nulls it.
        if (mDetailWindow == null) {
            // The popup height matches the icon height so that the menu lines up with it.
            mDetailWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, floatParams.height);

            int layoutId = ResourceUtils.getLayoutId(context, "public_sdk_float_menu");
            View popView = View.inflate(context, layoutId, null);

            TextView tvUC = popView.findViewById(ResourceUtils.getId(context, "tv_uc"));
            TextView tvCS = popView.findViewById(ResourceUtils.getId(context, "tv_cs"));
            // The static flag decides whether the second menu entry is shown at all.
            if (Constant.isShowKefu) {
                tvCS.setVisibility(View.VISIBLE);
            } else {
                tvCS.setVisibility(View.GONE);
            }
            tvUC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each menu item dismisses the popup before opening its screen.
                    mDetailWindow.dismiss();
                    GKSdkManager.openUserCenter((Activity) mContext);
                }
            });

            tvCS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDetailWindow.dismiss();
                    GKSdkManager.openCustomerService((Activity) mContext);
                }
            });

            mDetailWindow.setContentView(popView);

        }
    }

    public static void removeFloat() {
        if (iv_float != null && wManager != null) {
            // Removes the view synchronously, so the icon is gone before the fields are cleared.
            wManager.removeViewImmediate(iv_float);
            iv_float = null;
            wManager = null;
            mContext = null;
        }

        // The menu is dismissed and dropped even when the icon was already removed.
        if (mDetailWindow != null) {
            mDetailWindow.dismiss();
            mDetailWindow = null;
        }
    }

    public static void updataFloatLocation(float downX, float downY) {

        // Positions are truncated to whole pixels and measured from the top-left corner, matching
        // the gravity set in createFloat.
        floatParams.x = (int) downX;
        floatParams.y = (int) downY;
        wManager.updateViewLayout(iv_float, floatParams);
    }

    public static void closeDetail() {
        mDetailWindow.dismiss();
    }

    public static void openDetail() {
        int[] loc = new int[2];
        // The screen y is converted into the window's frame by subtracting the visible frame's
        // top. For example, an icon at y 900 with a top of 72 opens the menu at 828, level with
        // the icon.
        iv_float.getLocationOnScreen(loc);
        int y = loc[1];

        View parent = ((Activity) mContext).getWindow().getDecorView();
        Rect rect = new Rect();
        parent.getWindowVisibleDisplayFrame(rect);
        int top = rect.top;
        Log.i("gkinnersdk", "动态的statubarheight=" + top);

        mDetailWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, y - top);//重新计算绘制起点
    }

    public static FloatImageView getIv_float() {
        return iv_float;
    }

    /**
     * Only valid after createFloat has built the popup.
     */
    public static boolean isDetailOpen() {
        return mDetailWindow.isShowing();
    }

}
