/*
 * Bridges the game's SDKBase interface to the ProxySDK, ProxyUser and ProxyPay layer. Game
 * requests such as login, logout, changeAccount, pay, emitGameEvent and queryAntiAddiction call
 * into the proxies. Their results come back as integer codes to the ICallBack registered in
 * onCreate, which turns them into middleware calls that carry JSON results. Shared state links
 * these paths: userInfo from a successful login supplies the pay uid, flagChangeAccount routes the
 * next login result to onChangeAccount, and role fields cached by emitGameEvent fill later
 * payments. Activity lifecycle calls are forwarded to ProxySDK with the activity captured at
 * construction.
 */
package com.ralsarel;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.elvorix.br.EventReporter;
import com.elvorix.u3dplugins.AppUtils;
import com.elvorix.u3dplugins.SDKBase;
import com.elvorix.u3dplugins.SDKMiddleware;
import com.elvorix.u3dplugins.SodaAntiParams;
import com.evtenix.mixsdk.ProxyPay;
import com.evtenix.mixsdk.ProxySDK;
import com.evtenix.mixsdk.ProxyUser;
import com.evtenix.mixsdk.bean.PayParams;
import com.evtenix.mixsdk.bean.User;
import com.evtenix.mixsdk.bean.UserExtraData;
import com.evtenix.mixsdk.listener.ICallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MixSDKInstance extends SDKBase {
    private String appid = "";

	/**
	 * Set only by a code 102 result and cleared at the start of login, logout and changeAccount;
	 * pay reads its open id, so pay needs a completed login.
	 */
	private User userInfo;
	/**
	 * True from changeAccount until the next login result of any kind; while it is true, a logout
	 * result does not reach middleware.onLogout.
	 */
	private boolean flagChangeAccount;

	Activity activity;
	private String roleName = "";
	/**
	 * roleLevel, roleVip, roleBalance and roleGuild are cached by emitGameEvent and copied into
	 * each PayParams; before any event they stay 0 or empty.
	 */
	private int roleLevel = 0;
	private int roleVip = 0;
	private int roleBalance = 0;
	private String roleGuild = "";

	public MixSDKInstance(SDKMiddleware middleware) {
		super(middleware);
		// Captured once; ProxySDK.init and every lifecycle forward below use this activity.
		activity = middleware.currentActivity();
	}



	/**
	 * Receives every result code from ProxySDK; codes that have no case are only logged on entry.
	 */
	private ICallBack callBack = new ICallBack() {

		@Override
		public void onCallBack(int code, Object msg) {
			AppUtils.logD("sdkonCallBack," + "code = " + code + ", msg=" + msg);
			switch (code) {
				case 100:
					AppUtils.logD("sdk init success");
					EventReporter.report(1601, "");
					break;
				case 101:
					AppUtils.logD("sdk init failed");
					break;
				case 102:
					AppUtils.logD("sdk login success");

					// msg must be a User here; LoginResultCallback sends one with this code.
					userInfo = (User) msg;

					// The flag is consumed by the first login result, whether success, failure, timeout or cancel.
					if (flagChangeAccount) {
						flagChangeAccount = false;
						middleware.onChangeAccount(AppUtils.wrapToJson("token", userInfo.getToken(), "uid", userInfo.getOpen_id(), "result", 0));
					} else {
						middleware.onLogin(AppUtils.wrapToJson("token", userInfo.getToken(), "uid", userInfo.getOpen_id(), "result", 0));
					}

					break;
				// A timed-out or cancelled login ends as a failed one.
				case 103:
					AppUtils.logD("sdk login time out");
				case 104:
					AppUtils.logD("sdk cancel login");
				case 105:
					AppUtils.logD("sdk login failed");

					if (flagChangeAccount) {
						flagChangeAccount = false;
						middleware.onChangeAccount(AppUtils.wrapToJson("token", "", "result", 1));
					} else {
						middleware.onLogin(AppUtils.wrapToJson("token", "", "result", 1));
					}

					break;

				// A logout reported during an account change is not passed on to the game.
				case 106:
					AppUtils.logD("sdk login out success");
					if (!flagChangeAccount) {
						middleware.onLogout(AppUtils.wrapToJson("result", 0));
					}
					break;

				case 107:
					AppUtils.logD("sdk login out failed");
					middleware.onLogout(AppUtils.wrapToJson("result", 1));
					break;

				case 111: // 游戏内退：执行退出操作
					AppUtils.logD("sdk exit game");
					// Terminates the process at once, without passing through the middleware.
					System.exit(0);
					break;

				case 112: // 游戏内退：放弃退出
					AppUtils.logD("sdk cancel exit game");
					break;
				case 113: // 实名认证信息
					try {
						JSONObject json = new JSONObject(msg.toString());
						SodaAntiParams data = new SodaAntiParams();

						// Both defaults describe an adult, real-name-verified user, and each is
						// replaced only when the JSON has the key, so {"age":12} gives age 12 with
						// isRealName still 1.
						data.setAge(18);
						data.setIsRealName(1);

						if (json.has("isRealName")) {
							data.setIsRealName(json.getBoolean("isRealName") ? 1 : 0);
						}

						if (json.has("age")) {
							data.setAge(json.getInt("age"));
						}

						middleware.onAntiInfo(data);
					} catch (JSONException e) {
						AppUtils.logD(e.toString());
					}
					break;

				case 114:
					// The qualified super reaches SDKBase's realNameRegister from inside the
					// anonymous class.
					MixSDKInstance.super.realNameRegister("");
					break;

				case 115: // 切换账号
					AppUtils.logD("sdk change account");
					break;

				case 116: // 切换账号失败
					AppUtils.logD("sdk change account failed");
					break;


				case 120:
					AppUtils.logD("sdk pay success");
					break;

				case 121:
					AppUtils.logD("sdk pay failed");
					break;

				case 122:
					AppUtils.logD("sdk cancel pay failed");
					break;

				case 123:
					AppUtils.logD("sdk pay time out");
					break;

				case 124:
					AppUtils.logD("sdk pay info error");
					break;
			}

		}

	};

	@Override
	public int getLoginType() {
		// Tells the middleware that login results carry a token, which matches the token and uid
		// JSON built for code 102.
		return SDKMiddleware.SDK_LOGIN_BY_TOKEN;
	}

	@Override
	public int getPayType() {
		return 0;
	}


	@Override
	public String getChannelInfo() {
		return AppUtils.wrapToJson("channelName", "fuwang");
	}

	@Override
	public void init(String params) {
		AppUtils.logD("SDK init success!");
		// Reports success to the middleware at once; the ProxySDK itself is initialized in
		// onCreate.
		middleware.onInitSDK(AppUtils.wrapToJson("result", 0));
	}

	@Override
	public void login(String extension) {
		AppUtils.logD("call login");
		// Clears the old user before asking ProxyUser to log in; the outcome arrives later as one
		// of the codes 102 to 105.
		userInfo = null;
		ProxyUser.getInstance().login();
	}

	@Override
	public void logout(String params) {
		// Does nothing when ProxyUser does not support logout, so the game then gets no logout
		// result.
		if (ProxyUser.getInstance().isSupportMethord(ProxyUser.Method.logout)) {
			AppUtils.logD("call logout");
			userInfo = null;
			ProxyUser.getInstance().logout();
		}
	}

	@Override
	public void changeAccount(String params) {
		if (ProxyUser.getInstance().isSupportMethord(ProxyUser.Method.switchLogin)) {
			AppUtils.logD("call changeAccount");
			// Set before switchLogin so that the result which follows is reported through
			// onChangeAccount.
			flagChangeAccount = true;
			userInfo = null;
			ProxyUser.getInstance().switchLogin();
		}
	}

	@Override
	public void pay(String json) {
		try {
			HashMap<String, Object> payInfo = AppUtils.jsonToMap(json);
			assert payInfo != null;
			AppUtils.logD("call pay");

			// Every key read with get must be present; a missing key or an unparseable number
			// throws and is caught below, so no payment starts.
			String serverId = payInfo.get("serverId").toString();
			String serverName = payInfo.get("serverName").toString();
			float spayAmount = Float.parseFloat(payInfo.get("spayAmount").toString());
			String orderId = payInfo.get("orderId").toString();
			String productId = payInfo.get("productId").toString();
			String productName = payInfo.get("productName").toString();
			// The value is discarded, but the call still requires productPrice to exist.
			payInfo.get("productPrice").toString();
			int productCount = Integer.parseInt(payInfo.get("productCount").toString());
			String sdkUid = payInfo.get("sdkUid").toString();
			String extra = (payInfo.containsKey("extra"))?payInfo.get("extra").toString() : "";


			PayParams payParams = new PayParams();

			payParams.setProductId(productId);
			payParams.setProductName(productName); // 商品名称
			payParams.setProductDesc(productName); // 商品描述信息
			// Total in hundredths, truncated by the int cast: spayAmount 6.0 with productCount 2
			// gives 6.0 * 2 * 100 = 1200.
			payParams.setPrice((int)(spayAmount * productCount * 100));  // 订单总金额
			payParams.setCoinNum(1);
			payParams.setCoinName(productName);
			payParams.setServerId(serverId); 
			payParams.setServerName(serverName); 
			payParams.setRoleId(payInfo.get("roleId").toString());
			payParams.setRoleName(payInfo.get("roleName").toString());
			payParams.setRoleLevel(roleLevel); 
			payParams.setExtension(extra); 
			payParams.setVipLevel(roleVip); 
			payParams.setBalance(roleBalance); 
			payParams.setPartyName(roleGuild); 
			payParams.setUid(userInfo.getOpen_id());
			// 以角色ID作为cid
			payParams.setCid(payInfo.get("roleId").toString());


			ProxyPay.getInstance().pay(payParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void didExit(String params) {

	}

	@Override
	public void exit(String params) {

	}


	@Override
	public void onCreate() {
		// The callback is set before init so it is already in place for any result the
		// initialization reports.
		ProxySDK.getInstance().setCallBack(callBack);
		ProxySDK.getInstance().init(activity);
		EventReporter.report(1600, "");
	}

	@Override
	public void onStart() {
		super.onStart();
		ProxySDK.getInstance().onStart(activity);
	}

	@Override
	public void onStop() {
		super.onStop();
		ProxySDK.getInstance().onStop(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		ProxySDK.getInstance().onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (ProxySDK.getInstance() != null) {
			ProxySDK.getInstance().onPause(activity);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Only the first KEYCODE_BACK event of a press is handled; held-key repeats and other keys
		// return false.
		if (ProxySDK.getInstance() != null && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (ProxyUser.getInstance() != null &&
					ProxyUser.getInstance().isSupportMethord(ProxyUser.Method.exit)) {
				ProxyUser.getInstance().exit();
				// Returning true reports the key as consumed.
				result = true;
			}
		}

		return result;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		ProxySDK.getInstance().onRestart(activity);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (ProxySDK.getInstance() != null) {
			ProxySDK.getInstance().onBackPressed(activity);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ProxySDK.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ProxySDK.getInstance().onActivityResult(activity, requestCode,
				resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ProxySDK.getInstance().onDestroy(activity);
	}


    /*
     * 把游戏事件中的角色信息通过UserExtraData提交给SDK
     */
    @Override
    public void emitGameEvent(String json) {


        // The whole event is skipped when ProxyUser does not support submitExtraData.
        if (ProxyUser.getInstance().isSupportMethord(ProxyUser.Method.submitExtraData)) {

            HashMap<String, Object> eventInfo = AppUtils.jsonToMap(json);
            UserExtraData userExtraData = new UserExtraData();

            int method = Integer.parseInt(eventInfo.get("method").toString());
            // 事件类型
            switch(method) {
                case SDKMiddleware.SDK_EVENT_METHOD_SUBMIT_ROLE_LOGIN:userExtraData.setDataType(UserExtraData.DataType.TYPE_ENTER_GAME);
                    break;
                case SDKMiddleware.SDK_EVENT_METHOD_SUBMIT_ROLE_LEVELUP:userExtraData.setDataType(UserExtraData.DataType.TYPE_ROLE_UPGRADE);
                    break;
                case SDKMiddleware.SDK_EVENT_METHOD_CREATE_ROLE:userExtraData.setDataType(UserExtraData.DataType.TYPE_CREATE_ROLE);
                    break;
                case SDKMiddleware.SDK_EVENT_METHOD_LOGOUT_ROLE:userExtraData.setDataType(UserExtraData.DataType.TYPE_EXIT);
                    break;
            }

            userExtraData.setRoleId(eventInfo.get("roleId").toString()); // 游戏角色ID
            // roleName, roleLevel, roleBalance, roleGuild and roleVip are also stored in fields,
            // so later pay calls reuse the values from the most recent event.
            roleName = eventInfo.get("roleName").toString();
            userExtraData.setRoleName(roleName);// 游戏角色名
            roleLevel = Integer.parseInt(eventInfo.get("roleLevel").toString());
            userExtraData.setRoleLevel(roleLevel);// 游戏角色等级
            userExtraData.setZoneId(eventInfo.get("serverId").toString());// 游戏区服ID
            userExtraData.setZoneName(eventInfo.get("serverName").toString());// 游戏区服名称

            roleBalance = eventInfo.containsKey("roleBalance")?Integer.parseInt(eventInfo.get("roleBalance").toString()) : 0;
            userExtraData.setBalance(roleBalance);// 角色游戏货币余额，默认为0
            roleGuild = eventInfo.containsKey("userGuild")?eventInfo.get("userGuild").toString() : "无";
            userExtraData.setPartyName(roleGuild);// 角色所在的公会名称，未提供时为“无”
            roleVip = eventInfo.containsKey("vipLevel")?Integer.parseInt(eventInfo.get("vipLevel").toString()) : 0;
            userExtraData.setVip(roleVip);// 角色VIP等级，默认为0
            // roleCTime is required and parsed as an int, like method and roleLevel; a missing key
            // or non-numeric text throws out of this method, since nothing here catches it.
            userExtraData.setRoleCreateTime(Integer.parseInt(eventInfo.get("roleCTime").toString()));// 角色创建时间



            ProxyUser.getInstance().submitExtraData(userExtraData);
        }
    }


    /*防沉迷查询实名认证*/
    @Override
    public void queryAntiAddiction(String sdkUserId) {
        // Without realNameRegister support, the SDKBase implementation handles the query instead.
        if (ProxyUser.getInstance().isSupportMethord(ProxyUser.Method.realNameRegister)) {
            ProxyUser.getInstance().realNameRegister();
        } else {
            super.queryAntiAddiction(sdkUserId);
        }
    }
}
