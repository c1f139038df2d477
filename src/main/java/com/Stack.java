package com;

import android.content.ContentResolver;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device identifiers AppContext and AppUtils read, in one place.
 */
public final class Stack {

    @SuppressWarnings("deprecation")
    public static String getDeviceId(TelephonyManager tel) {
        return tel.getDeviceId();
    }

    public static String secureGetString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }
}
