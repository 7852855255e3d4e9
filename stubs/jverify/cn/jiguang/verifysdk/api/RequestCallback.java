/*
 * STAND-IN for the one-key-login library (cn.jiguang.verifysdk), a carrier sign-in service that no
 * registry here serves. Only the members JPushManager calls; compiled with the SDK, left out of its jar.
 */
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
