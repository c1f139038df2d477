package com.elvorix.net;

public final class DownloadResult {
    /** 0 on success, -1 on failure. */
    public int code = 0;
    public String message;
}
