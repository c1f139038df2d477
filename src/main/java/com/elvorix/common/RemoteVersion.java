package com.elvorix.common;

/**
 * What the server's version.json says.
 */
final class RemoteVersion {
    int logicVersion;
    String resUrl;
    String resQueryUrl;
    int appVersion;
    String saUrl;
}
