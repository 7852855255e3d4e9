package com.zaltaro.sdk;

import android.content.Intent;

/**
 * 游戏接收SDK事件的回调，code 为 GKInnerSdk 中的 *_CODE
 */
public interface GKSDKListener {
    /**
     * E.g. 10001 after init, and 1000 after login with open_id in data.
     */
    void onEventDispatch(int code, Intent data);
}
