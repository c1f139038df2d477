package com.elvorix.common;

final class VersionConfigParseRetry implements RetryCallback {
    private final VersionConfigCallback owner;

    VersionConfigParseRetry(VersionConfigCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.owner.fetchRemoteLogic();
    }
}
