/*
 * Dialog button listener that reports choice 0 to the given callback; with a null callback the
 * click is ignored.
 */
package com.elvorix.net;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    private final DialogCallback callback;

    PositiveClickListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onChoice(0);
        }
    }
}
