/*
 * Retry action for a failed logic list request; fetches the list again through the callback's
 * launcher.
 */
package com.elvorix.common;

final class RemoteLogicRetry implements RetryCallback {
    private final RemoteLogicCallback owner;

    RemoteLogicRetry(RemoteLogicCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.owner.fetchRemoteLogic();
    }
}
