package com.elvorix.common;

/**
 * What package.json, platform.json and the manifest say about the installed package.
 */
final class PackageConfig {
    int versionCode;
    int installedLvl;
    String versionUrl;
    String sdkAppId;
    String game;
}
