package com.elvorix.net;

import java.io.File;

/**
 * One byte range of a download, [start, end] inclusive, kept in its own segment file until it is
 * merged into the destination.
 */
final class DownloadSegment {
    String url;
    long start;
    long end;
    File destination;
    File segmentFile;
}
