/*
 * Retry button action that has the owning launcher apply its logic update again.
 */
package com.elvorix.common;

final class ExtractRetryAction implements RetryCallback {
    private final JamLauncher owner;

    ExtractRetryAction(JamLauncher owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.applyLogicUpdate();
    }
}
