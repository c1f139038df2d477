/*
 * Positive button of the test login dialog: it reads the name typed into the dialog's EditText and
 * starts ChannelSdk.loginByUserName with it.
 */
package com.evtenix.mixsdk.test;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

final class LoginConfirmListener implements DialogInterface.OnClickListener {
    final EditText input;
    final ChannelSdk sdk;
    final Activity activity;

    LoginConfirmListener(ChannelSdk sdk, EditText input, Activity activity) {
        this.sdk = sdk;
        this.input = input;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String uname = this.input.getText().toString();
        // A blank name stops here, so no request is made and no login result is reported.
        if (TextUtils.isEmpty(uname)) {
            return;
        }

        ChannelSdk.loginByUserName(this.sdk, activity, uname);
    }
}
