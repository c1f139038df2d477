/*
 * Retry callback that calls the owning launcher's downloadLogicUpdates on each retry.
 */
package com.elvorix.common;

final class LaunchRetryForwarder
  implements RetryCallback
{
  private JamLauncher owner;

  LaunchRetryForwarder(JamLauncher launcher)
  {
    this.owner = launcher;
  }

  @Override
  public final void retry()
  {
    this.owner.downloadLogicUpdates();
  }
}
