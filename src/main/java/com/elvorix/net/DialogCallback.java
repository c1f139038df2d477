package com.elvorix.net;

/**
 * Button choice of a dialog shown by AppLog.showDialog: 0 for the left (positive) button, 1 for
 * the right (negative) one.
 */
public interface DialogCallback {
    void onChoice(int choice);
}
