package com.elvorix.net;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.IOException;

/**
 * What the package installed: its assets and native libraries, and whether the launcher may
 * update them from the server.
 */
public final class InstallUtil {
    public static boolean updateEnabled = true;
    private static Resources resources;

    public static void init(Context context) {
        resources = context.getApplicationContext().getResources();
    }

    public static Resources getAssets() {
        return resources;
    }

    /**
     * Copies the native libraries the package installed into dstDir, where updated ones replace
     * them. Existing copies stay unless force is set.
     */
    public static void extractNativeLibs(Context context, File dstDir, boolean force) throws IOException {
        File[] libs = new File(context.getApplicationInfo().nativeLibraryDir).listFiles();
        if (libs == null) {
            return;
        }
        for (File lib : libs) {
            if (lib.getName().endsWith(".so")) {
                FileUtils.copyFile(lib, dstDir, force);
            }
        }
    }

    /**
     * Copies the "res" asset folder into dstDir, when dstDir is missing or force is set.
     */
    public static void extractAssets(Resources res, File dstDir, boolean force) throws IOException {
        if (force || !dstDir.exists()) {
            FileUtils.extractAssetDir(res.getAssets(), "res", dstDir);
        }
    }
}
