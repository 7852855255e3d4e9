/*
 * Public entry points for a game. init stores the app parameters in the params_info preferences
 * that GKInnerSdk reads and reports INIT_SUCCESS_CODE immediately. login, pay, openUserCenter and
 * openCustomerService each call GKInnerSdk.initCommon with an action code and then start
 * GKInnerSdk. The static pay listener and isOpenPay, shared with GKInnerSdk, let onResume restart
 * payment-confirmation polling after an external payment app was opened. applicationInit sets up
 * JPushManager at application start.
 */
package com.zaltaro.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zaltaro.kefu.CSRequestParams;
import com.zaltaro.sdk.PayConfirmPolling.PayConfirmPollingListener;

public class GKSdkManager {

	/**
	 * Set by setPayListener; while it is null, polling starts neither in onResume nor after login.
	 */
	protected static PayConfirmPollingListener mListener;
	/**
	 * Set to true by GKInnerSdk when it hands a payment URL to an external app.
	 */
	protected static boolean isOpenPay = false;

    public static void applicationInit(Application application) {
        JPushManager.init(application);
    }

    public static void init(Activity activity, String aid, String akey, String styleName, String aKefu,
                            GKSDKListener mSdkCallBack) {
        // Same file and keys that GKInnerSdk.initParams reads; commit writes synchronously, so a
        // following login sees them.
        SharedPreferences sp = activity.getSharedPreferences("params_info", Activity.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("appId", aid);
        edit.putString("appKey", akey);
        edit.putString("styleName", styleName);

        edit.putString("appId_kefu", aKefu);
        edit.commit();

        // Success is reported with no network check, and mSdkCallBack must be non-null here,
        // unlike in login.
        mSdkCallBack.onEventDispatch(GKInnerSdk.INIT_SUCCESS_CODE, null);
    }

    public static void login(Activity activity, GKSDKListener mSdkCallBack) {
        GKInnerSdk.initCommon(activity, GKInnerSdk.LOGIN_ACTION_CODE, mSdkCallBack);
        Intent intent = new Intent(activity, GKInnerSdk.class);
        activity.startActivity(intent);

    }


    /**
     * @param activity
     * @param serverId
     * @param serverName
     * @param roleName
     * @param amount
     * @param callback
     * @param mSdkCallBack 支付回调，标识着支付状态
     */
    public static void pay(Activity activity, String serverId, String serverName, String roleName, int amount,
            String callback, GKSDKListener mSdkCallBack) {
        // The extra names match the ones GKInnerSdk.pay reads back.
        GKInnerSdk.initCommon(activity, GKInnerSdk.PAY_ACTION_CODE, mSdkCallBack);
        Intent intent = new Intent(activity, GKInnerSdk.class);
        intent.putExtra("server_id", serverId);
        intent.putExtra("server_name", serverName);
        intent.putExtra("role_name", roleName);
        intent.putExtra("amount", amount);
        intent.putExtra("callback", callback);
        activity.startActivity(intent);

    }

    public static void openUserCenter(Activity activity) {
        // Passing null keeps the listener from the previous login or pay call.
        GKInnerSdk.initCommon(activity, GKInnerSdk.CENTER_ACTION_CODE, null);
        Intent intent = new Intent(activity, GKInnerSdk.class);
        activity.startActivity(intent);
    }
	
	public static void openCustomerService(Activity activity) {
		GKInnerSdk.initCommon(activity, GKInnerSdk.CUSTOMER_SERVICE_ACTION_CODE, null);
		Intent intent = new Intent(activity, GKInnerSdk.class);
		activity.startActivity(intent);
	}

	//更新角色信息
	public static void updateRoleInfo(CSRequestParams roleInfoParams){
		// Replaces the shared role info object; its app id is overwritten by initParams the next
		// time GKInnerSdk starts.
		GKInnerSdk.roleInfoParams = roleInfoParams;
	}


	public static void setPayListener(PayConfirmPollingListener listener){
		mListener = listener;
	}

	/**
	 * Call from the game's onResume; polling starts only when a listener is set and a payment app
	 * was opened.
	 */
	public static void onResume(Activity activity) {
		if (mListener != null) {
			if (isOpenPay) {
				PayConfirmPolling.polling(activity, mListener);
			}
		}
	}

}
