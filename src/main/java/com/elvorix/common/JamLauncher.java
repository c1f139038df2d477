package com.elvorix.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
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
import java.util.Set;

import org.json.JSONObject;

public class JamLauncher {
    private static int STEP_READY_CHECK = 7;
    private static int STEP_LAUNCH = 8;
    private static int STEP_PLAY = 9;
    private static int STEP_DONE = 10;
    private static int errorCode;
    private static int ERROR_WRITE_FILE = -1;
    private static int ERROR_LOAD_CONFIG = -2;
    private static int ERROR_NETWORK = -3;
    private static int ERROR_VERSION_PARSE = -4;
    private static int ERROR_UNKNOWN_5 = -5;
    private static int ERROR_REMOTE_LOGIC = -6;
    private static int ERROR_LOCAL_LOGIC = -7;
    private static int ERROR_LAUNCH = -10;
    private static int ERROR_RETRY_BOTH = -11;
    private static int ERROR_UNKNOWN = -12;
    private static int ERROR_SYNC = -13;
    private static int ERROR_DELETE_DIRS = -14;
    private static int ERROR_UNUSED_15 = -15;
    private static int ERROR_CLEANUP = -16;
    private static int ERROR_NETWORK_INVALID = -17;
    private static int ERROR_ENVIRONMENT = -18;
    private static int ERROR_UNUSED_19 = -19;
    private static int ERROR_CODE_20 = -20;
    private static int ERROR_VERSION_CODE = -21;
    private static int STEP_CONFIG = 1;
    private static int STEP_SYSTEM = 2;
    private static int STEP_VERSION = 3;
    private static int STEP_LOGIC_FETCH = 4;
    private static int STEP_LOGIC_VERIFY = 5;
    private static int STEP_DOWNLOAD = 6;
    PackageConfig packageInfo;
    RemoteVersion remoteVersion;
    NetUtils progressReporter;
    private ActivityMessenger launchCallback;
    LogicList localLogic;
    LogicList remoteLogic;
    private int state;
    private HashMap statusMap;
    HashMap errorMessages;
    private File logicFile;
    private HashMap permissionResults;
    JamLaunchActivity launchActivity;

    public JamLauncher() {
    }

    public JamLauncher(JamLaunchActivity jamLaunchActivity) {
        this.errorMessages = new ErrorMessages(this);
        this.logicFile = null;
        this.permissionResults = new HashMap();
        new HashMap();
        AppLog.logDebug("set activity on JamLauncher construct activity:" + (jamLaunchActivity == null ? "null" : jamLaunchActivity.toString()));
        this.launchActivity = jamLaunchActivity;
    }

    private int collectChangedNodes(LogicList logicList, LogicList logicList2, List list, List list2) {
        File file;
        AppLog.logDebug("start verify logic res fom:" + (logicList2 == null ? " empty " : Integer.valueOf(logicList2.getVersion())) + "to:" + logicList.getVersion());
        List list3 = new ArrayList();
        logicList.diff(logicList2, list3);
        for (int i = 0; i < list3.size(); i++) {
            LogicNode logicNode = (LogicNode) list3.get(i);
            switch (logicNode.type) {
                case NativeLibrary:
                    if (logicNode.path.contains(FileUtils.getLibName())) {
                        File file2 = new File(FileUtils.getLibsDir().getAbsolutePath(), logicNode.path);
                        file = new File(FileUtils.getLibsDir().getAbsolutePath(), file2.getName());
                        break;
                    } else {
                        file = null;
                        break;
                    }
                case Dex:
                    File file3 = new File(FileUtils.getDexDir(), logicNode.path);
                    file = new File(FileUtils.getDexDir(), file3.getName());
                    break;
                default:
                    AppLog.logWarning("check need upgrade: get unknow type of diffrent logic node " + logicNode.toString());
                    file = null;
                    break;
            }
            if (file == null || FileUtils.verifyFileMd5(file, logicNode.checksum) == 0) {
                file = null;
            } else {
                AppLog.logDebug("missing match with node:" + logicNode.toString());
            }
            if (file != null) {
                list.add(logicNode);
                list2.add(file);
            }
        }
        AppLog.logDebug("logic res different:" + list.size());
        return list.size();
    }

