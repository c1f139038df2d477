/*
 * Retry button action that has the owning launcher run its network check again.
 */
package com.elvorix.common;

final class NetworkRetryAction implements RetryCallback {
    private final JamLauncher owner;

    NetworkRetryAction(JamLauncher owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.checkNetwork();
    }
}
