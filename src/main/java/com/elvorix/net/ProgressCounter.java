package com.elvorix.net;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared by the threads of one download: bytes received, a failure flag (non-zero once a thread
 * failed) and the number of threads that have finished either way.
 */
public final class ProgressCounter {
    private final AtomicLong counter;
    private final AtomicInteger statusRef;
    private final AtomicInteger completeCounter;

    public ProgressCounter(AtomicLong counter, AtomicInteger statusRef, AtomicInteger completeCounter) {
        this.counter = counter;
        this.statusRef = statusRef;
        this.completeCounter = completeCounter;
    }

    public void addProgress(long bytes) {
        counter.addAndGet(bytes);
    }

    public void onSuccess() {
        completeCounter.incrementAndGet();
    }

    public void onFailure() {
        statusRef.set(-1);
        completeCounter.incrementAndGet();
    }
}
