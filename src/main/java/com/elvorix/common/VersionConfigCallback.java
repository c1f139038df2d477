package com.elvorix.common;

import com.elvorix.net.AppLog;
import com.elvorix.net.LogicList;
import com.elvorix.net.HttpCallback;

final class VersionConfigCallback
  implements HttpCallback
{
  final JamLauncher owner;

  VersionConfigCallback(JamLauncher paramJamLauncher)
  {
    this.owner = paramJamLauncher;
  }

  @Override
  public final void onResult(int requestCode, String resultString, String key)
  {
    if (requestCode != 0) {
      this.owner.showRetryDialog(key, -5, new VersionConfigRetry(this));
    } else {
      try {
        this.owner.remoteLogic = new LogicList();
        this.owner.remoteLogic.load(resultString);
        this.owner.downloadLogicUpdates();
      }
      catch (Exception e) {
        String error = "parse version config, failed " + e.toString();
        AppLog.logException(e);
        this.owner.showRetryDialog(error, -6, new VersionConfigParseRetry(this));
      }
    }
  }
}
