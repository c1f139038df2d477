package com.elvorix.net;

/**
 * Progress of one task of a BatchDownloadTask; the batch reports only its end, so this logs.
 */
final class BatchProgressListener implements DownloadProgressListener {
    private final BatchDownloadTask batch;

    BatchProgressListener(BatchDownloadTask batch) {
        this.batch = batch;
    }

    @Override
    public final void onProgress(Long[] status) {
        AppLog.logDebug(batch + " downloaded " + status[0] + "/" + status[1]);
    }
}
