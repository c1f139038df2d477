package com.elvorix.common;

import com.elvorix.net.ProgressCallback;

/**
 * Shows the progress of the whole update, all items together, and the current speed.
 */
final class DownloadFinishListener implements ProgressCallback {
    private final JamLauncher owner;
    private final int itemCount;

    DownloadFinishListener(JamLauncher owner, int itemCount) {
        this.owner = owner;
        this.itemCount = itemCount;
    }

    @Override
    public final void onProgress(long itemId, long current, long total, long speed) {
        float itemPart = total > 0 ? (float) current / total : 0f;
        owner.progressReporter.updateProgress(Math.min(1f, (itemId + itemPart) / itemCount));
        owner.progressReporter.updateSpeed(speed);
    }
}
