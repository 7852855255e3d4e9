/*
 * A LinearLayout that reports keyboard show and hide, judged from its own height changes, to the
 * one listener set through seInputSoftListener.
 */
package com.zaltaro.sdk;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 根布局：高度缩小超过四分之一视为软键盘弹出，恢复视为收起
 */
public class InputSoftListenerLinearLayout extends LinearLayout {

    public interface InputWindowListener {
        void show();

        void hidden();
    }

    private InputWindowListener mListener;

    public InputSoftListenerLinearLayout(Context context) {
        super(context);
    }

    public void seInputSoftListener(InputWindowListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh 0 is the first layout and is ignored. A drop of more than a quarter of the old
        // height means shown: 1000 to 600 is a drop of 400, more than 250. A rise of more than a
        // quarter of the new height means hidden: 600 to 1000 is a rise of 400, more than 250.
        if (mListener == null || oldh == 0) {
            return;
        }
        if (oldh - h > oldh / 4) {
            mListener.show();
        } else if (h - oldh > h / 4) {
            mListener.hidden();
        }
    }
}
