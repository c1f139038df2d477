package com.elvorix.common;

final class VersionConfigRetry implements RetryCallback {
    private final VersionConfigCallback owner;

    VersionConfigRetry(VersionConfigCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.owner.fetchRemoteLogic();
    }
}
