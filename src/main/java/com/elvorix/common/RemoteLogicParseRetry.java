/*
 * Retry action for a logic list that could not be parsed; reaches the launcher through the
 * callback and fetches the list again.
 */
package com.elvorix.common;

final class RemoteLogicParseRetry implements RetryCallback {
    private final RemoteLogicCallback owner;

    RemoteLogicParseRetry(RemoteLogicCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.owner.fetchRemoteLogic();
    }
}
