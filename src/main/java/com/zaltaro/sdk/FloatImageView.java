/*
 * An image view that tells a drag from a tap and forwards either one to MyWindowManager: a drag
 * moves the float and closes the menu, and a tap toggles the menu. State set on ACTION_DOWN is
 * read by the MOVE and UP events that follow, so all three have to reach onTouchEvent.
 */
package com.zaltaro.sdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 悬浮按钮：拖动时跟随手指移动，点击时打开/关闭菜单
 */
public class FloatImageView extends ImageView {
    private float xInView, yInView; // 按下时手指在按钮内的位置
    /**
     * Raw screen coordinates of the press, used to measure movement against the touch slop.
     */
    private float xDownInScreen, yDownInScreen;
    private boolean isDragging;

    public FloatImageView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Until dragging starts, movement within the slop on both axes counts as a still
                // finger, so a slightly shaky tap stays a tap.
                if (!isDragging && Math.abs(event.getRawX() - xDownInScreen) <= slop
                        && Math.abs(event.getRawY() - yDownInScreen) <= slop) {
                    break;
                }
                // The menu is closed only once, on the first move past the slop.
                if (!isDragging && MyWindowManager.isDetailOpen()) {
                    MyWindowManager.closeDetail();
                }
                isDragging = true;
                // The new position is the finger position minus the press offset, so the float
                // does not jump. For example, a press at view (10,10) and a move to raw (110,210)
                // give x 100 and y 200 minus the status bar height.
                MyWindowManager.updataFloatLocation(event.getRawX() - xInView,
                        event.getRawY() - yInView - ResourceUtils.getStatuBarHeight(getContext()));
                break;
            case MotionEvent.ACTION_UP:
                if (!isDragging) {
                    if (MyWindowManager.isDetailOpen()) {
                        MyWindowManager.closeDetail();
                    } else {
                        MyWindowManager.openDetail();
                    }
                }
                break;
        }
        // Returning true consumes every event, which keeps the MOVE and UP events coming after
        // DOWN.
        return true;
    }
}
