package com.elvorix.net;

import java.io.File;

/**
 * One file to fetch from url into file. A size of 0 or less is asked from the server first; an
 * empty md5 skips the check.
 */
public class DownloadTask {
    public String url;
    public File file;
    public long size;
    public String md5;
    public String name;
    public int threadCount = 3;

    public DownloadTask(String url, File file, long size, String md5) {
        this.url = url;
        this.file = file;
        this.size = size;
        this.md5 = md5;
        this.name = file == null ? url : file.getName();
    }

    /**
     * True when the file is already there: with checkMd5 its md5 must match, otherwise its size.
     */
    public boolean isComplete(boolean checkMd5) {
        if (file == null || !file.isFile()) {
            return false;
        }
        if (checkMd5) {
            return md5 != null && !md5.isEmpty() && FileUtils.verifyFileMd5(file, md5) == 0;
        }
        return file.length() == size;
    }
}
