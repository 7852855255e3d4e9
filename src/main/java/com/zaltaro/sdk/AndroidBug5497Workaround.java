/*
 * Keeps the activity's root content view as tall as the window's visible frame, so a fullscreen
 * layout shrinks when the soft keyboard covers part of the window. assistActivity has to be called
 * after the content view is set, because the constructor takes the first child of
 * android.R.id.content and listens for global layouts on it. Each layout pass compares the visible
 * height with the last height applied.
 */
package com.zaltaro.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 全屏窗口弹出软键盘时不会调整大小：每次布局时把内容根布局的高度设为可见区域高度
 */
public class AndroidBug5497Workaround {
    private final View mChildOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.height();
        // Only a change in visible height rewrites the layout params. The relayout this causes
        // then finds the same height and stops there.
        if (usableHeightNow != usableHeightPrevious) {
            mChildOfContent.getLayoutParams().height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
