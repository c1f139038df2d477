package com.elvorix.common;

final class LaunchRetryForwarder
  implements RetryCallback
{
  private JamLauncher owner;

  LaunchRetryForwarder(JamLauncher paramJamLauncher)
  {
    this.owner = paramJamLauncher;
  }

  @Override
  public final void retry()
  {
    this.owner.downloadLogicUpdates();
  }
}
