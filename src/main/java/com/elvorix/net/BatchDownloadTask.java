/*
 * Runs a list of DownloadTask items one after another on the AsyncTask background thread, each
 * through DownloadHelper.download with a new BatchProgressListener tied to this task. A failed
 * item is logged and recorded, and the loop goes on to the next one. The result is a two-element
 * array holding the failure count and the failed tasks. On the main thread, onPostExecute turns
 * that count into a single onFailure or onSuccess call on the ProgressCounter given to the
 * constructor.
 */
package com.elvorix.net;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public final class BatchDownloadTask extends AsyncTask<List, Object, Object[]> {

    private ProgressCounter listener;

    public BatchDownloadTask(ProgressCounter listener) {
        this.listener = listener;
    }

    @Override
    protected final Object[] doInBackground(List[] params) {
        // Only the first list passed to execute is read, and any non-zero result.code counts as a
        // failure.
        List<DownloadTask> tasks = params[0];
        List<DownloadTask> failed = new ArrayList<>();
        for (DownloadTask task : tasks) {
            DownloadResult result = DownloadHelper.download(task, new BatchProgressListener(this));
            if (result.code != 0) {
                failed.add(task);
                AppLog.logWarning("Download failed: " + task.name + " " + result.message);
            }
        }
        // Slot 0 holds the failure count as an Integer, which onPostExecute unboxes, and slot 1
        // holds the failed tasks.
        Object[] results = new Object[2];
        results[0] = failed.size();
        results[1] = failed;
        return results;
    }

    @Override
    protected final void onPostExecute(Object[] results) {
        int failed = (Integer) results[0];
        // A single failed task is enough to report failure, while an empty task list reports
        // success.
        if (failed != 0) {
            listener.onFailure();
        } else {
            listener.onSuccess();
        }
    }

    private Object[] downloadAll(List... params) {
        List<DownloadTask> tasks = params[0];
        List<DownloadTask> failed = new ArrayList<>();
        for (DownloadTask task : tasks) {
            DownloadResult result = DownloadHelper.download(task, new BatchProgressListener(this));
            if (result.code != 0) {
                failed.add(task);
                AppLog.logWarning("Download failed: " + task.name + " " + result.message);
            }
        }
        Object[] results = new Object[2];
        results[0] = failed.size();
        results[1] = failed;
        return results;
    }

    private void handleResult(Object[] results) {
        int failed = (Integer) results[0];
        if (failed != 0) {
            listener.onFailure();
        } else {
            listener.onSuccess();
        }
    }
}
