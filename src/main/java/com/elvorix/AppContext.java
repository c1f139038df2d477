/*
 * Keeps process-wide app state in static fields and derives a stable device identifier.
 * getDeviceID takes an ID stored in private preferences, or else builds one from what
 * Stack.secureGetString returns for ANDROID_ID, then from Stack.getDeviceId, then from a random
 * UUID; it strips the dashes, stores the result back and caches it in m_deviceId. initDeviceInfo
 * fills that cache and packageName, so getDeviceId and getPackageName return the empty string and
 * null until it runs. queryPluginConfig loads plugin.json from assets on first use and answers
 * per-plugin lookups from it.
 */
package com.elvorix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.Stack;
import com.elvorix.net.AppLog;
import com.elvorix.net.FileUtils;

import java.io.StringWriter;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContext {

  private static String deviceIdPrefsName = "device_id";
  private static String deviceIdKey = "device_id";

  public static Intent launchIntent = null;
  /** 1 on an emulator, 0 on a device; set by JamApplication. */
  public static int emulatorInfo = 0;
  public static String versionJsonText = "";
  public static JSONObject pluginConfig = null;
  public static JSONObject platformConfig = null;
  public static JSONObject packageConfig = null;

  private static String m_deviceId = "";

  private static Integer m_versionCode = null;
  private static String packageName = null;

  private static String getTelephonyDeviceId(Context context) {
    String deviceId;
    try {
      TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      deviceId = Stack.getDeviceId(tel);

      if (deviceId != null) {
        // Hashing into a name-based UUID gives the stored value one fixed UUID form whatever the
        // raw text looks like.
        deviceId = UUID.nameUUIDFromBytes(
            deviceId.getBytes("utf8")).toString();
      }
    } catch (Exception ex) {
      deviceId = null;
    }

    // Any exception or empty result becomes null, so getDeviceID falls through to its next source.
    if (deviceId == null || deviceId.length() == 0) {
      return null;
    } else {
      return deviceId;
    }
  }

  private static String getAndroidIdDeviceId(Context context) {
    String deviceId;
    try {
      deviceId = Stack.secureGetString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

      if (deviceId != null) {
        deviceId = UUID.nameUUIDFromBytes(
            deviceId.getBytes("utf8")).toString();
      }
    } catch (Exception ex) {
      deviceId = null;
    }

    if (deviceId == null || deviceId.length() == 0) {
      return null;
    } else {
      return deviceId;
    }
  }

  public static String getDeviceID(Context context) {
    // Only calls made while the cache is empty touch preferences; later calls return the cached
    // field directly.
    if (m_deviceId == null || m_deviceId.isEmpty()) {
      synchronized (AppContext.class) {
        final SharedPreferences preferences = context.getSharedPreferences(deviceIdPrefsName, Context.MODE_PRIVATE);
        m_deviceId = preferences.getString(deviceIdKey, null);
        if (m_deviceId == null) {
          m_deviceId = getAndroidIdDeviceId(context);
        }
        if (m_deviceId == null) {
          m_deviceId = getTelephonyDeviceId(context);
        }
        if (m_deviceId == null) {
          m_deviceId = UUID.randomUUID().toString();
        }

        // Removing the four dashes turns a 36-character UUID into 32 hex characters; a value read
        // back from preferences is already dash-free, so this changes nothing then.
        m_deviceId = m_deviceId.replaceAll("-", "");

        // Runs even when the value came from preferences; apply() saves asynchronously.
        preferences.edit().putString(deviceIdKey, m_deviceId).apply();
      }
    }
    return m_deviceId;
  }

  public static String getDeviceId() {
    return m_deviceId;
  }

  public static String getPackageName() {
    return packageName;
  }

  /**
   * versionCode is read as a string field of packageConfig; an unset packageConfig or an absent
   * key gives 0.
   */
  public static Integer getVersionCode() {
    try {
      if (packageConfig != null) {
        return Integer.parseInt(packageConfig.getString("versionCode"));
      }
    } catch (JSONException e) {
    }
    return 0;
  }

  public static void initDeviceInfo(Context context) {
    /** deviceID **/
    getDeviceID(context);

    /** package **/
    packageName = context.getPackageName();
  }

  public static String queryPluginConfig(Context ctx, String pid, String key) {
    // A failed load returns "" and leaves pluginConfig null, so the next call reads plugin.json
    // again.
    if (pluginConfig == null) {
      StringWriter writer = new StringWriter();
      try {
        FileUtils.readAssetToWriter(ctx.getApplicationContext().getResources(), "plugin.json", writer);
        pluginConfig = new JSONObject(writer.toString());
      } catch (Exception e) {
        e.printStackTrace();
        AppLog.logError("queryPluginConfig " + e.toString());
        return "";
      }
    }

    try {
      // plugin.json is expected to map plugin ids to objects of string values; a missing id or key
      // gives "", and an entry that is not an object ends in the JSONException path, which also
      // gives "".
      if (!pluginConfig.has(pid)) {
        return "";
      }
      JSONObject pcfg = pluginConfig.getJSONObject(pid);
      if (!pcfg.has(key)) {
        return "";
      }

      return pcfg.getString(key);
    } catch (JSONException e) {
      e.printStackTrace();
      AppLog.logError("queryPluginConfig " + e.toString());
    }
    return "";
  }

}
