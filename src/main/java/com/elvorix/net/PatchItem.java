/*
 * A resource to update. As a DownloadTask it describes the whole file, while its patch fields,
 * filled by ResUpdateTask.queryPatchInfo, describe a patch from currentVersion to patchVersion.
 */
package com.elvorix.net;

import java.io.File;

public final class PatchItem extends DownloadTask {
    public String resName;

    protected String patchUrl;
    protected String patchMd5;
    protected File patchFile;
    protected long patchSize;
    public String zipMd5;
    public long zipSize;

    public int patchVersion;
    public int currentVersion;

    public UpdateMode mode;

    private DownloadTask patchTask = null;

    public PatchItem(String resName, String url, File file, long size, String md5,
                     int currentVersion, int patchVersion,
                     String zipMd5) {
        super(url, file, size, md5);
        this.resName = resName;        
        this.patchVersion = patchVersion;
        this.currentVersion = currentVersion;
        this.mode = UpdateMode.Unknow;
        this.zipMd5 = zipMd5;
    }

    /**
     * Built once and cached, so patch fields changed after the first call are not picked up. A
     * non-empty zipMd5 swaps in the zip size and md5 for the patch ones.
     */
    public final DownloadTask getPatchTask() {
        if (patchTask == null) {
            boolean zipped = (zipMd5 != null && !zipMd5.isEmpty());          
            patchTask = new DownloadTask(patchUrl, patchFile, zipped? zipSize : patchSize, zipped? zipMd5 :patchMd5);
        }
        return patchTask;
    }
}
