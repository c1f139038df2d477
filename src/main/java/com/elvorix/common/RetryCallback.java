package com.elvorix.common;

/**
 * Runs again the launch step that failed, when its error dialog's retry button is pressed.
 */
interface RetryCallback {
    void retry();
}
