/*
 * Central singleton that ties the game activity to the SDK's user and pay plugins and to the
 * game's result callback. init stores the activity and initializes both plugins; getChannleID and
 * getContext depend on that activity. onCallBack delivers status results on the main thread, and
 * each lifecycle method forwards to the activity listener when one is set.
 */
package com.evtenix.mixsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evtenix.mixsdk.bean.ScreenOrientation;
import com.evtenix.mixsdk.constant.MixUtil;
import com.evtenix.mixsdk.listener.IActivityListener;
import com.evtenix.mixsdk.listener.ICallBack;

public class ProxySDK {
	private static ProxySDK instance = null;
	private static Object lock = new Object();
	private Activity activity = null;
	private ScreenOrientation orientation = ScreenOrientation.LANDSCAPE;
	/**
	 * Bound to the main looper when the singleton is created, so runOnMainThread posts through it
	 * and r runs on a later pass even when the caller is already on the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	ICallBack callBack;
	private IActivityListener activityListener;

	public static ProxySDK getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ProxySDK();
				}
			}
		}
		return instance;
	}

	/**
	 * Reads CHANNELID meta-data from the stored activity, so init must have run; an empty value
	 * falls back to "10000".
	 */
	public String getChannleID() {
		String channleId = MixUtil.getMetaData(activity, "CHANNELID");
		if (channleId.equals("")) {
			channleId = "10000";
		}
		return channleId;
	}

	public Activity getContext() {
		return activity;
	}

	/**
	 * The activity is stored before the plugins initialize so they can reach it through
	 * getContext. The listener receives onCreate only if setActivityCallback was called before
	 * init.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		ProxyUser.getInstance().initPlugin();
		ProxyPay.getInstance().initPlugin();
		if (activityListener != null) {
			activityListener.onCreate(activity);
		}
	}

	public void runOnMainThread(Runnable r) {
		if (mainHandler != null) {
			mainHandler.post(r);
		} else if (activity != null) {
			activity.runOnUiThread(r);
		}
	}

	public ScreenOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}

	public void setCallBack(ICallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Results are dropped when no callBack is set; BaseProxySDK uses status 121 for login and
	 * order failures.
	 */
	public void onCallBack(int status, Object message) {
		if (callBack != null) {
			runOnMainThread(new CallBackTask(this, status, message));
		}
	}

	public void setActivityCallback(IActivityListener cb) {
		this.activityListener = cb;
	}

	/**
	 * Each lifecycle forwarder below does nothing when no activity listener is registered.
	 */
	public void onBackPressed(Activity activity) {
		if (activityListener != null) {
			activityListener.onBackPressed(activity);
		}
	}

	public void onNewIntent(Intent intent) {
		if (activityListener != null) {
			activityListener.onNewIntent(intent);
		}
	}

	public void onDestroy(Activity activity) {
		if (activityListener != null) {
			activityListener.onDestroy(activity);
		}
	}

	public void onPause(Activity activity) {
		if (activityListener != null) {
			activityListener.onPause(activity);
		}
	}

	public void onResume(Activity activity) {
		if (activityListener != null) {
			activityListener.onResume(activity);
		}
	}

	public void onStart(Activity activity) {
		if (activityListener != null) {
			activityListener.onStart(activity);
		}
	}

	public void onStop(Activity activity) {
		if (activityListener != null) {
			activityListener.onStop(activity);
		}
	}

	public void onActivityResult(final Activity activity,
			final int requestCode, final int resultCode, final Intent data) {
		if (activityListener != null) {
			activityListener.onActivityResult(activity, requestCode, resultCode,
					data);
		}
	}

	public void onRestart(Activity activity) {
		if (activityListener != null) {
			activityListener.onRestart(activity);
		}
	}

	public void onRequestPermissionsResult(Activity activity,
			int requestCode, String[] permissions, int[] grantResults) {
		if (activityListener != null) {
			activityListener.onRequestPermissionsResult(activity, requestCode,
					permissions, grantResults);
		}
	}
}
