package com.elvorix.common;

import com.elvorix.net.AppLog;
import com.elvorix.net.DialogCallback;
import com.elvorix.br.EventReporter;

final class LaunchErrorExitHandler
  implements DialogCallback
{
  private JamLauncher owner;
  private String key;
  private int code;

  LaunchErrorExitHandler(JamLauncher paramJamLauncher, String userKey, int userInnerCode)
  {
    this.owner = paramJamLauncher;
    this.key = userKey;
    this.code = userInnerCode;
  }

  @Override
  public final void onChoice(int choice)
  {
    AppLog.logError(this.key);
    EventReporter.report(1550 - this.code, "launch error and exit");
    this.owner.quitApp();
  }
}
