package com.elvorix.common;

import com.elvorix.net.AppLog;
import com.elvorix.net.LogicList;
import com.elvorix.net.TextCallback;

final class VersionConfigCallback
  implements TextCallback
{
  final JamLauncher owner;

  VersionConfigCallback(JamLauncher paramJamLauncher)
  {
    this.owner = paramJamLauncher;
  }

  @Override
  public final void onComplete(int requestCode, String resultString, String key)
  {
    if (requestCode != 0) {
      JamLauncher.access$3200(this.owner, key, -5, new VersionConfigRetry(this));
    } else {
      try {
        this.owner.remoteLogic = new LogicList();
        this.owner.remoteLogic.load(resultString);
        JamLauncher.access$3800(this.owner);
      }
      catch (Exception e) {
        String error = "parse version config, failed " + e.toString();
        AppLog.logException(e);
        JamLauncher.access$3200(this.owner, error, -6, new VersionConfigParseRetry(this));
      }
    }
  }
}
