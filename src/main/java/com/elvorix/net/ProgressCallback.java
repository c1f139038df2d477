package com.elvorix.net;

/**
 * Progress of a ResUpdateTask, on the UI thread: the item being processed, its downloaded and
 * total bytes, and the speed in bytes per second.
 */
public interface ProgressCallback {
    void onProgress(long itemId, long current, long total, long speed);
}
