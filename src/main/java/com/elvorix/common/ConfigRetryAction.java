/*
 * Retry button action that has the owning launcher fetch its version configuration again.
 */
package com.elvorix.common;

final class ConfigRetryAction implements RetryCallback {
    private final JamLauncher owner;

    ConfigRetryAction(JamLauncher owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.fetchVersionConfig();
    }
}
