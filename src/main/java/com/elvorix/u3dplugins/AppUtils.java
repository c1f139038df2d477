/*
 * Static helpers called from Unity code: asset access, device, memory and storage queries,
 * clipboard, app restart, local notifications, screen brightness, AES decryption of plugin keys
 * from the version JSON, and native alert dialogs whose buttons call back into Unity. All state is
 * static. init must run first to store the Unity activity and its AssetManager, because nearly
 * every method uses them without a null check. The saved brightness pair and the cached app name
 * persist between calls.
 */
package com.elvorix.u3dplugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.Stack;
import com.elvorix.AppContext;
import com.elvorix.br.EventReporter;
import com.elvorix.common.JamUnityActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AppUtils
{
  static UnityPlayerActivity activity = null;
  static AssetManager assetManager;
  private static String appName;
  public static String versionJson = "";
  /**
   * A curScreenBrightness of -1 means nothing is saved; a value of 0 or more is the brightness
   * saved by setScreenBrightness(false), and the mode is saved with it.
   */
  static int curScreenBrightness = -1; static int curScreenBrightnessMode = 0;

  public static void logD(String message) { Log.d("Unity", "Native : " + message); }

  public static void logW(String message)
  {
    Log.w("Unity", "Native : " + message); } 
  public static void logE(String message) { Log.e("Unity", "Native : " + message); }

  /**
   * Stores the activity and its asset manager for every later call; it always returns true.
   */
  public static boolean init(UnityPlayerActivity act)
  {
    activity = act;
    assetManager = activity.getAssets();
    return true;
  }

  public static int GetDeviceType()
  {
    return AppContext.emulatorInfo;
  }

  public static void eventAnalysis(int event, String text) {
    EventReporter.report(event, text);
  }

  public static String externalStorageRoot() {
    return Environment.getExternalStorageDirectory().toString();
  }

  public static String dataPath() {
    return activity.getApplication().getPackageCodePath();
  }

  public static String streamingAssetsPath() {
    return "jar:file://" + activity.getApplication().getPackageCodePath() + "!" + "/assets";
  }

  /**
   * Sizes the buffer from available() and fills it with one read; if the asset cannot be opened,
   * the error is logged and null is returned.
   */
  public static byte[] loadFromStreamingAssets(String path) {
    byte[] fileData = null;
    try {
      InputStream is = assetManager.open(path);
      int length = is.available();
      fileData = new byte[length];
      is.read(fileData);
      is.close();
    } catch (Exception e) {
      logE(e.toString());
    }
    return fileData;
  }

  /**
   * True only if the asset opens; any exception, such as a missing file, gives false.
   */
  public static boolean existInStreamingAssets(String path) {
    boolean result = false;
    try {
      InputStream is = assetManager.open(path);
      is.close();
      result = true;
    } catch (Exception ignored) {
    }
    return result;
  }

  /**
   * Returns null when listing fails; the error is logged.
   */
  public static String[] listInStreamingAssets(String path) {
    String[] assetsList = null;
    try {
      assetsList = assetManager.list(path);
    } catch (Exception e) {
      logE(e.toString());
    }
    return assetsList;
  }

  /**
   * Free bytes on the data partition when external storage is emulated, since both then share it,
   * else on external storage; before API 9 it reports Long.MAX_VALUE, so no limit ever shows.
   */
  public static long getStorageAvailaleSize()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      return Environment.isExternalStorageEmulated() ? Environment.getDataDirectory().getFreeSpace() : Environment.getExternalStorageDirectory().getFreeSpace();
    }

    return Long.MAX_VALUE;
  }

  public static void setClipboardText(String copyText)
  {
    String label = "";
    ClipData clip = ClipData.newPlainText(label, copyText);

    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);

    clipboard.setPrimaryClip(clip);
  }

  /**
   * The first item of the primary clip is converted with coerceToText, which also turns URI or
   * intent clips into text.
   */
  public static String getClipboardText(String label)
  {
    return ((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).coerceToText(activity).toString();
  }

  /**
   * Divides the raw EXTRA_LEVEL by 100: a level of 57 gives 0.57, and a missing extra gives 0.
   */
  public static float getBatteryLevel()
  {
    Intent batteryStatus = activity.getApplicationContext().registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

    return (float)(level / 100.0);
  }

  /**
   * Java heap currently reserved by this process, not device memory.
   */
  public static long getAppMemory()
  {
    return Runtime.getRuntime().totalMemory();
  }

  /**
   * Device RAM in bytes, as reported by ActivityManager.
   */
  public static long getTotalMemory()
  {
    ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    am.getMemoryInfo(info);
    return info.totalMem;
  }

  /**
   * A missing name makes getIdentifier return 0, and getString(0) throws, so the caller gets "not
   * found key:" plus the key instead of an exception.
   */
  public static String getLocalString(String key)
  {
    String name = "";
    try {
      int resId = activity.getResources().getIdentifier(key, "string", activity.getApplication().getPackageName());
      name = activity.getResources().getString(resId);
    } catch (Exception e) {
      name = "not found key:" + key;
    }
    return name;
  }

  /**
   * The first result is cached, including the "not found key:app_name" fallback.
   */
  public static String getAppName()
  {
    if (appName == null) {
      appName = getLocalString("app_name");
    }
    return appName;
  }

  /**
   * Returns a JSON object with phone and IMEI entries; any failure, such as a missing telephony
   * permission, is logged and "{}" is returned.
   */
  public static String getDeviceInfo()
  {
    String info = "{}";
    try {
      TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

      info = wrapToJson("phone", tm.getLine1Number(), "IMEI", Stack.getDeviceId(tm));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      logE(e.toString());
    }
    return info;
  }

  public static String getDeviceID() {
    return AppContext.getDeviceID(activity.getApplicationContext());
  }

  /**
   * Real metrics include areas used by system bars, as "width,height", e.g. "1080,2340".
   */
  public static String getRealDisplaySize() {
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
    return dm.widthPixels + "," + dm.heightPixels;
  }

  /**
   * reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower 16, so
   * 0x30002 means 3.2.
   */
  public static int getGLESVersion() {
    return ((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion;
  }

  /**
   * Currently available device RAM in bytes.
   */
  public static long getAvailMemory()
  {
    ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    am.getMemoryInfo(info);
    return info.availMem;
  }

  /**
   * Reads alternating keys and values: ("a",1,"b","x") gives {"a":1,"b":"x"}; a trailing key with
   * no value is dropped by the i + 1 bound, and a key that is not a String throws
   * ClassCastException, which is not caught.
   */
  public static String wrapToJson(Object... keysAndValues)
  {
    JSONStringer json = new JSONStringer();
    try {
      json.object();
      for (int i = 0; i + 1 < keysAndValues.length; i += 2)
        json.key((String)keysAndValues[i]).value(keysAndValues[(i + 1)]);
      json.endObject();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      logE(e.toString());
    }
    logD("tojson:" + json.toString());
    return json.toString();
  }

  public static String queryPluginConfig(String pluginName, String key) {
    return AppContext.queryPluginConfig(activity, pluginName, key);
  }

  public static void rebootApplication()
  {
    rebootApplication(activity);
  }

  /**
   * The 200 ms alarm that relaunches the app must be set before killProcess, since nothing after
   * that line runs.
   */
  public static void rebootApplication(Activity activity)
  {
    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
    PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
    AlarmManager mgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200L, pendingIntent);
    activity.finish();
    Process.killProcess(Process.myPid());
  }

  /**
   * The alarm fires after (hours * 60 + minutes) minutes: 1 hour 30 minutes gives 90 * 60000 =
   * 5400000 ms; id is the request code, so a new call with the same id replaces the pending one.
   */
  public static void setLocalNotifition(int id, String title, String hint, int hours, int minutes)
  {
    Intent intent = new Intent(activity, LocalNotificationReceiver.class).putExtra("id", id).putExtra("title", title).putExtra("hint", hint);
    AlarmManager mgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
    mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (hours * 60L + minutes) * 60000L, PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
  }

  /**
   * Intent matching ignores extras, so an intent with the same receiver and request code finds the
   * alarm set by setLocalNotifition; the notification already shown under that id is removed too.
   */
  public static void cancelLocalNotifition(int id) {
    AlarmManager mgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
    mgr.cancel(PendingIntent.getBroadcast(activity, id, new Intent(activity, LocalNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
    ((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
  }

  /**
   * Returns the data URI of the launch intent only if it was a VIEW intent, else an empty string.
   */
  public static String getAppPullParamter() {
    Intent intent = AppContext.launchIntent;

    if ((intent != null) && (Intent.ACTION_VIEW.equals(intent.getAction()))) {
      return intent.getData().toString();
    }

    return "";
  }

  /**
   * Requires that the activity passed to init is a JamUnityActivity, otherwise the cast throws.
   */
  public static void HideSplash()
  {
    ((JamUnityActivity)activity).hideSplash();
  }

  /**
   * false saves the current brightness and mode once, switches automatic mode to manual and sets
   * brightness 1; true restores the saved pair. Repeated false calls keep the first saved values,
   * and the saved value is cleared before writing, so a failed restore is not tried again.
   * Failures, such as lacking permission to write system settings, are only logged.
   */
  public static void setScreenBrightness(boolean isOpen)
  {
    try
    {
      logD("setScreenBrightness:" + isOpen);
      if (isOpen) {
        if (curScreenBrightness >= 0) {
          int lastbright = curScreenBrightness;
          curScreenBrightness = -1;
          Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, lastbright);
          Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, curScreenBrightnessMode);
        }
      }
      else if (curScreenBrightness == -1) {
        curScreenBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

        curScreenBrightnessMode = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);

        if (curScreenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
          Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1);
      }
    }
    catch (Exception e) {
      logD("setScreenBrightness:" + e.toString());
    }
  }

  public static byte[] decodeBase64(String str) { return Base64.decode(str, Base64.DEFAULT); }

  /**
   * The UTF-8 bytes of keyStr serve directly as the AES key, so they must be 16, 24 or 32 bytes
   * long; each step logs its failure and returns null.
   */
  public static byte[] decryptAES(byte[] src, String keyStr)
  {
    SecretKeySpec keySpec;
    try
    {
      keySpec = new SecretKeySpec(keyStr.getBytes("UTF-8"), "AES");
    } catch (Exception e1) {
      e1.printStackTrace();
      logE(e1.toString());
      return null;
    }

    Cipher cipher;
    try
    {
      cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    }
    catch (Exception e) {
      e.printStackTrace();
      logE(e.toString());
      return null;
    }
    try
    {
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      logE(e.toString());
      return null;
    }

    byte[] decrypted = null;
    try
    {
      decrypted = cipher.doFinal(src);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      logE(e.toString());
      return null;
    }
    return decrypted;
  }

  /**
   * Base64-decodes and decrypts the "key" field with a fixed embedded key, uses the resulting text
   * as the key for the "plugin" field, then looks up pluginName and keyName in the decrypted JSON;
   * any missing field or JSONException gives an empty string.
   */
  public static String decodePluginKeyWithJson(String json, String pluginName, String keyName)
  {
    try
    {
      JSONObject jsonObj = new JSONObject(json);
      if ((jsonObj.has("key")) && (jsonObj.has("plugin"))) {
        String jointKeyStr = "PLACEHOLDER_AES_KEY_0123456789AB";
        String realKeyStr = new String(decryptAES(decodeBase64(jsonObj.getString("key")), jointKeyStr));
        String realPluginJson = new String(decryptAES(decodeBase64(jsonObj.getString("plugin")), realKeyStr));
        JSONObject pluginJson = new JSONObject(realPluginJson);
        if (pluginJson.has(pluginName)) {
          JSONObject configJson = pluginJson.getJSONObject(pluginName);
          if (configJson.has(keyName)) return configJson.getString(keyName);
        }  } } catch (JSONException e) {
      e.printStackTrace();
      logE("find Plugin Key, got exception:" + e.toString()); } return "";
  }

  /**
   * Reads the version JSON cached by VersionJsonCallback, so it gives "" until that response has
   * been parsed.
   */
  public static String decodePluginKey(String pluginName, String keyName) {
    return decodePluginKeyWithJson(AppContext.versionJsonText, pluginName, keyName);
  }

  /**
   * A FileNotFoundException from the MediaStore insert is only printed, and the scan broadcast is
   * still sent.
   */
  public static void flushPhotoAlbum(String filePath)
  {
    File file = new File(filePath);
    try {
      MediaStore.Images.Media.insertImage(activity.getBaseContext()
        .getContentResolver(), file.getAbsolutePath(), file.getName(), null);
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    activity.getBaseContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));

    logD("Saving img:" + filePath + " file:" + file.getName());
  }

  /**
   * Shallow conversion: nested objects and arrays stay JSONObject and JSONArray values; text that
   * fails to parse gives an empty map.
   */
  public static HashMap<String, Object> jsonToMap(String json)
  {
    HashMap<String, Object> resultMap = new HashMap<>();
    try {
      JSONObject jsonObj = new JSONObject(json);
      Iterator<String> it = jsonObj.keys();
      while (it.hasNext()) {
        String key = it.next();
        resultMap.put(key, jsonObj.get(key));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return resultMap;
  }

  public static String versionInfo()
  {
    return AppContext.versionJsonText;
  }

  /**
   * Left maps to the positive button and right to the negative one, each added only for a
   * non-empty label; the dialog cannot be cancelled, and its window type is set before show.
   */
  public static void showSystemAlertInternal(String title, String message, String leftButton, VoidCallback leftCallback, String rightButton, VoidCallback rightCallback)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);

    if ((leftButton != null) && (!leftButton.equals(""))) {
      builder.setPositiveButton(leftButton, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (leftCallback != null)
            leftCallback.invoke();
        }
      }
      );
    }
    if ((rightButton != null) && (!rightButton.equals(""))) {
      builder.setNegativeButton(rightButton, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (rightCallback != null)
            rightCallback.invoke();
        }
      }
      );
    }
    builder.setCancelable(false);
    AlertDialog dialog = builder.create();
    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    dialog.show();
  }

  /**
   * Each button sends a Unity message with an empty argument to the named method on
   * u3dCallbackObject; both callbacks here are non-null, so the null checks only matter for direct
   * callers of showSystemAlertInternal.
   */
  public static void showSystemAlert(String title, String message, final String u3dCallbackObject, String leftButton, final String leftcb, String rightButton, final String rightcb)
  {
    showSystemAlertInternal(title, message, leftButton, new VoidCallback()
    {
      @Override
      public void invoke() {
        UnityPlayer.UnitySendMessage(u3dCallbackObject, leftcb, "");
      }
    }
    , rightButton, new VoidCallback()
    {
      @Override
      public void invoke() {
        UnityPlayer.UnitySendMessage(u3dCallbackObject, rightcb, "");
      }
    }
    );
  }

  public interface VoidCallback
  {
    void invoke();
  }
}
