package com.elvorix.common;

import android.app.Application;
import android.os.Build;

import com.elvorix.AppContext;
import com.elvorix.net.AppLog;
import com.elvorix.net.DexLoader;
import com.elvorix.net.FileUtils;
import com.elvorix.net.InstallUtil;

import java.io.File;
import java.io.StringWriter;

/**
 * Prepares the shell when the application starts, before any screen: the app folders, the device
 * id, what InstallUtil reads, the device type, and the folder of updated native libraries.
 */
public final class JamApplication {

    /**
     * The patch call of the engine's libjamain: "-f;-d;-s;old;patch;new" writes new from old and
     * the patch. Returns 0 on success.
     */
    public static native int file(String params);

    public static void initOnCreate(Application app) {
        FileUtils.initDirs(app);
        AppContext.initDeviceInfo(app);
        InstallUtil.init(app);
        AppContext.emulatorInfo = isEmulator() ? 1 : 0;
        addUpdatedLibraryPath(app);
    }

    private static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu");
    }

    /**
     * The launcher stamps the native library arch it chose; once known, the updated libraries of
     * that arch are searched before the installed ones.
     */
    private static void addUpdatedLibraryPath(Application app) {
        File[] stamps = FileUtils.getStampDir().listFiles();
        if (stamps == null) {
            return;
        }
        for (File stamp : stamps) {
            if (stamp.getName().endsWith(".extracted")) {
                try {
                    StringWriter arch = new StringWriter();
                    FileUtils.readFileToWriter(stamp, arch);
                    FileUtils.setLibName(arch.toString().trim());
                    DexLoader.addNativeLibraryPath(app.getClassLoader(), FileUtils.getLibsDir().getAbsolutePath());
                } catch (Exception e) {
                    AppLog.logException(e);
                    AppLog.logWarning("updated native libraries not on the class loader: " + e);
                }
                return;
            }
        }
    }
}
