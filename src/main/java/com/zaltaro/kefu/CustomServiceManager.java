/*
 * Opens the customer service page in a WebView with the role fields appended as an encoded query,
 * and bridges the page's file uploads to a system picker. initCustomService has to run first,
 * because startChooser starts the picker from the activity it stores. Each openFileChooser
 * overload and onShowFileChooser store their callback in a static field and launch an
 * ACTION_GET_CONTENT chooser. onActivityResult later hands the picked Uri to whichever callback is
 * waiting and clears it.
 */
package com.zaltaro.kefu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 客服页面：带角色信息打开客服地址，处理页面的文件上传
 */
public class CustomServiceManager {
    /**
     * Lets onActivityResult tell the picker's answer apart from other results the hosting activity
     * receives.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 10086;

    private static Activity mActivity;
    private static ValueCallback<Uri> mUploadMessage; // openFileChooser 的回调
    private static ValueCallback<Uri[]> mFilePathCallback; // onShowFileChooser 的回调

    public static void initCustomService(Activity activity, WebView webView, CSRequestParams params) {
        mActivity = activity;
    }

    public static void openCustomerService(WebView webView, String url, CSRequestParams params) {
        // The query is appended after '?', so the url is expected to carry no query of its own.
        // For example, server_name "Server 1" and app_id kf1 give
        // ...index.html?app_id=kf1&server_id=s1&server_name=Server+1&role_name=Hero.
        webView.loadUrl(url + "?app_id=" + encode(params.app_id) + "&server_id=" + encode(params.server_id)
                + "&server_name=" + encode(params.server_name) + "&role_name=" + encode(params.role_name));
    }

    public static void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, null);
    }

    public static void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        startChooser(acceptType);
    }

    public static void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
        mFilePathCallback = filePathCallback;
        String[] types = fileChooserParams.getAcceptTypes();
        startChooser(types.length == 0 ? null : types[0]);
    }

    private static void startChooser(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        mActivity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE) {
            return;
        }
        // A cancelled pick or missing data yields null, and null is still delivered so the page's
        // pending callback gets an answer.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        // Each callback is answered once and then cleared, so a later result cannot reach a
        // callback that has already been answered.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            mFilePathCallback = null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
