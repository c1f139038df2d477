/*
 * Reads one value from the application's manifest meta-data and turns it into text with
 * String.valueOf, whatever its type.
 */
package com.elvorix.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ManifestUtil {

    /**
     * The application's meta-data value as text, or "" when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.containsKey(key)) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logException(e);
        }
        // Reached when the package can't be found, there is no meta-data, or the key is missing,
        // so this method never returns null.
        return "";
    }
}
