/*
 * STAND-IN for the one-key-login library (cn.jiguang.verifysdk), a carrier sign-in service that no
 * registry here serves. Only the members JPushManager calls; compiled with the SDK, left out of its jar.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
