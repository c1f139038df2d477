/*
 * Retry action for a failed version request; has the callback's launcher fetch the version
 * configuration again.
 */
package com.elvorix.common;

final class VersionJsonRetry implements RetryCallback {
    private final VersionJsonCallback owner;

    VersionJsonRetry(VersionJsonCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.owner.fetchVersionConfig();
    }
}
