package com.elvorix.common;

import com.elvorix.AppContext;
import com.elvorix.net.AppLog;
import com.elvorix.net.HttpCallback;

import org.json.JSONObject;

final class VersionJsonCallback
  implements HttpCallback
{
  final JamLauncher owner;

  VersionJsonCallback(JamLauncher paramJamLauncher)
  {
    this.owner = paramJamLauncher;
  }

  @Override
  public final void onResult(int requestCode, String resultString, String key)
  {
    if (requestCode != 0)
    {
      this.owner.showRetryDialog(key, -3, new VersionJsonRetry(this));
    }
    else
    {
      try
      {
        JSONObject resultJson = new JSONObject(resultString);
        AppContext.versionJsonText = resultString;
        this.owner.onVersionInfo(resultJson);
      }
      catch (Exception e)
      {
        String mVersionJsonError = "parse version config seems result ist a json format, failed " + e.toString();
        AppLog.logException(e);
        this.owner.showRetryDialog(mVersionJsonError, -4, new VersionJsonParseRetry(this));
      }
    }
  }
}
