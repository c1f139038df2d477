/*
 * Shared base for channel SDK proxies that signs and sends the login and order requests to the mix
 * server. initBaseSDK must run first: it loads configData from ProxyApplication and creates the
 * loading dialog, and getGameUser and getOrderId read configData without a null check. getGameUser
 * sets gameUser and isLogined from the login response, and getOrderId refuses to run until
 * isLogined is true and then sends gameUser's id. Both requests put their fields in a key-sorted
 * map and send appid, the map's str form and a sign computed with yx_appkey.
 */
package com.evtenix.mixsdk;

import android.app.Activity;
import android.util.Log;

import com.evtenix.mixsdk.util.SignKeyComparator;
import com.evtenix.mixsdk.http.HttpRequest;
import com.evtenix.mixsdk.http.ResultCallBack;
import com.evtenix.mixsdk.bean.PayParams;
import com.evtenix.mixsdk.bean.SDKConfigData;
import com.evtenix.mixsdk.bean.User;
import com.evtenix.mixsdk.view.LoadingDialog;
import com.evtenix.mixsdk.constant.MixUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BaseProxySDK {
	protected static Object lock = new Object();
	/**
	 * Created only in initBaseSDK when config loads; while null, showLoading and hideLoading do
	 * nothing.
	 */
	private LoadingDialog loadingDialog;
	public SDKConfigData configData;
	public boolean isLogined = false;
	public boolean isInited = false;
	public User gameUser = null;
	/**
	 * Starts true so Log prints before config is read; initBaseSDK replaces it with the config's
	 * isDebug value.
	 */
	public boolean isDebug = true;
	public static final String RELEASE_HOST = "https://sdk.mixhost.example/v1/Juhe/";

	protected void Log(String message) {
		if (isDebug) {
			Log.e("sdk", message);
		}
	}

	/**
	 * 登录获取用户信息
	 */
	protected void getGameUser(String loginResult,
			final OnAccountCallBack accountListener) {
		showLoading("同步中...");
		final String appid = configData.getString("yx_appid");
		// The TreeMap iterates keys in the order SignKeyComparator defines, and the same map feeds
		// both getStr and getSign, so str and sign are built from one field order.
		Map<String, String> signMaps = new TreeMap<String, String>(
				new SignKeyComparator());
		final String channelid = configData.getString("channelid");
		signMaps.put("channelId", channelid);
		signMaps.put("ext", loginResult);
		signMaps.put("channel", ProxySDK.getInstance().getChannleID());
		signMaps.put("info",
				MixUtil.getDeviceInfo(ProxySDK.getInstance().getContext(), channelid));
		// Outer request body: only appid is sent in the clear; the signed fields travel inside
		// str.
		Map<String, String> loginMaps = new HashMap<String, String>();
		loginMaps.put("appid", appid);
		loginMaps.put("str", MixUtil.getStr(signMaps));
		loginMaps.put("sign",
				MixUtil.getSign(signMaps, configData.getString("yx_appkey")));
		Log("获取账号信息参数： " + loginMaps.toString());
		HttpRequest.post(getHost()
				+ "Login", loginMaps, new ResultCallBack() {
			@Override
			public void callBack(int code, String msg, String data,
					String body) throws Exception {
				hideLoading();
				// A zero code whose data parses to null clears isLogined. A non-zero code reports
				// failure but leaves isLogined and gameUser as they were, so an earlier login
				// survives a failed retry.
				if (code == 0) {
					gameUser = MixUtil.parseUser(data);
					if (gameUser == null) {
						isLogined = false;
						if (accountListener != null) {
							accountListener.onFailure();
						}
					} else {
						isLogined = true;
						Log("用户信息 = " + gameUser.toString());
						if (accountListener != null) {
							accountListener.onSuccess();
						}
					}
				} else {
					if (accountListener != null) {
						accountListener.onFailure();
					}
				}
			}
		});
	}

	/**
	 * 获取订单号
	 */
	protected void getOrderId(Activity mActivity, PayParams payParams,
			final OnOrderCallBack listener) {
		// Both checks report status 121 through ProxySDK.onCallBack and return before the loading
		// dialog is shown.
		if (!isLogined) {
			ProxySDK.getInstance().onCallBack(121,
					"====未登录账号===!");
			return;
		}
		if (!MixUtil.isNetworkAvailable(mActivity)) {
			ProxySDK.getInstance().onCallBack(121,
					"====网络异常===!");
			return;
		}
		showLoading("获取订单中...");
		Map<String, String> signMaps = new TreeMap<String, String>(
				new SignKeyComparator());
		signMaps.put("sid", payParams.getServerId());
		signMaps.put("uid", payParams.getUid());
		signMaps.put("productId", payParams.getProductId());
		signMaps.put("productName", payParams.getProductName());
		signMaps.put("productDesc", payParams.getProductDesc());
		signMaps.put("channelId", configData.getString("channelid"));
		signMaps.put("channel", ProxySDK.getInstance().getChannleID());
		signMaps.put("level", String.valueOf(payParams.getRoleLevel()));
		signMaps.put("roleId", payParams.getRoleId());
		signMaps.put("roleName", payParams.getRoleName());
		signMaps.put("money", String.valueOf(payParams.getPrice()));
		signMaps.put("ext", payParams.getExtension());
		// getGameUser sets isLogined true only together with a non-null gameUser, which the check
		// above relies on.
		signMaps.put("third_uid", gameUser.getUserId());
		String appid = configData.getString("yx_appid");
		Map<String, String> orderMaps = new HashMap<String, String>();
		orderMaps.put("appid", appid);
		orderMaps.put("str", MixUtil.getStr(signMaps));
		orderMaps.put("sign",
				MixUtil.getSign(signMaps, configData.getString("yx_appkey")));
		Log("获取订单参数： " + orderMaps.toString());
		HttpRequest.post(getHost()+"OrderThird", orderMaps,
				new ResultCallBack() {
					@Override
					public void callBack(int code, String msg, String data,
							String body) throws Exception {
						hideLoading();
						// An order succeeds only when data is JSON holding an orderSn. Parse
						// failures report 121 with a null message, and a non-zero code reports 121
						// with the server's msg.
						if (code == 0) {
							try {
								JSONObject job = new JSONObject(data);
								String orderSn = job.getString("orderSn");
								if (listener != null) {
									listener.onOrderCallBack(orderSn, body);
								}
							} catch (Exception e) {
								ProxySDK.getInstance().onCallBack(
										121, null);
							}
						} else {
							ProxySDK.getInstance().onCallBack(
									121, msg);
						}
					}
				});
	}

	/**
	 * Repeated calls reuse one dialog: the message is always updated, but the dialog is shown only
	 * when it is not already visible.
	 */
	protected void showLoading(String message) {
		if (loadingDialog != null) {
			loadingDialog.setMessage(message);
			if (!loadingDialog.isShowing()) {
				loadingDialog.showDialog();
			}
		}
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Endpoints are this host plus "Login" or "OrderThird"; subclasses can override it to point
	 * elsewhere.
	 */
	protected String getHost() {
		return RELEASE_HOST;
	}

	/**
	 * Receives the server's orderSn and the raw response body.
	 */
	public interface OnOrderCallBack {
		public void onOrderCallBack(String orderNo, String message);
	}

	public interface OnAccountCallBack {
		public void onSuccess();

		public void onFailure();
	}

	/**
	 * When config is missing, isDebug stays true and loadingDialog stays null.
	 */
	protected void initBaseSDK(Activity context) {
		configData = ProxyApplication.getInstance().getSDKConfigData();
		if (configData == null) {
			Log("获取config配置文件失败");
		} else {
			isDebug = configData.getBoolean("isDebug");
			Log("===是否测试平台===" + isDebug);
			Log("配置信息:" + configData.toString());
			loadingDialog = new LoadingDialog(context);
		}
	}

	public User getUser() {
		return gameUser;
	}

	public boolean isInited() {
		return isInited;
	}

	public boolean isLogined() {
		return isLogined;
	}
}
