/*
 * Drives the startup sequence from the network check to launch. It loads the packaged
 * platform.json and package.json, extracts native libraries, assets and logic.lvl the first time
 * an installed level runs, and then requests a version document over HTTP. The remote logic
 * version is compared with the local logic.lvl, and each listed dex or native file is checked by
 * MD5. Stale files become PatchItems for a ResUpdateTask, and afterwards the remote list is saved
 * and launchCallback is told to start. Most failures open one of three dialogs keyed by a negative
 * error code, and resetAndRetry restarts from checkNetwork. init must run first, because later
 * steps use the progress reporter and callback it stores.
 */
package com.elvorix.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.elvorix.AppContext;
import com.elvorix.net.AppLog;
import com.elvorix.net.FileUtils;
import com.elvorix.net.HttpGetTask;
import com.elvorix.net.InstallUtil;
import com.elvorix.net.LogicList;
import com.elvorix.net.LogicNode;
import com.elvorix.net.ManifestUtil;
import com.elvorix.net.NetworkType;
import com.elvorix.net.PatchItem;
import com.elvorix.net.ResUpdateTask;
import com.elvorix.br.EventReporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JamLauncher {
    /**
     * Progress step ids passed to progressReporter.dispatchMessage. They are sent in the order
     * CONFIG, SYSTEM, VERSION_FETCH, VERSION_CHECK, LOGIC_FETCH, LOGIC_VERIFY, READY_CHECK,
     * LAUNCH, so the numeric values do not follow the order of execution.
     */
    private static int STEP_READY_CHECK = 7;
    private static int STEP_LAUNCH = 8;
    private static int STEP_SYSTEM = 9;
    private static int STEP_DONE = 10;
    private static int errorCode;
    /**
     * Negative error codes serve as keys into errorMessages for the dialog text and are handed to
     * the dialog handlers; resetAndRetry uses four of them to decide whether to wipe local files.
     */
    private static int ERROR_WRITE_FILE = -1;
    private static int ERROR_LOAD_CONFIG = -2;
    static int ERROR_NETWORK = -3;
    static int ERROR_VERSION_PARSE = -4;
    static int ERROR_REMOTE_LOGIC_FETCH = -5;
    static int ERROR_REMOTE_LOGIC = -6;
    private static int ERROR_LOCAL_LOGIC = -7;
    private static int ERROR_LAUNCH = -10;
    private static int ERROR_DOWNLOAD = -11;
    private static int ERROR_UNKNOWN = -12;
    private static int ERROR_DOWNLOAD_WRITE = -13;
    private static int ERROR_DELETE_DIRS = -14;
    private static int ERROR_UNUSED_15 = -15;
    private static int ERROR_CLEANUP = -16;
    private static int ERROR_NETWORK_INVALID = -17;
    private static int ERROR_ENVIRONMENT = -18;
    private static int ERROR_UNUSED_19 = -19;
    private static int ERROR_CODE_20 = -20;
    private static int ERROR_VERSION_CODE = -21;
    private static int STEP_CONFIG = 1;
    private static int STEP_VERSION_FETCH = 2;
    private static int STEP_VERSION_CHECK = 3;
    private static int STEP_LOGIC_FETCH = 4;
    private static int STEP_LOGIC_VERIFY = 5;
    private static int STEP_DOWNLOAD = 6;
    /**
     * Values read from package.json, platform.json and the manifest in loadConfiguration;
     * prepareSystem, the version request and the version text all depend on it being filled.
     */
    PackageConfig packageInfo;
    /**
     * Parsed from the version document in onVersionInfo; loadLocalLogic, fetchRemoteLogic and
     * downloadLogicUpdates read it, so they must run after that parse.
     */
    RemoteVersion remoteVersion;
    /**
     * Receives the STEP_* ids; set only by init, so every step that reports progress needs init to
     * have run.
     */
    NetUtils progressReporter;
    /**
     * Receives sendToActivity(0) once the launch may proceed.
     */
    private ActivityMessenger launchCallback;
    /**
     * Parsed from logicFile; stays null when that file is absent or was deleted by
     * isLocalLogicUpToDate.
     */
    LogicList localLogic;
    /**
     * The list that is written to logicFile only after a successful update, so logicFile keeps
     * describing the previous set if downloads fail.
     */
    LogicList remoteLogic;
    private int state;
    private HashMap statusMap;
    /**
     * Maps error codes to dialog messages; built only by the activity constructor.
     */
    HashMap<Integer, String> errorMessages;
    /**
     * Set in onEnvironmentChecked before prepareSystem, which copies the packaged logic.lvl into
     * it when extracting.
     */
    private File logicFile;
    /**
     * Permission name mapped to 0 while a request is pending, 1 when granted and -1 when denied.
     */
    private HashMap<String, Integer> permissionResults;
    JamLaunchActivity launchActivity;

    /**
     * Leaves errorMessages, permissionResults and launchActivity unset, so dialogs, permission
     * handling and every step that uses the activity need the other constructor.
     */
    public JamLauncher() {
    }

    public JamLauncher(JamLaunchActivity activity) {
        this.errorMessages = new ErrorMessages(this);
        this.logicFile = null;
        this.permissionResults = new HashMap<>();
        AppLog.logDebug("set activity on JamLauncher construct activity:" + (activity == null ? "null" : activity.toString()));
        this.launchActivity = activity;
    }

    /**
     * Asks target.diff for the nodes that differ from current, maps each to its expected local
     * file and keeps only those whose file fails verifyFileMd5. The two output lists are filled in
     * parallel, index for index. Nodes of other types, and native libraries whose path lacks the
     * current arch name, are dropped. Returns the number kept.
     */
    private int collectChangedNodes(LogicList target, LogicList current, List<LogicNode> changedNodes, List<File> changedFiles) {
        File file;
        AppLog.logDebug("start verify logic res fom:" + (current == null ? " empty " : current.getVersion()) + "to:" + target.getVersion());
        List<LogicNode> differences = new ArrayList<>();
        target.diff(current, differences);
        for (int i = 0; i < differences.size(); i++) {
            LogicNode logicNode = differences.get(i);
            switch (logicNode.type) {
                case NativeLibrary:
                    // Only libraries under the arch chosen by prepareSystem (FileUtils.setLibName)
                    // are kept, and the file is flattened to its base name directly under the libs
                    // dir.
                    if (logicNode.path.contains(FileUtils.getLibName())) {
                        File nodeFile = new File(FileUtils.getLibsDir().getAbsolutePath(), logicNode.path);
                        file = new File(FileUtils.getLibsDir().getAbsolutePath(), nodeFile.getName());
                        break;
                    } else {
                        file = null;
                        break;
                    }
                case Dex:
                    File dexFile = new File(FileUtils.getDexDir(), logicNode.path);
                    file = new File(FileUtils.getDexDir(), dexFile.getName());
                    break;
                default:
                    AppLog.logWarning("check need upgrade: get unknow type of diffrent logic node " + logicNode.toString());
                    file = null;
                    break;
            }
            // A result of 0 from verifyFileMd5 is treated as a match, so that node needs nothing;
            // any other result keeps the file as needing download.
            if (file == null || FileUtils.verifyFileMd5(file, logicNode.checksum) == 0) {
                file = null;
            } else {
                AppLog.logDebug("missing match with node:" + logicNode.toString());
            }
            if (file != null) {
                changedNodes.add(logicNode);
                changedFiles.add(file);
            }
        }
        AppLog.logDebug("logic res different:" + changedNodes.size());
        return changedNodes.size();
    }

    /**
     * Single-node form of the mapping in collectChangedNodes: returns the local file only when it
     * fails the MD5 check, and null when it matches, lacks the current arch or has an unhandled
     * type.
     */
    private static File resolveLocalFile(LogicNode logicNode) {
        File file;
        switch (logicNode.type) {
            case NativeLibrary:
                if (!logicNode.path.contains(FileUtils.getLibName())) {
                    return null;
                }
                File nodeFile = new File(FileUtils.getLibsDir().getAbsolutePath(), logicNode.path);
                file = new File(FileUtils.getLibsDir().getAbsolutePath(), nodeFile.getName());
                break;
            case Dex:
                File dexFile = new File(FileUtils.getDexDir(), logicNode.path);
                file = new File(FileUtils.getDexDir(), dexFile.getName());
                break;
            default:
                AppLog.logWarning("check need upgrade: get unknow type of diffrent logic node " + logicNode.toString());
                return null;
        }
        if (FileUtils.verifyFileMd5(file, logicNode.checksum) == 0) {
            file = null;
        } else {
            AppLog.logDebug("missing match with node:" + logicNode.toString());
        }
        return file;
    }

    /**
     * Returns the ABI name that the native libraries are used under. When the stamp file exists,
     * its trimmed text is returned, including an empty string if the file is empty. Otherwise the
     * MD5 of each installed .so is matched against the packaged logic.lvl. Returns null if the
     * asset cannot be loaded or no library matches.
     */
    private String detectNativeArch(File stampFile) {
        String arch = null;
        if (stampFile.exists()) {
            StringWriter stringWriter = new StringWriter();
            try {
                FileUtils.readFileToWriter(stampFile, stringWriter);
                return stringWriter.toString().trim();
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logError("read " + stampFile.getAbsolutePath() + " failed.");
                AppLog.logError(e.toString());
            }
        }
        LogicList logicList;
        try {
            InputStream inputStream = FileUtils.openAsset(InstallUtil.getAssets(), "logic.lvl");
            logicList = new LogicList();
            logicList.load(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("read installed logic.lvl from package failed.");
            AppLog.logError(e.toString());
            return arch;
        }
        ApplicationInfo applicationInfo = this.launchActivity.getApplicationInfo();
        // The packaged .so whose checksum is listed in logic.lvl tells which ABI was installed
        for (File library : new File(applicationInfo.nativeLibraryDir).listFiles()) {
            if (library.getAbsolutePath().endsWith(".so")) {
                LogicNode logicNode = logicList.findByChecksum(FileUtils.computeMd5(library));
                if (logicNode != null) {
                    // Any matched path without "/x86/" is taken as armeabi-v7a, and the loop stops
                    // at the first library that matches.
                    arch = logicNode.path.contains("/x86/") ? "x86" : "armeabi-v7a";
                    break;
                }
            }
        }
        return arch;
    }

    /**
     * Drops the activity and the loaded state; after this, any step that dereferences
     * launchActivity or packageInfo would throw.
     */
    private void cleanup() {
        this.permissionResults.clear();
        this.launchActivity = null;
        AppLog.logDebug("cleanup activity on cleanup activity: null");
        this.packageInfo = null;
        this.localLogic = null;
        this.remoteLogic = null;
    }

    /**
     * Dialog with REPAIR and QUIT; the handler gets the code, and resetAndRetry wipes local files
     * for ERROR_UNKNOWN and ERROR_LOCAL_LOGIC.
     */
    private void showRepairError(int code, String error) {
        this.launchActivity.showDialog("ERROR", this.errorMessages.get(code), "REPAIR", "QUIT", new LaunchErrorRepairHandler(this, error, code));
    }

    /**
     * Completion point of the logic update: code 0 means success, and any other code requires
     * result[1] to hold the error text. The literal codes select which dialog is shown;
     * unrecognised codes go to the repair dialog.
     */
    void handleLogicResult(int code, Object... result) {
        if (code == 0) {
            EventReporter.report(1003, "");
            try {
                if (this.remoteLogic != null) {
                    // The remote list is saved before launching, so the next start compares
                    // against it; a write failure offers a retry instead of launching.
                    this.remoteLogic.save(this.logicFile);
                }
                enterGame();
                return;
            } catch (IOException e) {
                AppLog.logException(e);
                showRetryDialog(e.toString(), ERROR_WRITE_FILE, new ExtractRetryAction(this));
                return;
            }
        }
        String error = (String) result[1];
        switch (code) {
            case -6:
            case -2:
                showRetryDialog(error, ERROR_DOWNLOAD, new LaunchRetryForwarder(this));
                return;
            case -1:
                showRetryDialog(error, ERROR_DOWNLOAD_WRITE, new LaunchRetryForwarder(this));
                return;
            default:
                showRepairError(ERROR_UNKNOWN, error);
                return;
        }
    }

    /**
     * Dialog with RETRY and QUIT; retryCallback decides which step is run again.
     */
    void showRetryDialog(String error, int code, RetryCallback retryCallback) {
        this.launchActivity.showDialog("ERROR", this.errorMessages.get(code), "RETRY", "QUIT", new LaunchErrorRetryHandler(this, error, code, retryCallback));
    }

    /**
     * Same dispatch as the tail of downloadLogicUpdates: an empty or null list goes straight to
     * success, and otherwise a ResUpdateTask is started with a progress listener sized to the
     * list.
     */
    private void startPatchDownload(List patchItems) {
        if (patchItems == null || patchItems.size() == 0) {
            handleLogicResult(0);
        } else {
            EventReporter.report(1002, "");
            new ResUpdateTask(this.remoteVersion.resQueryUrl, this.remoteVersion.resUrl, new LaunchResultForwarder(this), new UpdateProgressListener(this, patchItems.size())).execute(new List[]{patchItems});
        }
    }

    /**
     * Handles the version document. A non-"0" code ends in a quit dialog. Any missing or malformed
     * field throws into the catch and offers a retry of the configuration step. After parsing, the
     * app either launches directly or fetches the remote logic list.
     */
    void onVersionInfo(JSONObject versionJson) {
        this.progressReporter.dispatchMessage(STEP_VERSION_CHECK);
        try {
            // "code" is optional; only a present value other than "0" is fatal.
            if (versionJson.has("code") && !versionJson.get("code").toString().equals("0")) {
                showQuitError(ERROR_VERSION_CODE, "Got version.json error code:" + versionJson.get("code").toString());
                return;
            }
            this.remoteVersion = new RemoteVersion();
            this.remoteVersion.logicVersion = Integer.parseInt(versionJson.getString("lvlVersion"));
            this.remoteVersion.resUrl = (String) versionJson.get("resUrl");
            // The query URL is per package; for example, "Q" with package "a.b" becomes "Q/a.b".
            this.remoteVersion.resQueryUrl = ((String) versionJson.get("resQueryUrl")) + "/" + this.launchActivity.getApplication().getPackageName();
            this.remoteVersion.appVersion = Integer.parseInt(versionJson.getString("appVersion"));
            this.remoteVersion.saUrl = versionJson.has("saUrl") ? versionJson.getString("saUrl") : null;
            // Shows local "versionCode.installedLvl.-" beside remote
            // "appVersion.installedLvl.logicVersion". For example, 5, 3 locally and app 6, logic
            // 12 remotely give "5.3.-" and "6.3.12".
            this.launchActivity.setVersionText(String.format("%d.%d.-", this.packageInfo.versionCode, this.packageInfo.installedLvl), String.format("%d.%d.%d", this.remoteVersion.appVersion, this.packageInfo.installedLvl, this.remoteVersion.logicVersion));
            AppLog.logDebug("remote version info => remoteLogicVersion:" + this.remoteVersion.logicVersion);
            AppLog.logDebug("remote version info => resUrl:" + this.remoteVersion.resUrl);
            AppLog.logDebug("remote version info => resQueryUrl:" + this.remoteVersion.resQueryUrl);
            AppLog.logDebug("remote version info => appVersion:" + this.remoteVersion.appVersion);
            if (this.remoteVersion.saUrl == null || this.remoteVersion.saUrl.isEmpty()) {
                // Without a stats URL, use the scheme and host of the version URL
                String versionUrl = this.packageInfo.versionUrl;
                EventReporter.setUrl(versionUrl.substring(0, versionUrl.indexOf("/", versionUrl.indexOf("/", versionUrl.indexOf("/", 0) + 1) + 1)) + "/sa/1.gif");
            } else {
                EventReporter.setUrl(this.remoteVersion.saUrl);
            }
            EventReporter.report(1000, "");
        } catch (Exception e) {
            AppLog.logException(e);
            showRetryDialog(e.toString(), ERROR_VERSION_PARSE, new ConfigRetryAction(this));
            return;
        }
        // loadLocalLogic has already shown the repair dialog when it returns false, so only a log
        // line is needed here.
        if (!loadLocalLogic()) {
            AppLog.logError("can not load local logic file , abort process!" + this.remoteVersion.appVersion);
        } else if (this.localLogic != null && this.localLogic.getVersion() >= this.remoteVersion.logicVersion && isLocalLogicUpToDate(this.localLogic)) {
            this.progressReporter.dispatchMessage(STEP_READY_CHECK);
            try {
                this.progressReporter.dispatchMessage(STEP_LAUNCH);
                this.launchCallback.sendToActivity(0);
            } catch (Exception e) {
                AppLog.logException(e);
                showQuitError(ERROR_LAUNCH, e.toString());
            }
        } else {
            fetchRemoteLogic();
        }
    }

    /**
     * Requires result[2] to be a List; it is run through an empty ResUpdateTask.
     */
    private static void startDownloadTask(Object[] result) {
        List patchItems = (List) result[2];
        ResUpdateTask.empty().execute(new List[]{patchItems});
    }

    /**
     * Diffs the list against null and checks each resulting file. On any mismatch it deletes
     * logicFile, clears localLogic and removes the mismatched files, then returns false so the
     * caller fetches the remote list.
     */
    private boolean isLocalLogicUpToDate(LogicList logicList) {
        List<LogicNode> changedNodes = new ArrayList<>();
        List<File> changedFiles = new ArrayList<>();
        if (collectChangedNodes(logicList, null, changedNodes, changedFiles) > 0) {
            try {
                // With logicFile gone and localLogic null, the later diff in downloadLogicUpdates
                // has no local state to compare against.
                this.logicFile.delete();
                this.localLogic = null;
                for (int i = 0; i < changedFiles.size(); i++) {
                    File file = changedFiles.get(i);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Classifies the active connection, but only whether the result is NO matters here, since the
     * value is not stored. No active network, or an active type that is neither Wi-Fi nor mobile,
     * such as Ethernet, opens a retry dialog. Anything else continues to onEnvironmentChecked.
     */
    final void checkNetwork() {
        Context baseContext = this.launchActivity.getBaseContext();
        NetworkType networkType = NetworkType.NO;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) baseContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = NetworkType.WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                int subtype = activeNetworkInfo.getSubtype();
                TelephonyManager telephonyManager = (TelephonyManager) baseContext.getSystemService(Context.TELEPHONY_SERVICE);
                // A roaming LTE connection fails this test and the later ones, so it falls through
                // to the final else as M2G.
                if (subtype == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
                    networkType = NetworkType.M4G;
                } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_HSDPA || (subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming())) {
                    networkType = NetworkType.M3G;
                } else if (subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE || (subtype == TelephonyManager.NETWORK_TYPE_CDMA && !telephonyManager.isNetworkRoaming())) {
                    networkType = NetworkType.M2G;
                } else {
                    networkType = NetworkType.M2G;
                }
            }
        }
        // NetworkRetryAction lets the user rerun this check after reconnecting.
        if (networkType == NetworkType.NO) {
            showRetryDialog("invalid network", ERROR_NETWORK_INVALID, new NetworkRetryAction(this));
        } else {
            onEnvironmentChecked(0, "success");
        }
    }

    /**
     * Dialog with a single QUIT button, used for failures that are not retried.
     */
    private void showQuitError(int code, String error) {
        this.launchActivity.showDialog("ERROR", this.errorMessages.get(code), "QUIT", null, new LaunchErrorExitHandler(this, error, code));
    }

    /**
     * If write access is already granted, the check continues at once. Otherwise both permissions
     * are marked pending with 0 and a request with code 100 is sent, whose answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermissions() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        try {
            if (ActivityCompat.checkSelfPermission(this.launchActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                onEnvironmentChecked(0, "check permission success");
                return;
            }
            this.permissionResults.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
            this.permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
            ActivityCompat.requestPermissions(this.launchActivity, permissions, 100);
        } catch (Exception e) {
            AppLog.logException(e);
            onEnvironmentChecked(-1, e.toString());
        }
    }

    /**
     * A nonzero result offers a retry of the environment check. Otherwise the configuration is
     * loaded; when updates are disabled, the app launches right after it, without extraction or
     * version checks.
     */
    private void onEnvironmentChecked(int result, String message) {
        if (result != 0) {
            showRetryDialog("invalid check environment " + message, ERROR_ENVIRONMENT, new EnvironmentRetryAction(this));
        } else if (loadConfiguration()) {
            if (!InstallUtil.updateEnabled) {
                this.progressReporter.dispatchMessage(STEP_READY_CHECK);
                try {
                    this.progressReporter.dispatchMessage(STEP_LAUNCH);
                    this.launchCallback.sendToActivity(0);
                    return;
                } catch (Exception e) {
                    AppLog.logException(e);
                    showQuitError(ERROR_LAUNCH, e.toString());
                    return;
                }
            }
            // logicFile must be set here, before prepareSystem copies logic.lvl into it and before
            // any later step reads it.
            this.logicFile = new File(FileUtils.getLogicDir().getAbsolutePath(), "logic.lvl");
            // A false result from prepareSystem ends the sequence; on a write error a quit dialog
            // has already been shown.
            if (prepareSystem()) {
                fetchVersionConfig();
            }
        }
    }

    /**
     * System.exit(0) ends the process even when no activity is attached.
     */
    void quitApp() {
        if (this.launchActivity != null) {
            this.launchActivity.finish();
        }
        System.exit(0);
    }

    /**
     * Creates the libs and logic dirs if absent; the result of mkdirs is not checked, and the
     * method always returns true.
     */
    private static boolean ensureDirectories() {
        AppLog.logDebug("readyPermissionAndDirectors ");
        if (!FileUtils.getLibsDir().exists()) {
            FileUtils.getLibsDir().mkdirs();
        }
        if (!FileUtils.getLogicDir().exists()) {
            FileUtils.getLogicDir().mkdirs();
        }
        return true;
    }

    /**
     * Makes the installed files ready for the current installed level. It chooses the arch,
     * extracts libraries, assets and logic.lvl, and writes the arch into the stamp file. Returns
     * false, without a dialog, if no arch can be found.
     */
    private boolean prepareSystem() {
        AppLog.logDebug("readySystem ");
        this.progressReporter.dispatchMessage(STEP_SYSTEM);
        try {
            // One stamp per installed level, named "<installedLvl>.extracted"; for example, level
            // 3 gives "3.extracted", so a new level forces a fresh extraction.
            File stampFile = new File(FileUtils.getStampDir(), packageInfo.installedLvl + ".extracted");
            boolean forceCopy = false;
            String arch = detectNativeArch(stampFile);
            if (arch == null || arch.length() == 0) {
                AppLog.logError("can not get native library load arch name.");
                return false;
            }
            AppLog.logDebug("calc the native library arch name:" + arch);
            FileUtils.setLibName(arch);
            // A missing stamp means this level was never fully extracted, so every copy below is
            // forced.
            if (!stampFile.exists()) {
                forceCopy = true;
            }
            ensureDirectories();
            AppLog.logDebug(" extract stamp :" + stampFile.getAbsolutePath() + " exsit:" + stampFile.exists() + " force copy :" + forceCopy);
            InstallUtil.extractNativeLibs(this.launchActivity, FileUtils.getLibsDir(), forceCopy);
            InstallUtil.extractAssets(InstallUtil.getAssets(), FileUtils.getResDir(), forceCopy);
            FileUtils.copyAssetToFile(InstallUtil.getAssets(), "logic.lvl", this.logicFile, forceCopy);
            // The stamp is written last: if any extraction throws, no stamp exists and the next
            // start forces a copy again.
            FileUtils.writeStringToFile(arch, stampFile);
            AppLog.logDebug("readySystem ok");
            return true;
        } catch (IOException e) {
            AppLog.logException(e);
            AppLog.logError("can not write 2 native libs dir, :" + e.toString());
            showQuitError(ERROR_WRITE_FILE, e.toString());
            return false;
        }
    }

    /**
     * Parses platform.json and package.json into AppContext and fills packageInfo. Any read, JSON
     * or number-parse failure ends in a quit dialog.
     */
    private boolean loadConfiguration() {
        AppLog.logDebug("loadConfiguration ");
        this.progressReporter.dispatchMessage(STEP_CONFIG);
        this.packageInfo = new PackageConfig();
        StringWriter platformJson = new StringWriter();
        try {
            FileUtils.readAssetToWriter(InstallUtil.getAssets(), "platform.json", platformJson);
            AppContext.platformConfig = new JSONObject(platformJson.toString());
            platformJson.close();
            StringWriter packageJson = new StringWriter();
            FileUtils.readAssetToWriter(InstallUtil.getAssets(), "package.json", packageJson);
            AppContext.packageConfig = new JSONObject(packageJson.toString());
            // versionCode and lvl are stored as strings in package.json and must parse as ints.
            this.packageInfo.versionCode = Integer.parseInt(AppContext.packageConfig.getString("versionCode"));
            this.packageInfo.installedLvl = Integer.parseInt(AppContext.packageConfig.getString("lvl"));
            this.packageInfo.versionUrl = AppContext.platformConfig.getString("bdm");
            this.packageInfo.sdkAppId = ManifestUtil.getMetaData(this.launchActivity.getApplicationContext(), "APPID");
            this.packageInfo.game = AppContext.packageConfig.getString("game");
            this.launchActivity.setVersionText(String.format("%d.%d.-", this.packageInfo.versionCode, this.packageInfo.installedLvl), ":-.-.-");
            AppLog.logDebug("package info => versionCode:" + this.packageInfo.versionCode);
            AppLog.logDebug("package info => installedLvl:" + this.packageInfo.installedLvl);
            AppLog.logDebug("package info => versionUrl:" + this.packageInfo.versionUrl);
            AppLog.logDebug("package info => sdkAppID:" + this.packageInfo.sdkAppId);
        } catch (Exception e) {
            AppLog.logException(e);
            showQuitError(ERROR_LOAD_CONFIG, e.toString());
            return false;
        }
        AppLog.logDebug("loadConfiguration ok");
        return true;
    }

    /**
     * The VersionJsonCallback receives the response; the "x" parameter carries the current
     * milliseconds, so each request URL differs.
     */
    final void fetchVersionConfig() {
        AppLog.logDebug("loadVersionConfig ");
        this.progressReporter.dispatchMessage(STEP_VERSION_FETCH);
        new HttpGetTask(this.packageInfo.versionUrl + "/" + this.launchActivity.getApplication().getPackageName() + "?v=" + this.packageInfo.versionCode + "&deviceId=" + AppContext.getDeviceID(this.launchActivity) + "&game=" + this.packageInfo.game + "&x=" + System.currentTimeMillis(), new VersionJsonCallback(this)).execute();
    }

    /**
     * Returns true without loading when logicFile is absent, leaving localLogic as it was. A parse
     * failure shows a repair dialog and returns false.
     */
    final boolean loadLocalLogic() {
        if (!this.logicFile.exists()) {
            return true;
        }
        try {
            this.localLogic = new LogicList();
            StringWriter stringWriter = new StringWriter(1024);
            FileUtils.readFileToWriter(this.logicFile, stringWriter);
            this.localLogic.parse(stringWriter.toString());
            // Reads remoteVersion, so this must run after onVersionInfo has parsed it.
            this.launchActivity.setVersionText(String.format("%d.%d.%d", this.packageInfo.versionCode, this.packageInfo.installedLvl, this.localLogic.getVersion()), String.format("%d.%d.%d", this.remoteVersion.appVersion, this.packageInfo.installedLvl, this.remoteVersion.logicVersion));
            AppLog.logDebug("local logic version info => version:" + this.localLogic.getVersion());
            return true;
        } catch (Exception e) {
            AppLog.logException(e);
            showRepairError(ERROR_LOCAL_LOGIC, e.toString());
            return false;
        }
    }

    /**
     * Requests "<resUrl>/logic/<logicVersion>.lvl"; RemoteLogicCallback receives the response.
     */
    final void fetchRemoteLogic() {
        this.progressReporter.dispatchMessage(STEP_LOGIC_FETCH);
        // The "x" value is whole hours since the epoch (for example, 7,200,000 ms gives 2), so the
        // URL stays the same within an hour and changes after it.
        new HttpGetTask(this.remoteVersion.resUrl + "/logic/" + this.remoteVersion.logicVersion + ".lvl?x=" + (System.currentTimeMillis() / 3600000), new RemoteLogicCallback(this)).execute();
    }

    /**
     * Diffs the remote list against the local one, turns each file that fails its check into a
     * PatchItem and either downloads them or, if none differ, completes at once through
     * handleLogicResult(0).
     */
    void downloadLogicUpdates() {
        EventReporter.report(1001, "");
        this.progressReporter.dispatchMessage(STEP_LOGIC_VERIFY);
        List<PatchItem> patchItems = new ArrayList<>();
        List<LogicNode> changedNodes = new ArrayList<>();
        List<File> changedFiles = new ArrayList<>();
        if (collectChangedNodes(this.remoteLogic, this.localLogic, changedNodes, changedFiles) > 0) {
            for (int i = 0; i < changedFiles.size(); i++) {
                LogicNode logicNode = changedNodes.get(i);
                // A node with a nonempty zipName is fetched from the logic_zip tree instead of
                // logic.
                boolean zipped = logicNode.zipName != null && !logicNode.zipName.isEmpty();
                // For example, resUrl "R", version 12 and path "dex/a.dex" with no zipName give
                // "R/logic/12/dex/a.dex".
                String url = this.remoteVersion.resUrl + (zipped ? "/logic_zip/" : "/logic/") + logicNode.version + "/" + logicNode.path;
                LogicNode localNode = this.localLogic == null ? null : this.localLogic.findByPath(logicNode.path);
                // The old version is that of the local node with the same path, or -1 when there
                // is no local list or no such node.
                patchItems.add(new PatchItem(logicNode.path, url, changedFiles.get(i), logicNode.size, logicNode.checksum, localNode == null ? -1 : localNode.version, logicNode.version, logicNode.zipName));
            }
        }
        if (patchItems == null || patchItems.size() == 0) {
            handleLogicResult(0);
        } else {
            EventReporter.report(1002, "");
            new ResUpdateTask(this.remoteVersion.resQueryUrl, this.remoteVersion.resUrl, new LaunchResultForwarder(this), new UpdateProgressListener(this, patchItems.size())).execute(new List[]{patchItems});
        }
    }

    /**
     * Saves the remote list and launches; a save failure offers a retry with ExtractRetryAction
     * instead of launching.
     */
    final void applyLogicUpdate() {
        try {
            if (this.remoteLogic != null) {
                this.remoteLogic.save(this.logicFile);
            }
            this.progressReporter.dispatchMessage(STEP_READY_CHECK);
            try {
                this.progressReporter.dispatchMessage(STEP_LAUNCH);
                this.launchCallback.sendToActivity(0);
            } catch (Exception e) {
                AppLog.logException(e);
                showQuitError(ERROR_LAUNCH, e.toString());
            }
        } catch (IOException e) {
            AppLog.logException(e);
            showRetryDialog(e.toString(), ERROR_WRITE_FILE, new ExtractRetryAction(this));
        }
    }

    /**
     * Final step: READY_CHECK, then LAUNCH, then the activity is told to start; an exception here
     * ends in a quit dialog.
     */
    final void enterGame() {
        this.progressReporter.dispatchMessage(STEP_READY_CHECK);
        try {
            this.progressReporter.dispatchMessage(STEP_LAUNCH);
            this.launchCallback.sendToActivity(0);
        } catch (Exception e) {
            AppLog.logException(e);
            showQuitError(ERROR_LAUNCH, e.toString());
        }
    }

    /**
     * Restarts the whole sequence from checkNetwork. For the four listed codes, it first deletes
     * the libs dir, the res dir and logicFile, so the packaged copies are used again.
     */
    public final void resetAndRetry(int code) {
        // Other codes keep local files and only rerun the checks.
        if (code == ERROR_DELETE_DIRS || code == ERROR_UNKNOWN || code == ERROR_LOCAL_LOGIC || code == ERROR_CODE_20) {
            try {
                FileUtils.deleteAll(FileUtils.getLibsDir());
                FileUtils.deleteAll(FileUtils.getResDir());
                FileUtils.deleteAll(this.logicFile);
            } catch (IOException e) {
                AppLog.logException(e);
                AppLog.logError(e.toString());
                showQuitError(ERROR_CLEANUP, e.toString());
                return;
            }
        }
        // Runs even after deletion, so the next pass re-extracts and fetches versions from
        // scratch.
        checkNetwork();
    }

    /**
     * Records answers for request code 100, but only for permissions tracked in permissionResults,
     * storing 1 for granted and -1 for denied. It then walks all tracked entries.
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                for (int i = 0; i < permissions.length; i++) {
                    if (this.permissionResults.containsKey(permissions[i])) {
                        this.permissionResults.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : -1);
                    }
                }
                break;
        }
        boolean allGranted = true;
        for (String permission : this.permissionResults.keySet()) {
            int result = this.permissionResults.get(permission);
            if (result != 0) {
                allGranted = false;
            }
            // Each denied entry calls onEnvironmentChecked(-2, ...) by itself, so two denials show
            // the retry dialog twice.
            if (result < 0) {
                onEnvironmentChecked(-2, "request permission failed:" + permission);
            }
        }
        if (allGranted) {
            onEnvironmentChecked(0, "request permission success");
        }
    }

    /**
     * Must be called before anything else: it stores the callback and progress reporter and starts
     * the sequence.
     */
    public final void init(NetUtils netUtils, ActivityMessenger activityMessenger) {
        this.launchCallback = activityMessenger;
        this.progressReporter = netUtils;
        checkNetwork();
    }
}
