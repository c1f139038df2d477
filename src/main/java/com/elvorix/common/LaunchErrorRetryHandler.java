package com.elvorix.common;

import com.elvorix.net.AppLog;
import com.elvorix.net.DialogCallback;
import com.elvorix.br.EventReporter;

final class LaunchErrorRetryHandler
  implements DialogCallback
{
  private JamLauncher owner;
  private String key;
  private int code;
  private RetryCallback cb;

  LaunchErrorRetryHandler(JamLauncher paramJamLauncher, String userKey, int errorCode, RetryCallback retryCallback)
  {
    this.owner = paramJamLauncher;
    this.key = userKey;
    this.code = errorCode;
    this.cb = retryCallback;
  }

  @Override
  public final void onChoice(int choice)
  {
    if (choice == 1)
    {
      AppLog.logError(this.key);
      EventReporter.report(1100 - this.code, "launch error and exit");
      this.owner.quitApp();
      return;
    }

    EventReporter.report(1200 - this.code, "launch error and retry");
    this.cb.retry();
  }
}
