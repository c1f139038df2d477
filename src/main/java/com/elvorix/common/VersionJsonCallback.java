package com.elvorix.common;

import com.elvorix.AppContext;
import com.elvorix.net.AppLog;
import com.elvorix.net.TextCallback;

import org.json.JSONObject;

final class VersionJsonCallback
  implements TextCallback
{
  final JamLauncher owner;

  VersionJsonCallback(JamLauncher paramJamLauncher)
  {
    this.owner = paramJamLauncher;
  }

  @Override
  public final void onComplete(int requestCode, String resultString, String key)
  {
    if (requestCode != 0)
    {
      JamLauncher.access$3200(this.owner, key, -3, new VersionJsonRetry(this));
    }
    else
    {
      try
      {
        JSONObject resultJson = new JSONObject(resultString);
        AppContext.versionJsonText = resultString;
        JamLauncher.access$3300(this.owner, resultJson);
      }
      catch (Exception e)
      {
        String mVersionJsonError = "parse version config seems result ist a json format, failed " + e.toString();
        AppLog.logException(e);
        JamLauncher.access$3200(this.owner, mVersionJsonError, -4, new VersionJsonParseRetry(this));
      }
    }
  }
}
