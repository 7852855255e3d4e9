/*
 * Wraps a phone-number one-key login library. init starts the library with the application, and
 * oneKeyLogin shows an authorization dialog and reports the outcome to a listener as a JSON
 * string. oneKeyLogin measures the screen and reads a title from manifest meta-data through
 * getConfigTitle. It then registers one portrait and one landscape UI config, both sized from the
 * shorter screen side, before calling loginAuth. The two config builders share the header, close
 * button and privacy styling, and differ only in dialog size and header placement; dp2Pix and
 * px2dip do their unit conversions. oneKeyLogin never calls init, so init has to run first.
 */
package com.zaltaro.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushManager {

    /**
     * Receives the login outcome as a JSON string; the callback in oneKeyLogin defines its fields.
     */
    public interface OneKeyLoginListener {
        void setJsonResult(String jsonResult);
    }

    /**
     * 初始化一键登录插件
     */
    public static void init(Application app) {
        // Initialisation finishes asynchronously, and the callback only logs the code and message,
        // so callers are never told that it failed.
        JVerificationInterface.init(app.getApplicationContext(), 5000, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String result) {
                DogLogUtil.logDog("极光初始化code=" + code + "msg=" + result);
            }
        });
        JVerificationInterface.setDebugMode(false);
    }

    /**
     * 启动一键登录
     */
    public static void oneKeyLogin(Activity activity, final OneKeyLoginListener loginListener) {
        // The page closes itself after login, and the attempt gets 15 * 1000 = 15000 ms before it
        // times out.
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(true);//设置登录完成后是否自动关闭授权页
        settings.setTimeout(15 * 1000);
        // Page events are only logged and do not reach loginListener.
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                DogLogUtil.logDog("授权页监听-"+msg);
            }
        });
        // Size in pixels, for example 1080 x 2340 on a portrait phone, which gives a short side of
        // 1080.
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        DogLogUtil.logDog("winHeight px="+point.y);
        int shortSide;
        // The shorter screen side is used, so the same value results in either orientation; the
        // landscape dialog takes it as its height, the portrait dialog as its width.
        if (point.x > point.y) {
            shortSide = point.y;
        }else {
            shortSide = point.x;
        }
        //获取标题字段
        String tit = getConfigTitle(activity.getApplication());
        // Both configs are registered before loginAuth, and each builds its own view instances
        // from the activity.
        JVerificationInterface.setCustomUIWithConfig(getDialogPortraitConfig(activity,shortSide,tit),
                getDialogLandscapeConfig(activity,shortSide,tit));
        JVerificationInterface.loginAuth(activity, settings, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                // code is always present. Code 6000 adds isSuccess=1 with content and operator,
                // for example {"code":6000,"isSuccess":1,"content":...,"operator":...}. Any other
                // code adds only isSuccess=0.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code);
                    if (code == 6000) {
                        DogLogUtil.logDog("6000-" + content);
                        jsonObject.put("isSuccess", 1);
                        jsonObject.put("content", content);
                        jsonObject.put("operator", operator);
                    } else {
                        DogLogUtil.logDog("6000+-" + content);
                        jsonObject.put("isSuccess", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // loginListener is dereferenced without a check, so it must not be null.
                loginListener.setJsonResult(jsonObject.toString());
            }
        });

    }

    /**
     * 获取配置里面的title
     */
    private static String getConfigTitle(Application app) {
        // This default is returned when the package lookup throws NameNotFoundException.
        String tit = "极光认证";
        try {
            ApplicationInfo appInfo = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = appInfo.metaData;
            // The second argument is returned when the JPush_Title key is absent from the
            // application's meta-data.
            tit = aBundle.getString("JPush_Title", "极光认证");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return tit;
    }

    /**
     * 横屏状态下的配置信息
     */
    private static JVerifyUIConfig getDialogLandscapeConfig(Activity activity, int height, final String tit) {
        // Converts the pixel short side to dp before sizing the dialog. For example, 1080 px at
        // density 3.0 becomes 360, so the dialog is 260 tall.
        height = px2dip(activity,height);
        final JVerifyUIConfig.Builder uiConfigBuilder = new JVerifyUIConfig.Builder();
        //设置自定义授权弹窗样式
        uiConfigBuilder.setDialogTheme(480, height-100, 0, 0, false);
        uiConfigBuilder.setLogoHidden(true);
        // The black number color set here is replaced by the later setNumberColor call, because
        // the last call wins.
        uiConfigBuilder.setNumFieldOffsetY(104).setNumberColor(0xFF000000);
        uiConfigBuilder.setNumberSize(22);
        uiConfigBuilder.setSloganOffsetY(135);
        uiConfigBuilder.setSloganTextColor(0xFFD0D0D9);
        uiConfigBuilder.setLogBtnOffsetY(161);
        uiConfigBuilder.setPrivacyOffsetY(15);
        uiConfigBuilder.setCheckedImgPath("cb_chosen");
        uiConfigBuilder.setUncheckedImgPath("cb_unchosen");
        uiConfigBuilder.setNumberColor(0xFF222328);
        uiConfigBuilder.setLogBtnImgPath("selector_btn_normal");
        uiConfigBuilder.setPrivacyState(true);//选择框是否勾选
        uiConfigBuilder.setLogBtnText("一键登录");
        uiConfigBuilder.setLogBtnHeight(44);
        uiConfigBuilder.setLogBtnWidth(250);
        uiConfigBuilder.setAppPrivacyColor(0xFFBBBCC5,0xFF8998FF);
        uiConfigBuilder.setPrivacyText("登录即同意《", "", "", "》并授权获取本机号码");
        // The checkbox is hidden while its state is preset to checked, so the login button needs
        // no extra tap on the privacy box.
        uiConfigBuilder.setPrivacyCheckboxHidden(true);
        uiConfigBuilder.setPrivacyTextCenterGravity(true);
        uiConfigBuilder.setPrivacyTextSize(10);
        // Header row with the logo followed by the title, pinned top-left with a 20 dp left margin
        // and a 15 dp top margin. Forcing LTR keeps the logo to the left of the title in
        // right-to-left locales.
        LinearLayout layout = new LinearLayout(activity);
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lay.setMargins(dp2Pix(activity,20),dp2Pix(activity,15),0,0);
        lay.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        lay.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        layout.setLayoutParams(lay);
        ImageView img = new ImageView(activity);
        img.setImageResource(R.drawable.logo_login_land);
        final TextView text = new TextView(activity);
        text.setText(tit);
        text.setTextSize(19);
        text.setTextColor(0xFF000000);
        text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The right margin on the logo's params separates it from the title.
        LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams1.setMargins(0,0,dp2Pix(activity,6),0);
        LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams1.setMargins(0,0,dp2Pix(activity,4),0);
        layout.addView(img,lParams1);
        layout.addView(text,lParams2);
        uiConfigBuilder.addCustomView(layout,false,null);
        //自定义关闭按钮
        ImageView closeBt = new ImageView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,dp2Pix(activity,10),dp2Pix(activity,10),0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeBt.setLayoutParams(lp);
        closeBt.setImageResource(R.drawable.btn_close);
        uiConfigBuilder.addCustomView(closeBt, true, null);
        return uiConfigBuilder.build();
    }

    /**
     * 竖屏状态下的配置信息
     */
    private static JVerifyUIConfig getDialogPortraitConfig(Activity activity, int width, final String tit) {
        // Portrait uses the short side as the width. For example, a 360 dp wide screen gives a 300
        // dp wide dialog with a fixed height of 300.
        width = px2dip(activity,width);
        final JVerifyUIConfig.Builder uiConfigBuilder = new JVerifyUIConfig.Builder();
        //设置自定义授权弹窗样式
        uiConfigBuilder.setDialogTheme(width-60, 300, 0, 0, false);
        uiConfigBuilder.setLogoHidden(true);
        uiConfigBuilder.setNumFieldOffsetY(104).setNumberColor(0xFF000000);
        uiConfigBuilder.setSloganOffsetY(135);
        uiConfigBuilder.setSloganTextColor(0xFFD0D0D9);
        uiConfigBuilder.setLogBtnOffsetY(161);
        uiConfigBuilder.setPrivacyOffsetY(15);
        uiConfigBuilder.setCheckedImgPath("cb_chosen");
        uiConfigBuilder.setUncheckedImgPath("cb_unchosen");
        uiConfigBuilder.setNumberColor(0xFF222328);
        uiConfigBuilder.setLogBtnImgPath("selector_btn_normal");
        uiConfigBuilder.setPrivacyState(true);//选择框是否勾选
        uiConfigBuilder.setLogBtnText("一键登录");
        uiConfigBuilder.setLogBtnHeight(44);
        uiConfigBuilder.setLogBtnWidth(250);
        uiConfigBuilder.setAppPrivacyColor(0xFFBBBCC5,0xFF8998FF);
        uiConfigBuilder.setPrivacyText("登录即同意《", "", "", "》并授权获取本机号码");
        uiConfigBuilder.setPrivacyCheckboxHidden(true);
        uiConfigBuilder.setPrivacyTextCenterGravity(true);
        uiConfigBuilder.setPrivacyTextSize(10);
        LinearLayout layout = new LinearLayout(activity);
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike the landscape header, this one is centered horizontally and sits 50 dp below the
        // top.
        lay.setMargins(0,dp2Pix(activity,50),0,0);
        lay.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        lay.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        lay.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        layout.setLayoutParams(lay);
        ImageView img = new ImageView(activity);
        img.setImageResource(R.drawable.logo_login_land);
        final TextView text = new TextView(activity);
        text.setText(tit);
        text.setTextSize(19);
        text.setTextColor(0xFF000000);
        text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams1.setMargins(0,0,dp2Pix(activity,6),0);
        LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams1.setMargins(0,0,dp2Pix(activity,4),0);
        layout.addView(img,lParams1);
        layout.addView(text,lParams2);
        uiConfigBuilder.addCustomView(layout,false,null);
        //自定义关闭按钮
        ImageView closeBt = new ImageView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,dp2Pix(activity,10),dp2Pix(activity,10),0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeBt.setLayoutParams(lp);
        closeBt.setImageResource(R.drawable.btn_close);
        uiConfigBuilder.addCustomView(closeBt, true, null);
        return uiConfigBuilder.build();
    }

    /**
     * Rounds half up. If the display density cannot be read, it returns the dp value unchanged, as
     * if the scale were 1. For example, 6 dp at density 2.75 gives 16.5 + 0.5 = 17 px.
     */
    private static int dp2Pix(final Context context, final float dpVal) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpVal;
        }
        return (int) (dpVal * scale + 0.5f);
    }

    /**
     * Has no fallback, unlike dp2Pix, and also rounds half up. For example, 1080 px at density
     * 2.75 gives 392.7 + 0.5, truncated to 393 dp.
     */
    private static int px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
