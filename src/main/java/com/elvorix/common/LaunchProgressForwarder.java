package com.elvorix.common;

import com.elvorix.net.ResultListener;

final class LaunchProgressForwarder
  implements ResultListener
{
  private JamLauncher owner;

  LaunchProgressForwarder(JamLauncher paramJamLauncher)
  {
    this.owner = paramJamLauncher;
  }

  @Override
  public final void onResult(int requestCode, Object[] args)
  {
    this.owner.handleLogicResult(requestCode, args);
  }
}
