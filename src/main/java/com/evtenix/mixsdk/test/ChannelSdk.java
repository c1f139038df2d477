/*
 * Test channel singleton that runs username login and order creation against an HTTP backend,
 * using the appid, appkey and channel id from configData. Both requests build a body map sorted by
 * SignKeyComparator and wrap it with appid plus the str and sign values MixUtil derives from the
 * body and the appkey. Each result goes to a callback class: LoginResultCallback fills gameUser
 * and isLogined, and OrderResultCallback hides the loading dialog. createOrder sends gameUser's
 * user id, so it expects a successful login first. Login itself is gated by isInited, which the
 * lifecycle listener registered in initChannel sets.
 */
package com.evtenix.mixsdk.test;

import android.app.Activity;

import com.evtenix.mixsdk.BaseProxySDK;
import com.evtenix.mixsdk.ProxySDK;
import com.evtenix.mixsdk.bean.PayParams;
import com.evtenix.mixsdk.constant.MixUtil;
import com.evtenix.mixsdk.http.HttpRequest;
import com.evtenix.mixsdk.listener.IActivityListener;
import com.evtenix.mixsdk.util.SignKeyComparator;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class ChannelSdk extends BaseProxySDK {

	private static ChannelSdk instance = null;
	private static Object lock = new Object();

	private ChannelSdk() {
	}

	/**
	 * Lazily creates the single instance; the second null check under the lock keeps two racing
	 * threads from both constructing one.
	 */
	public static ChannelSdk getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ChannelSdk();
				}
			}
		}
		return instance;
	}

	/**
	 * Static helper called from LoginConfirmListener. The body carries the entered name, a fixed
	 * password and device info, and the channel id also goes to the callback so the resulting User
	 * records it.
	 */
	static void loginByUserName(ChannelSdk sdk, Activity activity, String userName) {
		// 获取添加的appid和appKey
		String appId = sdk.configData.getString("yx_appid");
		String appKey = sdk.configData.getString("yx_appkey");

		// 获取添加的渠道号
		String channelId = sdk.configData.getString("channelid");

		Map<String, String> body = new TreeMap<String, String>(
				new SignKeyComparator());
		body.put("username", userName);
		body.put("userpwd", "12345678");
		body.put("info", MixUtil.getDeviceInfo(activity, channelId));

		String url = "https://sdk.example/v1/default/LoginUserName";
		Map<String, String> data = new HashMap<String, String>();
		data.put("appid", appId);
		data.put("str", MixUtil.getStr(body));
		data.put("sign", MixUtil.getSign(body, appKey));

		// 登录请求的结果在LoginResultCallback中处理
		HttpRequest.request(url, data, new LoginResultCallback(sdk, channelId));
	}

	public void initChannel(Activity activity) {
		// 调用BaseProxySDK中的初始化方法
		initBaseSDK(activity);
		// 设置SDK生命周期的回调接口
		ProxySDK.getInstance().setActivityCallback(activityListener);

	}

	private IActivityListener activityListener = new ActivityLifecycleListener(
			this);

	public void createOrder(Activity activity, PayParams params) {

		// 获取添加渠道id标志
		String channelId = configData.getString("channelid");
		Map<String, String> map = new TreeMap<String, String>(
				new SignKeyComparator());
		// 游戏服务器id
		map.put("sid", params.getServerId());
		// 游戏用户id
		map.put("uid", params.getUid());
		// 计费点
		map.put("productId", params.getProductId());
		// 产品名称
		map.put("productName", params.getProductName());
		// 产品描述
		map.put("productDesc", params.getProductDesc());
		// 渠道id
		map.put("channelId", channelId);
		// The same channel id is sent under both keys.
		map.put("channel", channelId);
		// 角色等级
		map.put("level", String.valueOf(params.getRoleLevel()));
		// 角色id
		map.put("roleId", params.getRoleId());
		// 角色名称
		map.put("roleName", params.getRoleName());
		// 金额
		map.put("money", String.valueOf(params.getPrice()));
		// 回传参数
		map.put("ext", params.getExtension());
		// 第三方用户id
		map.put("third_uid", gameUser.getUserId());

		map.put("info", MixUtil.getDeviceInfo(activity, channelId));

		// 获取添加的appid
		String appId = configData.getString("yx_appid");
		// 获取添加的appkey
		String appKey = configData.getString("yx_appkey");
		String url = "https://sdk.example/v1/default/TestOrder";
		Map<String, String> data = new HashMap<String, String>();
		data.put("appid", appId);
		data.put("str", MixUtil.getStr(map));
		data.put("sign", MixUtil.getSign(map, appKey));
		Log("获取订单参数： " + data.toString());

		showLoading("下单中...");
		HttpRequest.request(url, data, new OrderResultCallback(this));
	}

}
