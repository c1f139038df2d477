/*
 * Dialog callback for a launch error that lets the user exit or retry, reporting an event offset
 * by the error code before acting.
 */
package com.elvorix.common;

import com.elvorix.net.AppLog;
import com.elvorix.net.DialogCallback;
import com.elvorix.br.EventReporter;

final class LaunchErrorRetryHandler
  implements DialogCallback
{
  private JamLauncher owner;
  private String error;
  private int code;
  private RetryCallback retryCallback;

  LaunchErrorRetryHandler(JamLauncher launcher, String error, int errorCode, RetryCallback retryCallback)
  {
    this.owner = launcher;
    this.error = error;
    this.code = errorCode;
    this.retryCallback = retryCallback;
  }

  @Override
  public final void onChoice(int choice)
  {
    // Choice 1 logs the error, reports 1100 minus code (code 3 gives 1097) and quits; any other
    // choice reports 1200 minus code (1197) and runs the stored retry callback.
    if (choice == 1)
    {
      AppLog.logError(this.error);
      EventReporter.report(1100 - this.code, "launch error and exit");
      this.owner.quitApp();
      return;
    }

    EventReporter.report(1200 - this.code, "launch error and retry");
    this.retryCallback.retry();
  }
}
