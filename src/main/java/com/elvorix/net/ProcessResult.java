package com.elvorix.net;

public final class ProcessResult {
    /** 0 on success, a negative step code on failure. */
    public int code = 0;
    public String message;
}