    private static File resolveLocalFile(LogicNode logicNode) {
        File file;
        switch (logicNode.type) {
            case NativeLibrary:
                if (!logicNode.path.contains(FileUtils.getLibName())) {
                    return null;
                }
                File file2 = new File(FileUtils.getLibsDir().getAbsolutePath(), logicNode.path);
                file = new File(FileUtils.getLibsDir().getAbsolutePath(), file2.getName());
                break;
            case Dex:
                File file3 = new File(FileUtils.getDexDir(), logicNode.path);
                file = new File(FileUtils.getDexDir(), file3.getName());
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

    private String detectNativeArch(File file) {
        String str = null;
        if (file.exists()) {
            StringWriter stringWriter = new StringWriter();
            try {
                FileUtils.readFileToWriter(file, stringWriter);
                return stringWriter.toString().trim();
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logError("read " + file.getAbsolutePath() + " failed.");
                AppLog.logError(e.toString());
            }
        }
        LogicList logicList;
        try {
            InputStream inputStream = FileUtils.openAsset(InstallUtil.getAssets(), "logic.lvl");
            logicList = new LogicList();
            logicList.load(inputStream);
        } catch (Exception e2) {
            e2.printStackTrace();
            AppLog.logError("read installed logic.lvl from package failed.");
            AppLog.logError(e2.toString());
            return str;
        }
        ApplicationInfo applicationInfo = this.launchActivity.getApplicationInfo();
        // The packaged .so whose checksum is listed in logic.lvl tells which ABI was installed
        for (File file2 : new File(applicationInfo.nativeLibraryDir).listFiles()) {
            if (file2.getAbsolutePath().endsWith(".so")) {
                LogicNode logicNode = logicList.findByChecksum(FileUtils.computeMd5(file2));
                if (logicNode != null) {
                    str = logicNode.path.contains("/x86/") ? "x86" : "armeabi-v7a";
                    break;
                }
            }
        }
        return str;
    }

    private void cleanup() {
        this.permissionResults.clear();
        this.launchActivity = null;
        AppLog.logDebug("cleanup activity on cleanup activity: null");
        this.packageInfo = null;
        this.localLogic = null;
        this.remoteLogic = null;
    }

    private void showRepairError(int i, String str) {
        this.launchActivity.showDialog("ERROR", (String) this.errorMessages.get(Integer.valueOf(i)), "REPAIR", "QUIT", new LaunchErrorRepairHandler(this, str, i));
    }

    void handleLogicResult(int i, Object... objArr) {
        if (i == 0) {
            EventReporter.report(1003, "");
            try {
                if (this.remoteLogic != null) {
                    this.remoteLogic.save(this.logicFile);
                }
                enterGame();
                return;
            } catch (IOException e) {
                AppLog.logException(e);
                showRetryDialog(e.toString(), -1, new ExtractRetryAction(this));
                return;
            }
        }
        String str = (String) objArr[1];
        switch (i) {
            case -6:
            case -2:
                showRetryDialog(str, -11, new LaunchRetryForwarder(this));
                return;
            case -1:
                showRetryDialog(str, -13, new LaunchRetryForwarder(this));
                return;
            default:
                showRepairError(ERROR_UNKNOWN, str);
                return;
        }
    }

    void showRetryDialog(String str, int i, RetryCallback retryCallback) {
        this.launchActivity.showDialog("ERROR", (String) this.errorMessages.get(Integer.valueOf(i)), "RETRY", "QUIT", new LaunchErrorRetryHandler(this, str, i, retryCallback));
    }

    private void startPatchDownload(List list) {
        if (list == null || list.size() == 0) {
            handleLogicResult(0, new Object[0]);
        } else {
            EventReporter.report(1002, "");
            int size = list.size();
            new ResUpdateTask(this.remoteVersion.resQueryUrl, this.remoteVersion.resUrl, new LaunchProgressForwarder(this), new DownloadFinishListener(this, size)).execute(new List[]{list});
        }
    }

    void onVersionInfo(JSONObject jSONObject) {
        this.progressReporter.dispatchMessage(3, new Object[0]);
        try {
            if (jSONObject.has("code") && !jSONObject.get("code").toString().equals("0")) {
                showQuitError(ERROR_VERSION_CODE, "Got version.json error code:" + jSONObject.get("code").toString());
                return;
            }
            this.remoteVersion = new RemoteVersion();
            this.remoteVersion.logicVersion = Integer.parseInt(jSONObject.getString("lvlVersion"));
            this.remoteVersion.resUrl = (String) jSONObject.get("resUrl");
            this.remoteVersion.resQueryUrl = ((String) jSONObject.get("resQueryUrl")) + "/" + this.launchActivity.getApplication().getPackageName();
            this.remoteVersion.appVersion = Integer.parseInt(jSONObject.getString("appVersion"));
            this.remoteVersion.saUrl = jSONObject.has("saUrl") ? jSONObject.getString("saUrl") : null;
            this.launchActivity.setVersionText(String.format("%d.%d.-", Integer.valueOf(this.packageInfo.versionCode), Integer.valueOf(this.packageInfo.installedLvl)), String.format("%d.%d.%d", Integer.valueOf(this.remoteVersion.appVersion), Integer.valueOf(this.packageInfo.installedLvl), Integer.valueOf(this.remoteVersion.logicVersion)));
            AppLog.logDebug("remote version info => remoteLogicVersion:" + this.remoteVersion.logicVersion);
            AppLog.logDebug("remote version info => resUrl:" + this.remoteVersion.resUrl);
            AppLog.logDebug("remote version info => resQueryUrl:" + this.remoteVersion.resQueryUrl);
            AppLog.logDebug("remote version info => appVersion:" + this.remoteVersion.appVersion);
            if (this.remoteVersion.saUrl == null || this.remoteVersion.saUrl.isEmpty()) {
                // Without a stats URL, use the scheme and host of the version URL
                String str = this.packageInfo.versionUrl;
                EventReporter.setUrl(str.substring(0, str.indexOf("/", str.indexOf("/", str.indexOf("/", 0) + 1) + 1)) + "/sa/1.gif");
            } else {
                EventReporter.setUrl(this.remoteVersion.saUrl);
            }
            EventReporter.report(1000, "");
        } catch (Exception e2) {
            AppLog.logException(e2);
            showRetryDialog(e2.toString(), ERROR_VERSION_PARSE, new ConfigRetryAction(this));
            return;
        }
        if (!loadLocalLogic()) {
            AppLog.logError("can not load local logic file , abort process!" + this.remoteVersion.appVersion);
        } else if (this.localLogic != null && this.localLogic.getVersion() >= this.remoteVersion.logicVersion && isLocalLogicUpToDate(this.localLogic)) {
            this.progressReporter.dispatchMessage(7, new Object[0]);
            try {
                this.progressReporter.dispatchMessage(8, new Object[0]);
                this.launchCallback.sendToActivity(0);
            } catch (Exception e) {
                AppLog.logException(e);
                showQuitError(ERROR_LAUNCH, e.toString());
            }
        } else {
            fetchRemoteLogic();
        }
    }

    private static void startDownloadTask(Object[] objArr) {
        List list = (List) objArr[2];
        ResUpdateTask empty = ResUpdateTask.empty();
        empty.execute(new List[]{list});
    }

    private boolean isLocalLogicUpToDate(LogicList logicList) {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        int collectChangedNodes = collectChangedNodes(logicList, null, arrayList, arrayList2);
        if (collectChangedNodes > 0) {
            try {
                this.logicFile.delete();
                this.localLogic = null;
                for (int i = 0; i < arrayList2.size(); i++) {
                    File file = (File) arrayList2.get(i);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                e.toString();
                return false;
            }
        }
        return true;
    }

    final void checkNetwork() {
        Context baseContext = this.launchActivity.getBaseContext();
        NetworkType networkType = NetworkType.NO;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) baseContext.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            if (type == 1) {
                networkType = NetworkType.WIFI;
            } else if (type == 0) {
                int subtype = activeNetworkInfo.getSubtype();
                TelephonyManager telephonyManager = (TelephonyManager) baseContext.getSystemService("phone");
                if (subtype == 13 && !telephonyManager.isNetworkRoaming()) {
                    networkType = NetworkType.M4G;
                } else if (subtype == 3 || subtype == 8 || (subtype == 5 && !telephonyManager.isNetworkRoaming())) {
                    networkType = NetworkType.M3G;
                } else if (subtype == 1 || subtype == 2 || (subtype == 4 && !telephonyManager.isNetworkRoaming())) {
                    networkType = NetworkType.M2G;
                } else {
                    networkType = NetworkType.M2G;
                }
            }
        }
        if (networkType == NetworkType.NO) {
            showRetryDialog("invalid network", -17, new NetworkRetryAction(this));
        } else {
            onEnvironmentChecked(0, "success");
        }
    }

    private void showQuitError(int i, String str) {
        this.launchActivity.showDialog("ERROR", (String) this.errorMessages.get(Integer.valueOf(i)), "QUIT", null, new LaunchErrorExitHandler(this, str, i));
    }

    private void checkPermissions() {
        String[] strArr = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        try {
            if (ActivityCompat.checkSelfPermission(this.launchActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                onEnvironmentChecked(0, "check permission success");
                return;
            }
            this.permissionResults.put("android.permission.READ_EXTERNAL_STORAGE", 0);
            this.permissionResults.put("android.permission.WRITE_EXTERNAL_STORAGE", 0);
            ActivityCompat.requestPermissions(this.launchActivity, strArr, 100);
        } catch (Exception e) {
            AppLog.logException(e);
            onEnvironmentChecked(-1, e.toString());
        }
    }

    private void onEnvironmentChecked(int i, String str) {
        if (i != 0) {
            showRetryDialog("invalid check environment " + str, -18, new EnvironmentRetryAction(this));
        } else if (loadConfiguration()) {
            if (!InstallUtil.updateEnabled) {
                this.progressReporter.dispatchMessage(7, new Object[0]);
                try {
                    this.progressReporter.dispatchMessage(8, new Object[0]);
                    this.launchCallback.sendToActivity(0);
                    return;
                } catch (Exception e) {
                    AppLog.logException(e);
                    showQuitError(ERROR_LAUNCH, e.toString());
                    return;
                }
            }
            this.logicFile = new File(FileUtils.getLogicDir().getAbsolutePath(), "logic.lvl");
            if (prepareSystem()) {
                fetchVersionConfig();
            }
        }
    }

    void quitApp() {
        if (this.launchActivity != null) {
            this.launchActivity.finish();
        }
        System.exit(0);
    }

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

    private boolean prepareSystem() {
        AppLog.logDebug("readySystem ");
        this.progressReporter.dispatchMessage(9, new Object[0]);
        try {
            File file = new File(FileUtils.getStampDir(), packageInfo.installedLvl + ".extracted");
            boolean z2 = false;
            String detectNativeArch = detectNativeArch(file);
            if (detectNativeArch == null || detectNativeArch.length() == 0) {
                AppLog.logError("can not get native library load arch name.");
                return false;
            }
            AppLog.logDebug("calc the native library arch name:" + detectNativeArch);
            FileUtils.setLibName(detectNativeArch);
            if (!file.exists()) {
                z2 = true;
            }
            ensureDirectories();
            AppLog.logDebug(" extract stamp :" + file.getAbsolutePath() + " exsit:" + file.exists() + " force copy :" + z2);
            InstallUtil.extractNativeLibs(this.launchActivity, FileUtils.getLibsDir(), z2);
            InstallUtil.extractAssets(InstallUtil.getAssets(), FileUtils.getResDir(), z2);
            FileUtils.copyAssetToFile(InstallUtil.getAssets(), "logic.lvl", this.logicFile, z2);
            FileUtils.writeStringToFile(detectNativeArch, file);
            AppLog.logDebug("readySystem ok");
            return true;
        } catch (IOException e) {
            AppLog.logException(e);
            AppLog.logError("can not write 2 native libs dir, :" + e.toString());
            showQuitError(ERROR_WRITE_FILE, e.toString());
            return false;
        }
    }

    private boolean loadConfiguration() {
        AppLog.logDebug("loadConfiguration ");
        this.progressReporter.dispatchMessage(1, new Object[0]);
        this.packageInfo = new PackageConfig();
        StringWriter stringWriter = new StringWriter();
        try {
            FileUtils.readAssetToWriter(InstallUtil.getAssets(), "platform.json", stringWriter);
            AppContext.platformConfig = new JSONObject(stringWriter.toString());
            stringWriter.close();
            StringWriter stringWriter2 = new StringWriter();
            FileUtils.readAssetToWriter(InstallUtil.getAssets(), "package.json", stringWriter2);
            AppContext.packageConfig = new JSONObject(stringWriter2.toString());
            this.packageInfo.versionCode = Integer.parseInt(AppContext.packageConfig.getString("versionCode"));
            this.packageInfo.installedLvl = Integer.parseInt(AppContext.packageConfig.getString("lvl"));
            this.packageInfo.versionUrl = AppContext.platformConfig.getString("bdm");
            this.packageInfo.sdkAppId = ManifestUtil.getMetaData(this.launchActivity.getApplicationContext(), "APPID");
            this.packageInfo.game = AppContext.packageConfig.getString("game");
            this.launchActivity.setVersionText(String.format("%d.%d.-", Integer.valueOf(this.packageInfo.versionCode), Integer.valueOf(this.packageInfo.installedLvl)), ":-.-.-");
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

    final void fetchVersionConfig() {
        AppLog.logDebug("loadVersionConfig ");
        this.progressReporter.dispatchMessage(2, new Object[0]);
        new HttpGetTask(this.packageInfo.versionUrl + "/" + this.launchActivity.getApplication().getPackageName() + "?v=" + this.packageInfo.versionCode + "&deviceId=" + AppContext.getDeviceID(this.launchActivity) + "&game=" + this.packageInfo.game + "&x=" + System.currentTimeMillis(), new VersionJsonCallback(this)).execute(new Void[0]);
    }

    final boolean loadLocalLogic() {
        if (!this.logicFile.exists()) {
            return true;
        }
        try {
            this.localLogic = new LogicList();
            StringWriter stringWriter = new StringWriter(1024);
            FileUtils.readFileToWriter(this.logicFile, stringWriter);
            this.localLogic.parse(stringWriter.toString());
            this.launchActivity.setVersionText(String.format("%d.%d.%d", Integer.valueOf(this.packageInfo.versionCode), Integer.valueOf(this.packageInfo.installedLvl), Integer.valueOf(this.localLogic.getVersion())), String.format("%d.%d.%d", Integer.valueOf(this.remoteVersion.appVersion), Integer.valueOf(this.packageInfo.installedLvl), Integer.valueOf(this.remoteVersion.logicVersion)));
            AppLog.logDebug("local logic version info => version:" + this.localLogic.getVersion());
            return true;
        } catch (Exception e) {
            AppLog.logException(e);
            showRepairError(ERROR_LOCAL_LOGIC, e.toString());
            return false;
        }
    }

    final void fetchRemoteLogic() {
        this.progressReporter.dispatchMessage(4, new Object[0]);
        new HttpGetTask(this.remoteVersion.resUrl + "/logic/" + this.remoteVersion.logicVersion + ".lvl?x=" + (System.currentTimeMillis() / 3600000), new VersionConfigCallback(this)).execute(new Void[0]);
    }

    void downloadLogicUpdates() {
        EventReporter.report(1001, "");
        this.progressReporter.dispatchMessage(5, new Object[0]);
        List<PatchItem> arrayList = new ArrayList<>();
        List<LogicNode> arrayList2 = new ArrayList<>();
        List<File> arrayList3 = new ArrayList<>();
        if (collectChangedNodes(this.remoteLogic, this.localLogic, arrayList2, arrayList3) > 0) {
            for (int i = 0; i < arrayList3.size(); i++) {
                LogicNode logicNode = arrayList2.get(i);
                boolean z = (logicNode.zipName == null || logicNode.zipName.isEmpty()) ? false : true;
                String str = new StringBuilder().append(this.remoteVersion.resUrl).append(z ? "/logic_zip/" : "/logic/").append(logicNode.version).append("/").append(logicNode.path).toString();
                LogicNode localNode = this.localLogic == null ? null : this.localLogic.findByPath(logicNode.path);
                arrayList.add(new PatchItem(logicNode.path, str, arrayList3.get(i), logicNode.size, logicNode.checksum, localNode == null ? -1 : localNode.version, logicNode.version, logicNode.zipName));
            }
        }
        if (arrayList == null || arrayList.size() == 0) {
            handleLogicResult(0, new Object[0]);
        } else {
            EventReporter.report(1002, "");
            int size = arrayList.size();
            new ResUpdateTask(this.remoteVersion.resQueryUrl, this.remoteVersion.resUrl, new LaunchProgressForwarder(this), new DownloadFinishListener(this, size)).execute(new List[]{arrayList});
        }
    }

    final void applyLogicUpdate() {
        try {
            if (this.remoteLogic != null) {
                this.remoteLogic.save(this.logicFile);
            }
            this.progressReporter.dispatchMessage(7, new Object[0]);
            try {
                this.progressReporter.dispatchMessage(8, new Object[0]);
                this.launchCallback.sendToActivity(0);
            } catch (Exception e) {
                AppLog.logException(e);
                showQuitError(ERROR_LAUNCH, e.toString());
            }
        } catch (IOException e2) {
            AppLog.logException(e2);
            showRetryDialog(e2.toString(), -1, new ExtractRetryAction(this));
        }
    }

    final void enterGame() {
        this.progressReporter.dispatchMessage(7, new Object[0]);
        try {
            this.progressReporter.dispatchMessage(8, new Object[0]);
            this.launchCallback.sendToActivity(0);
        } catch (Exception e) {
            AppLog.logException(e);
            showQuitError(ERROR_LAUNCH, e.toString());
        }
    }

    public final void resetAndRetry(int i) {
        if (i == ERROR_DELETE_DIRS || i == ERROR_UNKNOWN || i == ERROR_LOCAL_LOGIC || i == ERROR_CODE_20) {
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
        checkNetwork();
    }

    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        switch (i) {
            case 100:
                for (int i2 = 0; i2 < strArr.length; i2++) {
                    if (this.permissionResults.containsKey(strArr[i2])) {
                        this.permissionResults.put(strArr[i2], Integer.valueOf(iArr[i2] == 0 ? 1 : -1));
                    }
                }
                break;
        }
        boolean z = true;
        for (String str : (Set<String>) this.permissionResults.keySet()) {
            int intValue = ((Integer) this.permissionResults.get(str)).intValue();
            if (intValue != 0) {
                z = false;
            }
            if (intValue < 0) {
                onEnvironmentChecked(-2, "request permission failed:" + str);
            }
        }
        if (z) {
            onEnvironmentChecked(0, "request permission success");
        }
    }

    public final void init(NetUtils netUtils, ActivityMessenger activityMessenger) {
        this.launchCallback = activityMessenger;
        this.progressReporter = netUtils;
        checkNetwork();
    }
}
