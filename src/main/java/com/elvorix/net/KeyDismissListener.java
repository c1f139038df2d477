package com.elvorix.net;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows the back and search keys, so a dialog that is not cancelable closes only through its
 * buttons.
 */
final class KeyDismissListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
