/*
 * Handles the response for the remote logic list. A non-zero code shows a retry dialog. Otherwise
 * the body is parsed into a new LogicList on the launcher, and then its logic updates are
 * downloaded. A parse failure shows a separate retry dialog; both retries fetch the list again.
 */
package com.elvorix.common;

import com.elvorix.net.AppLog;
import com.elvorix.net.LogicList;
import com.elvorix.net.HttpCallback;

final class RemoteLogicCallback
  implements HttpCallback
{
  final JamLauncher owner;

  RemoteLogicCallback(JamLauncher launcher)
  {
    this.owner = launcher;
  }

  @Override
  public final void onResult(int code, String result, String error)
  {
    if (code != 0) {
      this.owner.showRetryDialog(error, JamLauncher.ERROR_REMOTE_LOGIC_FETCH, new RemoteLogicRetry(this));
    } else {
      try {
        this.owner.remoteLogic = new LogicList();
        // remoteLogic is assigned before parsing, so after a failed parse the launcher holds a
        // partly filled list until a retry replaces it.
        this.owner.remoteLogic.load(result);
        this.owner.downloadLogicUpdates();
      }
      catch (Exception e) {
        String parseError = "parse version config, failed " + e.toString();
        AppLog.logException(e);
        this.owner.showRetryDialog(parseError, JamLauncher.ERROR_REMOTE_LOGIC, new RemoteLogicParseRetry(this));
      }
    }
  }
}
