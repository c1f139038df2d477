/*
 * Retry action for a version response that failed to parse; has the callback's launcher fetch the
 * version configuration again.
 */
package com.elvorix.common;

final class VersionJsonParseRetry implements RetryCallback {
    private final VersionJsonCallback owner;

    VersionJsonParseRetry(VersionJsonCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.owner.fetchVersionConfig();
    }
}
