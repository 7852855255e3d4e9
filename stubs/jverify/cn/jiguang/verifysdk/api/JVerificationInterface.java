/*
 * STAND-IN for the one-key-login library (cn.jiguang.verifysdk), a carrier sign-in service that no
 * registry here serves. Only the members JPushManager calls; compiled with the SDK, left out of its jar.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;

/**
 * No carrier network here: verification is never enabled and loginAuth answers once with a failure,
 * unless a test's own call to setLoginAuthAnswer chose the answer.
 */
public class JVerificationInterface {
    public static JVerifyUIConfig portraitConfig, landscapeConfig;
    private static int answerCode = 6001;
    private static String answerContent = "fetch loginToken failed: no carrier network", answerOperator = "";

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        callback.onResult(8000, "init success");
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Always false, unlike the real library, which checks whether the current network allows
     * verification.
     */
    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        listener.onResult(answerCode, answerContent, answerOperator);
    }

    /** For tests: the answer of the next loginAuth calls. */
    public static void setLoginAuthAnswer(int code, String content, String operator) {
        answerCode = code;
        answerContent = content;
        answerOperator = operator;
    }
}
