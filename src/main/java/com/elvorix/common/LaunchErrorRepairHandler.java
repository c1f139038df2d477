/*
 * Dialog callback for a launch error that lets the user exit or repair, reporting an event offset
 * by the error code before acting.
 */
package com.elvorix.common;

import com.elvorix.net.AppLog;
import com.elvorix.net.DialogCallback;
import com.elvorix.br.EventReporter;

final class LaunchErrorRepairHandler
  implements DialogCallback
{
  private JamLauncher owner;
  private String error;
  private int code;

  LaunchErrorRepairHandler(JamLauncher launcher, String error, int errorCode)
  {
    this.owner = launcher;
    this.error = error;
    this.code = errorCode;
  }

  @Override
  public final void onChoice(int choiceId)
  {
    // Choice 1 exits: error logged, event 1300 minus code (code 2 gives 1298), app quit; any other
    // choice reports 1400 minus code and calls resetAndRetry with the same code.
    if (choiceId == 1)
    {
      AppLog.logError(this.error);
      EventReporter.report(1300 - this.code, "launch error and exit");
      this.owner.quitApp();
      return;
    }

    EventReporter.report(1400 - this.code, "launch error and repair");
    this.owner.resetAndRetry(this.code);
  }
}
