/*
 * Sends log output to android.util.Log under the tag "Unity", filtered by one static threshold,
 * and also shows toasts and dialogs. Each message has a level (debug 0, warning 1, error 2) and is
 * written only when logLevel is at or below that level. The default of 2 lets only errors through,
 * while setLogLevel(0) enables everything.
 */
package com.elvorix.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public final class AppLog {

  /**
   * Left at the int default of 0, the lowest level.
   */
  private static int debugLevel;
  private static int warnLevel = 1;
  private static int errorLevel = 2;

  private static String logTag = "Unity";
  private static int logLevel = errorLevel;

  private static String getTraceText() {
    StackTraceElement[] elements = Thread.currentThread().getStackTrace();
    StringBuilder stackTextBuilder = new StringBuilder();
    for (StackTraceElement e : elements) {
      stackTextBuilder.append(e.toString() + "/n");
    }
    final String strTrace = stackTextBuilder.toString();
    return strTrace;
  }

  public static String describeFile(File f) {
    // The extra detail, which includes an MD5 of the whole file, is built only at debug level; at
    // any other level the result is empty.
    if (logLevel <= 0) {
      String retText = " path:" + f.getAbsolutePath();
      if (f.exists() && f.isFile()) {
        String md5 = FileUtils.computeMd5(f);
        retText += " md5:" + md5;
      } else {
        retText += " not exsit";
      }
      return retText;
    }
    return "";
  }

  public static void setLogLevel(int l) {
    logLevel = l;
  }

  private static void showToast(Context context, String txt) {
    final String logText = "showToast:" + txt;
    if (logLevel <= 0)
      Log.d(logTag, logText);

    // The toast is shown at every level; only the log line depends on debug level.
    Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
  }

  /**
   * context must be an Activity because it is cast below. A button appears only when its label is
   * non-empty, and the dialog cannot be cancelled.
   */
  public static void showDialog(Context context, String title, String message, String leftText, String rightText, DialogCallback cb) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    if (leftText != null && !leftText.equals("")) {
      builder.setPositiveButton(leftText, new PositiveClickListener(cb));
    }
    if (rightText != null && !rightText.equals("")) {
      builder.setNegativeButton(rightText, new NegativeClickListener(cb));
    }
    builder.setOnKeyListener(new KeyDismissListener());
    builder.setCancelable(false);
    // isDestroyed exists only from API 17, so older releases check isFinishing alone; when the
    // Activity is finishing or destroyed the dialog is skipped without notice.
    if (!((Activity) context).isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()))
      builder.create().show();
  }


  public static void logException(Exception e) {
    if (logLevel <= 0)
      e.printStackTrace(); // System.err
  }

  public static void logDebug(String msg) {
    if (logLevel <= 0)
      Log.d(logTag, msg);
  }

  private static void logFormatted(String fmt, Object ... args) {
    final String message = String.format(fmt, args);
    Log.d(logTag, message);
  }

  private static void placeholder() {

  }

  /**
   * For example, with logLevel 1 warnings and errors print, but logDebug stays silent.
   */
  public static void logWarning(String msg) {
    if (logLevel <= warnLevel)
      Log.w(logTag, msg);
  }

  public static void logError(String msg) {
    if (logLevel <= errorLevel)
      Log.e(logTag, msg);
  }
}
