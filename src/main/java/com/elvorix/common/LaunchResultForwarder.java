/*
 * Result listener that passes each code and result array unchanged to the owning launcher's
 * handleLogicResult.
 */
package com.elvorix.common;

import com.elvorix.net.ResultListener;

final class LaunchResultForwarder
  implements ResultListener
{
  private JamLauncher owner;

  LaunchResultForwarder(JamLauncher launcher)
  {
    this.owner = launcher;
  }

  @Override
  public final void onResult(int code, Object[] result)
  {
    this.owner.handleLogicResult(code, result);
  }
}
