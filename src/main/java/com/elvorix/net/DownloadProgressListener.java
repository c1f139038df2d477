package com.elvorix.net;

/**
 * Progress of one download: {downloaded bytes, total bytes, bytes per second}.
 */
public interface DownloadProgressListener {
    void onProgress(Long[] status);
}
