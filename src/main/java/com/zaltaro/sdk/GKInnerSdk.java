package com.zaltaro.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.zaltaro.kefu.CSRequestParams;
import com.zaltaro.kefu.CustomServiceManager;
import com.zaltaro.sdk.InputSoftListenerLinearLayout.InputWindowListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKInnerSdk extends Activity {
	/**
	 * Static app parameters stay empty until initParams reloads them from preferences, so within
	 * one process they persist across activity instances.
	 */
	private static String appId = "", appKey = "", styleName = "", appId_kefu = "";
	/**
	 * Holds the activity passed to initCommon, not this one; it is used to start payment apps,
	 * show dialogs, create the floating button and drive polling.
	 */
	private static Context mContext;
	/**
	 * Kept across launches: initCommon replaces it only with a non-null value, so user-center and
	 * customer-service launches keep the last login or pay listener.
	 */
	private static GKSDKListener mCallBack;
	/**
	 * timestamp is captured when the activity instance is created and sent unchanged with every
	 * URL that instance loads.
	 */
	private String ver = "20200316", timestamp = "" + System.currentTimeMillis();
	private String uuid = "", idfv = "序列号", device_info = "android10.0";
	private SharedPreferences sp;
	private WebView mWebView;
	private int screenWidth, screenHeight;
	/**
	 * Role info for customer service, replaced by GKSdkManager.updateRoleInfo and reset on account
	 * change; its app id is always set from appId_kefu.
	 */
	protected static CSRequestParams roleInfoParams = new CSRequestParams();
	private InputSoftListenerLinearLayout mRootView;
	/**
	 * Main-thread handler used to delay WebView resizes after keyboard changes.
	 */
	private final Handler mHandler = new Handler();

	public static int CENTER_ACTION_CODE = 1002; // 打开用户中心
	public static int LOGIN_ACTION_CODE = 1000; // 登录
	public static int PAY_ACTION_CODE = 1001; // 支付
	public static int CHANGE_ACCOUNT_ACTION_CODE = 1003; // 切换账号
	public static int CUSTOMER_SERVICE_ACTION_CODE = 1004; // 客服

	public static int EXIT_ACTION_CODE = -1001; // WebView退出
	public static int ERROR_ACTION_CODE = -1000; // WebView 错误

	public static int INIT_SUCCESS_CODE = 10001; // 初始化成功
	public static int PAY_ACTION_CONFIRM = 2000; // 支付验证
	/**
	 * Set by initCommon before startActivity; onCreate, onResume, the keyboard listener and the
	 * back key all branch on it.
	 */
	static int current_action_code;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which runs further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);

		// Screen size in pixels from the default display; every later resize is a fraction of
		// these two values.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		mRootView = new InputSoftListenerLinearLayout(this);
		// 软键盘弹出时缩小客服页面高度
		mRootView.seInputSoftListener(new InputWindowListener() {
			@Override
			public void show() {
				// With the keyboard shown, the customer-service page shrinks to 85% width and 60%
				// height; on hide it returns to 85% by 85%, the size onCreate sets.
				if (current_action_code == CUSTOMER_SERVICE_ACTION_CODE) {
					fixCustomerServiceSize(0.85f, 0.60f);
				}

			}

			@Override
			public void hidden() {
				if (current_action_code == CUSTOMER_SERVICE_ACTION_CODE) {
					fixCustomerServiceSize(0.85f, 0.85f);
				}
			}
		});
		mRootView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
		mRootView.setBackgroundColor(Color.TRANSPARENT);
		mRootView.setGravity(Gravity.CENTER);
		mWebView = new WebView(this);
		mRootView.addView(mWebView);
		setContentView(mRootView);
		AndroidBug5497Workaround.assistActivity(this);
		initWebView();
		// sp must be assigned before initParams reads it, and initParams must run before the
		// action methods, which use appId, appKey and styleName.
		sp = getSharedPreferences("params_info", MODE_PRIVATE);
		initParams();

		// Start at full screen size; only the customer-service branch shrinks the WebView to 85%
		// of each dimension.
		fixScreenSize(1f, 1f);

		if (current_action_code == LOGIN_ACTION_CODE) {
			login();
		} else if (current_action_code == PAY_ACTION_CODE) {
			Intent intent = getIntent();
			pay(intent);
		} else if (current_action_code == CENTER_ACTION_CODE) {
			openCenter();
		} else if (current_action_code == CUSTOMER_SERVICE_ACTION_CODE) {
			fixScreenSize(0.85f, 0.85f);
			openCustomerService();
		} else {
			// Unknown codes, including 0 when initCommon was never called, report
			// ERROR_ACTION_CODE and close the activity.
			returnError("error action_code");
		}

	}

	/**
	 * Sizes the WebView as a fraction of the screen and truncates toward zero: on a 1080 by 2340
	 * screen, 0.85 by 0.60 gives 918 by 1404.
	 */
	private void fixScreenSize(final float wSizeDiff, final float hSizeDiff) {
		ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
		layoutParams.width = (int) (screenWidth * wSizeDiff);
		layoutParams.height = (int) (screenHeight * hSizeDiff);
		System.out.println("input window finalHeight=" + layoutParams.height);
		mWebView.setLayoutParams(layoutParams);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	private void fixCustomerServiceSize(final float wSizeDiff, final float hSizeDiff){
		// Defers the resize by 100 ms on the main handler so it runs after the keyboard callback
		// returns; rapid keyboard changes queue separate resizes that run in order.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fixScreenSize(wSizeDiff,hSizeDiff);
			}
		},100);
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	private void initWebView() {
		// The customer-service manager receives the activity and WebView first; the file-chooser
		// callbacks and onActivityResult below forward to it.
		CustomServiceManager.initCustomService(this, mWebView, null);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false); // 关闭WebView缓存，每次强制从网络读数据
		// The object exposed to page scripts as android declares no methods of its own.
		mWebView.addJavascriptInterface(new Object() {

		}, "android");
		mWebView.setWebChromeClient(new WebChromeClient() {
			// Both openFileChooser overloads and onShowFileChooser pass file picking to
			// CustomServiceManager, which also receives the picked result through
			// onActivityResult.
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				CustomServiceManager.openFileChooser(uploadMsg, acceptType);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				CustomServiceManager.openFileChooser(uploadMsg, acceptType, capture);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				CustomServiceManager.onShowFileChooser(webView, filePathCallback, fileChooserParams);
				// Returning true tells WebView the chooser is handled, so filePathCallback must
				// later be answered by CustomServiceManager.
				return true;
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.i("GKInnerSdk-Override", url);
				if (url.startsWith("sdk://exit")) {
					if (url.contains("?")) {
						int queryStart = url.indexOf("?") + 1;
						String s = url.substring(queryStart);
						Intent intentResult = DisposeReponseResult.disposeReponseResult(s);
						// A null parse result skips all dispatching, but the activity still
						// finishes below.
						if (intentResult != null) {

							// Matching uses contains on the raw query, so when several action
							// texts appear, login is checked first and wins.
							if (s.contains("action=login")) {

								// Constant.isShowKefu becomes true only when the kefu extra equals
								// "1"; null or any other value gives false.
								Constant.isShowKefu = TextUtils.equals(intentResult.getStringExtra("kefu"), "1");

								dispatchResult(LOGIN_ACTION_CODE, intentResult);
								MyWindowManager.createFloat(mContext); // 登录后在游戏界面显示悬浮按钮
								// open_id and login_key are saved so later login, pay and
								// user-center URLs send them back; commit writes synchronously.
								Editor edit = sp.edit();
								edit.putString("openId", intentResult.getStringExtra("open_id"));
								edit.putString("loginKey", intentResult.getStringExtra("login_key"));
								edit.commit();

								// If a payment app was opened earlier and a pay listener is set,
								// confirmation polling restarts on the caller's activity after
								// login.
								if (GKSdkManager.isOpenPay && GKSdkManager.mListener != null) {
									PayConfirmPolling.polling((Activity) mContext, GKSdkManager.mListener);
								}
							} else if (s.contains("action=user")) {
								String type = intentResult.getStringExtra("type");
								// Only type changeAccount acts; any other user result just closes
								// the page.
								if ("changeAccount".equals(type)) {
									roleInfoParams = new CSRequestParams(); // 清空角色信息
									dispatchResult(CHANGE_ACCOUNT_ACTION_CODE, null);
								}
							} else if (s.contains("action=jpushonekeylogin")) {

								String backMethod = intentResult.getStringExtra("method");
								doJPushOneKeyLogin(backMethod);

								// Returns without finishing so the page stays open to receive the
								// one-key-login result through its named JavaScript method.
								return true;
							}

						}
					}

					GKInnerSdk.this.finish();
					return true;

				} else if (url.startsWith("alipays://")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						mContext.startActivity(intent);
						GKSdkManager.isOpenPay = true;
						mWebView.destroy();
					} catch (Exception e) {
						// startActivity throws when no app handles the scheme; the dialog is built
						// on mContext, the caller's activity, so it stays visible after this
						// activity finishes.
						new AlertDialog.Builder(mContext).setMessage("未检测到支付宝客户端，请安装后重试。")
								.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {// 添加确定按钮
									@Override
									public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
										Uri alipayUrl = Uri.parse("https://d.alipay.com");
										mContext.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
									}
								}).setNegativeButton("取消", null).show();
					}
					GKInnerSdk.this.finish();
					return true;
				} else if (url.startsWith("weixin://")) {

					if (CommonUtils.isInstalledPackage(GKInnerSdk.this, "com.tencent.mm")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						GKSdkManager.isOpenPay = true;
						mWebView.destroy();
					} else {
						Toast.makeText(GKInnerSdk.this, "请先安装微信再操作", Toast.LENGTH_LONG).show();
						mWebView.goBack();
					}
					GKInnerSdk.this.finish();
					return true;
				}

				// Other URLs take the default handling, which loads them in this WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);

				// Network-level load errors are sent through GKNetManager; an empty string means
				// building the JSON failed, and then nothing is sent.
				String postStr = getUrlLoadErrorInfo(error.getErrorCode() + "", view.getUrl(),
						error.getDescription().toString());

				if(!"".equals(postStr)){
					GKNetManager.sendAppErrorMsg(postStr);
				}

			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {


				// HTTP errors are reported for the main frame and for any subresource whose path
				// does not end in /favicon.ico.
				if(request.isForMainFrame()|| !request.getUrl().getPath().endsWith("/favicon.ico")){
					String postStr = getUrlLoadErrorInfo(errorResponse.getStatusCode()+"",view.getUrl(), errorResponse.getReasonPhrase());

					if(!"".equals(postStr)){
						GKNetManager.sendAppErrorMsg(postStr);
					}
				}

				super.onReceivedHttpError(view, request, errorResponse);

			}
		});
	}

	/**
	 * Builds a one-element JSON array whose body field is the nested error object serialized as a
	 * string, not an object, and whose create_time is in seconds. For a 404 the body reads
	 * {"ErrorCode":"404","url":...}. Any exception leaves the result empty.
	 */
	private String getUrlLoadErrorInfo(String errorCode, String url, String errorDescrption) {

		String errorInfo = "";
		try {

			JSONObject jsonObject = new JSONObject();

			jsonObject.put("index_type", "crash_onReceivedError");
			jsonObject.put("device_name", android.os.Build.MANUFACTURER);
			jsonObject.put("device_version", android.os.Build.VERSION.RELEASE);
			jsonObject.put("create_time", (System.currentTimeMillis() / 1000));

			JSONObject bodyMsg = new JSONObject();
			bodyMsg.put("ErrorCode", errorCode);
			bodyMsg.put("url", url);
			bodyMsg.put("ErrorDescrption", errorDescrption);

			jsonObject.put("body", bodyMsg.toString());

			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jsonObject);

			errorInfo = jsonArray.toString();

		} catch (Exception e) {

		}
		return errorInfo;
	}

	private void initParams() {
		// Static values last only while the process lives; when appId, appKey or styleName is
		// empty, all four are reloaded from the keys GKSdkManager.init wrote.
		if ("".equals(appId) || "".equals(appKey) || "".equals(styleName)) {
			appId = sp.getString("appId", "");
			appKey = sp.getString("appKey", "");
			styleName = sp.getString("styleName", "");
			appId_kefu = sp.getString("appId_kefu", "");
		}

		roleInfoParams.setApp_id(appId_kefu);

	}

	/**
	 * jp_login is 1 when checkVerifyEnable reports that verification is possible on this network,
	 * else 0; the stored openId and loginKey are empty strings before the first login.
	 */
	private void login() {

		boolean verifyEnable = JVerificationInterface.checkVerifyEnable(this);
		int isSupportJPLogin = 1;
		if (!verifyEnable) {
			DogLogUtil.logDog("当前网络环境不支持认证");
			isSupportJPLogin = 0;
		}
		String openId = sp.getString("openId", "");
		String loginKey = sp.getString("loginKey", "");

		String param = "?action=login&app_id=" + appId + "&app_key=" + appKey + "&jp_login=" + isSupportJPLogin
				+ "&openId=" + openId + "&loginKey=" + loginKey;
		openUrl(param);
	}

	/**
	 * The page names its callback in the method extra, and the result text goes between the
	 * parentheses as is: method cb with result {"code":0} loads javascript:cb({"code":0}).
	 */
	private void doJPushOneKeyLogin(final String bMethod) {
		JPushManager.oneKeyLogin(this, new JPushManager.OneKeyLoginListener() {
			@Override
			public void setJsonResult(String result) {
				DogLogUtil.logDog(bMethod);
				mWebView.loadUrl("javascript:" + bMethod + "(" + result + ")");
			}
		});
	}

	/**
	 * Reads the extras GKSdkManager.pay put on the intent, and a missing amount becomes 0.
	 * Free-text fields pass through Uri.encode, so a role name A B becomes A%20B.
	 */
	private void pay(Intent intent) {
		String server_id = intent.getStringExtra("server_id");
		String role_name = intent.getStringExtra("role_name");
		String server_name = intent.getStringExtra("server_name");
		int amount = intent.getIntExtra("amount", 0);
		String callback = intent.getStringExtra("callback");

		String openId = sp.getString("openId", "");
		String loginKey = sp.getString("loginKey", "");

		String urlParams = "?action=pay&" + "app_id=" + appId + "&app_key=" + appKey + "&server_id=" + Uri.encode(server_id)
				+ "&role_name=" + Uri.encode(role_name) + "&server_name=" + Uri.encode(server_name) + "&amount=" + amount
				+ "&callback=" + Uri.encode(callback) + "&openId=" + openId + "&loginKey=" + loginKey;
		openUrl(urlParams);

	}

	private void openCenter() {
		String openId = sp.getString("openId", "");
		String loginKey = sp.getString("loginKey", "");

		// Unlike login and pay, this URL names the stored values open_id and login_key.
		String param = "?action=user&app_id=" + appId + "&app_key=" + appKey + "&open_id=" + openId + "&login_key="
				+ loginKey;
		openUrl(param);
	}

	/**
	 * Skips openUrl, so no device fields or timestamp are added; the page URL comes from Constant.
	 */
	private void openCustomerService() {
		//第一个参数为WebView，第二个参数为客服地址，第三个参数为更新角色信息所需要的参数
		CustomServiceManager.openCustomerService(mWebView, Constant.getConstomerServiceUrl(this), roleInfoParams);
	}

	/**
	 * urlParams must already begin with '?' because every later field is joined with '&', giving
	 * the form server/static/styleName/client.html?action=...&uuid=...&timestamp=....
	 */
	private void openUrl(String urlParams) {
		getDeviceInfo();
		String strUrl = Constant.getServerUrl(GKInnerSdk.this) + "/static/" + styleName + "/client.html" + urlParams
				+ "&uuid=" + uuid + "&idfv=" + idfv + "&device_info=" + device_info + "&ver=" + ver + "&timestamp="
				+ timestamp;
		Log.i("GKInnerSdk", "openurl=" + strUrl);
		mWebView.loadUrl(strUrl);

	}

	private void getDeviceInfo() {

		// Fills the three device fields from CommonUtils when any of them equals the empty
		// literal; uuid starts that way, so the first call of each instance fills them all.
		if (uuid == "" | idfv == "" | device_info == "") {
			uuid = CommonUtils.getUUID(mContext);
			idfv = CommonUtils.getIDFV();
			device_info = CommonUtils.getDeviceInfo();
			Log.i("GKInnerSdk", uuid + "-" + idfv + "-" + device_info);
		}

	}

	/**
	 * Reports errMsg under the err_msg extra with ERROR_ACTION_CODE, then closes.
	 */
	private void returnError(String errMsg) {
		Intent intent = new Intent();
		intent.putExtra("err_msg", errMsg);
		dispatchResult(ERROR_ACTION_CODE, intent);
		finish();
	}

	/**
	 * With no listener ever set, nothing is dispatched and the account-change cleanup is skipped.
	 * For CHANGE_ACCOUNT_ACTION_CODE, the floating button is removed, role info is reset to only
	 * the app id, and the activity finishes before the listener runs.
	 */
	private void dispatchResult(int resultCode, Intent data) {
		if (mCallBack != null) {
			if (resultCode == GKInnerSdk.CHANGE_ACCOUNT_ACTION_CODE) {
				MyWindowManager.removeFloat();
				roleInfoParams = new CSRequestParams();
				roleInfoParams.setApp_id(appId_kefu);
				finish();
			}

			mCallBack.onEventDispatch(resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks WebView history; with no history or a hidden WebView, it reports
			// EXIT_ACTION_CODE with the current action under action_code, finishes, and still
			// passes the key to super.
			if (mWebView.canGoBack() && mWebView.getVisibility() == View.VISIBLE) {
				String the_url = mWebView.getUrl();
				DogLogUtil.logDog("the_url:" + the_url);
				mWebView.goBack();

				return true;
			} else {
				Intent intent = new Intent();
				intent.putExtra("action_code", current_action_code);
				dispatchResult(EXIT_ACTION_CODE, intent);
				GKInnerSdk.this.finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key calls the page's Core.menu() and consumes the event.
			mWebView.loadUrl("javascript:Core.menu()");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards picker results to CustomServiceManager, which holds the pending file-chooser
		// callback.
		CustomServiceManager.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Must run before the activity starts, because onCreate reads the action code; a null listener
	 * keeps the previous one.
	 */
	protected static void initCommon(Activity activity,int action_code, GKSDKListener mSdkCallBack) {
		mContext = activity;
		current_action_code=action_code;
		if (mSdkCallBack != null) {
			GKInnerSdk.mCallBack = mSdkCallBack;
		}

	}

	protected void onResume() {

		System.out.println("GKInnersdk-onresume");

		super.onResume();
		// Reapplies the 85% customer-service size on every resume, since the keyboard listener may
		// have left the height at 60%.
		if (current_action_code == CUSTOMER_SERVICE_ACTION_CODE){
			fixScreenSize(0.85f, 0.85f);
		}

		mWebView.onResume();

	}


	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

}
