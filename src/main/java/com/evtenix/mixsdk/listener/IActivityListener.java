/*
 * The callbacks mirror the activity lifecycle methods one for one, each receiving the activity
 * except onNewIntent, which gets only the new intent.
 */
package com.evtenix.mixsdk.listener;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity lifecycle events that ProxySDK forwards to the channel.
 */
public interface IActivityListener {
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onBackPressed(Activity activity);

	void onCreate(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Intent intent);

	void onPause(Activity activity);

	/**
	 * permissions and grantResults are parallel arrays as the system delivers them.
	 */
	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onStart(Activity activity);

	void onStop(Activity activity);
}
