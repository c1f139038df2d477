/*
 * Dialog callback that, whatever choice arrives, logs the stored error, reports event 1550 minus
 * the error code (code 50 reports 1500) and quits the app through its launcher.
 */
package com.elvorix.common;

import com.elvorix.net.AppLog;
import com.elvorix.net.DialogCallback;
import com.elvorix.br.EventReporter;

final class LaunchErrorExitHandler
  implements DialogCallback
{
  private JamLauncher owner;
  private String error;
  private int code;

  LaunchErrorExitHandler(JamLauncher launcher, String error, int errorCode)
  {
    this.owner = launcher;
    this.error = error;
    this.code = errorCode;
  }

  @Override
  public final void onChoice(int choice)
  {
    AppLog.logError(this.error);
    EventReporter.report(1550 - this.code, "launch error and exit");
    this.owner.quitApp();
  }
}
