package com.evtenix.mixsdk.constant;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.evtenix.mixsdk.bean.User;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Helpers for meta-data, config, device info, request signing and user parsing.
 */
public class MixUtil {

	/**
	 * Reads an application meta-data value as a string (values may be numbers). Returns "" when
	 * the key is absent or the lookup fails.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (bundle != null && bundle.containsKey(key)) {
				Object value = bundle.get(key);
				if (value != null) {
					return String.valueOf(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Loads the asset config.properties. Returns null when it cannot be read.
	 */
	public static Map<String, String> getSDKConfigData(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open("config.properties");
			Properties props = new Properties();
			props.load(new InputStreamReader(in, "UTF-8"));
			Map<String, String> map = new HashMap<String, String>();
			for (String name : props.stringPropertyNames()) {
				map.put(name, props.getProperty(name));
			}
			return map;
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * A JSON string describing the device: model, OS version, package name and channel id.
	 */
	public static String getDeviceInfo(Context context, String channelId) {
		JSONObject json = new JSONObject();
		try {
			json.put("model", Build.MODEL);
			json.put("osVersion", Build.VERSION.RELEASE);
			json.put("packageName", context.getPackageName());
			json.put("channelId", channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * The fields in the map's order as key=value pairs joined with '&', each value URL-encoded in
	 * UTF-8 (a null value counts as "").
	 */
	public static String getStr(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported.
			}
			sb.append(entry.getKey()).append('=').append(value);
		}
		return sb.toString();
	}

	/**
	 * Lowercase hex MD5 of getStr(map) followed by the app key.
	 */
	public static String getSign(Map<String, String> map, String appKey) {
		return md5(getStr(map) + appKey);
	}

	private static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds a user from {"userId","userName","token","openid"}. Returns null when data is null,
	 * not JSON, or has no userId.
	 */
	public static User parseUser(String data) {
		if (data == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(data);
			if (!json.has("userId") || json.isNull("userId")) {
				return null;
			}
			User user = new User();
			user.setUserId(json.getString("userId"));
			user.setUserName(json.optString("userName", null));
			user.setToken(json.optString("token", null));
			user.setOpen_id(json.optString("openid", null));
			return user;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Whether there is an active, connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
