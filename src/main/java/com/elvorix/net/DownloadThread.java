/*
 * Downloads one byte range of a file on its own thread and copies it into the destination file.
 * Progress is kept in a segment file for the range: its length is the number of bytes already
 * fetched, so a rerun uses a Range header to ask only for the rest. Once the segment holds the
 * whole range, it is copied into the destination at the range's start offset. Byte counts go to
 * the shared ProgressCounter through addProgress, and a run ends with an onSuccess or onFailure
 * call on it.
 */
package com.elvorix.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

final class DownloadThread extends Thread {
    /**
     * 要下载的文件块
     */
    private DownloadSegment block;
    /**
     * Connect timeout in milliseconds; the read timeout is set separately to 30000.
     */
    private int connectTimeout = 15000;
    private ProgressCounter listener;

    public DownloadThread(DownloadSegment block, ProgressCounter listener) {
        this.listener = listener;
        this.block = block;
    }

    @Override
    public final void run() {
        InputStream inputStream = null;
        RandomAccessFile destFile = null;
        RandomAccessFile segment = null;
        String error = null;
        try {
            long startPosi = block.start;
            long endPosi = block.end;
            File destinationFile = block.destination;

            //check download status
            File segmentFile = block.segmentFile;
            // "rwd" writes content to storage synchronously, so the segment length read on a later
            // run counts bytes already written.
            segment = new RandomAccessFile(segmentFile, "rwd");
            long downloaded = segment.length();
            // Example: range 1000–1999 with 300 bytes kept gives realStart 1300 and totalSize
            // 1000, since end is inclusive.
            long realStart = startPosi + downloaded;
            long totalSize = endPosi - startPosi + 1;
            // Bytes already on disk are reported first, so the counter includes work from earlier
            // runs.
            listener.addProgress(downloaded);

            byte[] buffer = new byte[1024];
            if (downloaded < totalSize) {
                AppLog.logDebug(Thread.currentThread().getName() + " downloading (" + startPosi + " - " + endPosi + "), downloaded:" + downloaded + ", real start at:" + realStart);
                HttpURLConnection connection = DownloadHelper.openConnection(block.url);
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Range", "bytes=" + realStart + "-" + endPosi);
                connection.connect();
                // Only 206 Partial Content is accepted, so a 200 with the whole file, or any other
                // code, goes to the exception branch.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    inputStream = connection.getInputStream();
                    // Writing starts after the kept bytes, so the segment stays one continuous
                    // copy of the range.
                    segment.seek(downloaded);

                    int len;
                    while ((len = inputStream.read(buffer)) != -1 && len != 0) {
                        segment.write(buffer, 0, len);
                        listener.addProgress(len);
                    }
                    // A short body leaves the partial segment on disk, and the next run resumes
                    // from its length.
                    long received = segment.length();
                    if (received < totalSize) {
                        throw new Exception("download failed, received:" + received + " required:" + totalSize);
                    }
                } else {
                    throw new Exception("url that you conneted has error :" + block.url + " in thread:" + Thread.currentThread().getName() + " block:" + startPosi + " -- " + endPosi);
                }
            } else {
                AppLog.logDebug(Thread.currentThread().getName() + " found local completed-block-file:" + block.segmentFile.getName() + " size:" + downloaded + ", skip download at this times");
            }

            //merge the file
            segment.seek(0L);

            destFile = new RandomAccessFile(destinationFile, "rwd");
            // Writing at startPosi lets several threads fill separate regions of the same
            // destination file.
            destFile.seek(startPosi);

            int len2;
            while ((len2 = segment.read(buffer)) != -1 && len2 != 0) {
                destFile.write(buffer, 0, len2);
            }
            destFile.close();
            segment.close();
            AppLog.logDebug(Thread.currentThread().getName() + " finish download  ： " + startPosi + " - " + endPosi);
        } catch (Exception e) {
            AppLog.logWarning(Thread.currentThread().getName() + " got download exception： " + e.toString());
            AppLog.logException(e);
            error = e.toString();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLog.logWarning("Download Thread Close connect failed:" + block.segmentFile.getName());
                }
            }
            if (segment != null) {
                try {
                    segment.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLog.logWarning("Download Thread release file failed:" + block.segmentFile.getName());
                }
            }
            if (destFile != null) {
                try {
                    destFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLog.logWarning("Download Thread release file failed:" + block.destination.getName());
                }
            }
        }

        // error is set only in the catch block, so failure is reported exactly when something
        // inside the try threw.
        if (error != null && !error.isEmpty()) {
            listener.onFailure();
        } else {
            listener.onSuccess();
        }
    }
}
