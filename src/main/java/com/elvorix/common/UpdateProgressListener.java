package com.elvorix.common;

import com.elvorix.net.ProgressCallback;

/**
 * Shows the progress of the whole update, all items together, and the current speed.
 */
final class UpdateProgressListener implements ProgressCallback {
    private final JamLauncher owner;
    private final int itemCount;
    private long lastItemId;

    UpdateProgressListener(JamLauncher owner, int itemCount) {
        this.owner = owner;
        this.itemCount = itemCount;
    }

    /**
     * After each item ResUpdateTask sends the count of items done, as the first event under the
     * next id: that event counts no part of the next item.
     */
    @Override
    public final void onProgress(long itemId, long current, long total, long speed) {
        float itemPart = total > 0 && itemId <= lastItemId ? (float) current / total : 0f;
        lastItemId = itemId;
        owner.progressReporter.updateProgress(Math.min(1f, (itemId + itemPart) / itemCount));
        owner.progressReporter.updateSpeed(speed);
    }
}
