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
    JamLauncher.access$3800(this.owner);
  }
}
