package com.evtenix.mixsdk.constant;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.evtenix.mixsdk.ProxySDK;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the channel plugins named in the asset plugins.properties (key = plugin name, value =
 * class name).
 */
public class PluginManager {
	private static final String TAG = "mixsdk";
	private static PluginManager instance;
	private static Object lock = new Object();
	private Map<String, String> plugins = new HashMap<String, String>();

	public static PluginManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new PluginManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Reads plugins.properties; a missing file leaves no plugins and is logged.
	 */
	public void init(Application application) {
		Map<String, String> map = new HashMap<String, String>();
		InputStream in = null;
		try {
			in = application.getAssets().open("plugins.properties");
			Properties props = new Properties();
			props.load(new InputStreamReader(in, "UTF-8"));
			for (String name : props.stringPropertyNames()) {
				map.put(name, props.getProperty(name).trim());
			}
		} catch (Exception e) {
			Log.e(TAG, "plugins.properties文件缺失: " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
		plugins = map;
	}

	/**
	 * Creates the named plugin through its public (Activity) constructor, passing the game
	 * activity. Returns null when the key is absent or creation fails.
	 */
	public Object getPlugin(String key) {
		String className = plugins.get(key);
		if (className == null || className.length() == 0) {
			Log.e(TAG, "未配置插件: " + key);
			return null;
		}
		try {
			return Class.forName(className).getConstructor(Activity.class)
					.newInstance(ProxySDK.getInstance().getContext());
		} catch (Exception e) {
			Log.e(TAG, "插件创建失败: " + className, e);
			return null;
		}
	}
}
