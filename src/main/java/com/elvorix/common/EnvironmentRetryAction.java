/*
 * Retry button action that has the owning launcher run its network check again.
 */
package com.elvorix.common;

final class EnvironmentRetryAction implements RetryCallback {
    private final JamLauncher owner;

    EnvironmentRetryAction(JamLauncher owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.checkNetwork();
    }
}
