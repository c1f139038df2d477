package com.elvorix.u3dplugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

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
  static int curScreenBrightness = -1; static int curScreenBrightnessMode = 0;

  public static void logD(String message) { Log.d("Unity", "Native : " + message); }

  public static void logW(String message)
  {
    Log.w("Unity", "Native : " + message); } 
  public static void logE(String message) { Log.e("Unity", "Native : " + message); }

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

  public static void eventAnalysis(int event, String str) {
    EventReporter.report(event, str);
  }

  public static String externalStorageRoot() {
    return Environment.getExternalStorageDirectory().toString();
  }

  public static String dataPath() {
    return activity.getApplication().getPackageCodePath();
  }

  public static String streamingAssetsPath() {
    String assetsDirectory = "jar:file://" + activity.getApplication().getPackageCodePath() + "!" + "/assets";
    return assetsDirectory;
  }

  public static byte[] loadFromStreamingAssets(String path) {
    byte[] fileData = null;
    try {
      InputStream is = assetManager.open(path);
      int lenght = is.available();
      fileData = new byte[lenght];
      is.read(fileData);
      is.close();
    } catch (Exception e) {
      logE(e.toString());
    }
    return fileData;
  }

  public static boolean existInStreamingAssets(String path) {
    boolean result = false;
    try {
      InputStream is = assetManager.open(path);
      is.close();
      result = true;
    } catch (Exception localException) {
    }
    return result;
  }

  public static String[] listInStreamingAssets(String path) {
    String[] assetsList = null;
    try {
      assetsList = assetManager.list(path);
    } catch (Exception e) {
      logE(e.toString());
    }
    return assetsList;
  }

  public static long getStorageAvailaleSize()
  {
    if (Build.VERSION.SDK_INT >= 9) {
      return Environment.isExternalStorageEmulated() ? Environment.getDataDirectory().getFreeSpace() : Environment.getExternalStorageDirectory().getFreeSpace();
    }

    return 9223372036854775807L;
  }

  public static void setClipboardText(String copyText)
  {
    String label = "";
    ClipData clip = ClipData.newPlainText(label, copyText);

    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService("clipboard");

    clipboard.setPrimaryClip(clip);
  }

  public static String getClipboardText(String label)
  {
    return ((ClipboardManager)activity.getSystemService("clipboard")).getPrimaryClip().getItemAt(0).coerceToText(activity).toString();
  }

  public static float getBatteryLevel()
  {
    Intent batteryStatus = activity.getApplicationContext().registerReceiver(null,new IntentFilter("android.intent.action.BATTERY_CHANGED"));

    int level = batteryStatus.getIntExtra("level", 0);

    return (float)(level / 100.0);
  }

  public static long getAppMemory()
  {
    return Runtime.getRuntime().totalMemory();
  }

  public static long getTotalMemory()
  {
    ActivityManager am = (ActivityManager)activity.getSystemService("activity");
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    am.getMemoryInfo(info);
    return info.totalMem;
  }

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

  public static String getAppName()
  {
    if (appName == null) {
      appName = getLocalString("app_name");
    }
    return appName;
  }

  public static String getDeviceInfo()
  {
    String info = "{}";
    try {
      TelephonyManager tm = (TelephonyManager)activity.getSystemService("phone");

      info = wrapToJson(new Object[] { "phone", tm.getLine1Number(), "IMEI", Stack.getDeviceId(tm) });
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

  public static String getRealDisplaySize() {
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
    return dm.widthPixels + "," + dm.heightPixels;
  }

  public static int getGLESVersion() {
    return ((ActivityManager)activity.getSystemService("activity")).getDeviceConfigurationInfo().reqGlEsVersion;
  }

  public static long getAvailMemory()
  {
    ActivityManager am = (ActivityManager)activity.getSystemService("activity");
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    am.getMemoryInfo(info);
    return info.availMem;
  }

  public static String wrapToJson(Object... strs)
  {
    JSONStringer json = new JSONStringer();
    try {
      json.object();
      for (int i = 0; i + 1 < strs.length; i += 2)
        json.key((String)strs[i]).value(strs[(i + 1)]);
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

  public static void rebootApplication(Activity activity)
  {
    Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
    PendingIntent mPendingIntent = PendingIntent.getActivity(activity, 0, mStartActivity, 67108864);
    AlarmManager mgr = (AlarmManager)activity.getSystemService("alarm");
    mgr.set(1, System.currentTimeMillis() + 200L, mPendingIntent);
    activity.finish();
    Process.killProcess(Process.myPid());
  }

  public static void setLocalNotifition(int id, String title, String hint, int hours, int mintues)
  {
    Intent intent = new Intent(activity, LocalNotificationReceiver.class).putExtra("id", id).putExtra("title", title).putExtra("hint", hint);
    AlarmManager mgr = (AlarmManager)activity.getSystemService("alarm");
    mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (hours * 60L + mintues) * 60000L, PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
  }

  public static void cancelLocalNotifition(int id) {
    AlarmManager mgr = (AlarmManager)activity.getSystemService("alarm");
    mgr.cancel(PendingIntent.getBroadcast(activity, id, new Intent(activity, LocalNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
    ((NotificationManager)activity.getSystemService("notification")).cancel(id);
  }

  public static String getAppPullParamter() {
    Intent intent = AppContext.launchIntent;

    if ((intent != null) && ("android.intent.action.VIEW".equals(intent.getAction()))) {
      Uri uri = intent.getData();
      return uri.toString();
    }

    return "";
  }

  public static void HideSplash()
  {
    ((JamUnityActivity)activity).hideSplash();
  }

  public static void setScreenBrightness(boolean isOpen)
  {
    try
    {
      logD("setScreenBrightness:" + isOpen);
      if (isOpen) {
        if (curScreenBrightness >= 0) {
          int lastbright = curScreenBrightness;
          curScreenBrightness = -1;
          Settings.System.putInt(activity.getContentResolver(), "screen_brightness", lastbright);
          Settings.System.putInt(activity.getContentResolver(), "screen_brightness_mode", curScreenBrightnessMode);
        }
      }
      else if (curScreenBrightness == -1) {
        curScreenBrightness = Settings.System.getInt(activity.getContentResolver(), "screen_brightness");

        curScreenBrightnessMode = Settings.System.getInt(activity.getContentResolver(), "screen_brightness_mode");

        if (curScreenBrightnessMode == 1) {
          Settings.System.putInt(activity.getContentResolver(), "screen_brightness_mode", 0);
        }

        Settings.System.putInt(activity.getContentResolver(), "screen_brightness", 1);
      }
    }
    catch (Exception e) {
      logD("setScreenBrightness:" + e.toString());
    }
  }

  public static byte[] decodeBase64(String str) { return Base64.decode(str, 0); }

  public static byte[] decryptAES(byte[] src, String keyStr)
  {
    SecretKeySpec skeyspec;
    try
    {
      skeyspec = new SecretKeySpec(keyStr.getBytes("UTF-8"), "AES");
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
      cipher.init(2, skeyspec);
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

  public static String decodePluginKey(String pluginName, String keyName) {
    return decodePluginKeyWithJson(AppContext.versionJsonText, pluginName, keyName);
  }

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
    activity.getBaseContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + filePath)));

    logD("Saving img:" + filePath + " file:" + file.getName());
  }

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
    dialog.getWindow().setType(2003);
    dialog.show();
  }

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

  public static abstract interface VoidCallback
  {
    public abstract void invoke();
  }
}
