package com.elvorix.net;

/**
 * How a PatchItem is brought up to date; Unknow until the resource query API has answered.
 */
public enum UpdateMode {
    Unknow, Download, Patch
}
