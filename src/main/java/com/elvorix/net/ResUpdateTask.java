/*
 * Updates a list of PatchItems one at a time on an AsyncTask background thread. For each item it
 * picks a full download or a patch, asking the query server when the local file already exists. It
 * downloads through DownloadHelper, checks zipped payloads after unzipping, and applies patches
 * through the native JamApplication.file call before swapping the result into place. Progress
 * (itemId, done, total, speed) reaches the ProgressCallback on the UI thread. The final {code,
 * message, remaining items} reaches the ResultListener. Work stops at the first failing item.
 */
package com.elvorix.net;

import android.os.AsyncTask;

import com.elvorix.AppContext;
import com.elvorix.common.JamApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResUpdateTask extends AsyncTask<List, Long, Object[]> {

    private String queryUrl;
    private String basePath;
    private ResultListener resultListener;
    private ProgressCallback progressListener;

    public ResUpdateTask(String queryUrl, String basePath, ResultListener resultListener,
                         ProgressCallback progressListener) {
        super();
        this.basePath = basePath;
        this.queryUrl = queryUrl;
        this.resultListener = resultListener;
        this.progressListener = progressListener;
    }

    /**
     * Returns code 0 on success or a negative code naming the failed stage: -1 query, -2 download,
     * -3 patch apply, -4 patched md5, -5 replace, -6 unzip or unzipped md5.
     */
    private ProcessResult processItem(Long itemId, PatchItem pi) {

        ProcessResult result = new ProcessResult();

        // A missing file or a negative current version forces a full download. An item whose mode
        // is already set skips the server query.
        if (!pi.file.exists() || pi.currentVersion < 0) {
            // file not exists, download it
            pi.mode = UpdateMode.Download;
        } else {
            // the file exists, so try query a patch
            if (pi.mode == UpdateMode.Unknow) {
                try {
                    queryPatchInfo(pi);
                } catch (Exception ex) {
                    result.message = "query res version failed:" + ex.toString();
                    result.code = -1;
                    AppLog.logException(ex);
                    return result;
                }
            }
        }

        DownloadTask task;
        if (pi.mode == UpdateMode.Patch) {
            task = pi.getPatchTask();
        } else {
            // a zipped file is fetched as its zip, checked against the zip md5
            task = (pi.zipMd5 != null && !pi.zipMd5.isEmpty()) ? new DownloadTask(pi.url, pi.file, pi.zipSize, pi.zipMd5) : pi;
        }

        // A task that is already complete is only reported as fully done. Otherwise progress
        // starts at zero, and the helper relays updates under this itemId.
        if (task.isComplete(true)) {
            publishProgress(itemId, task.size, task.size, 0L);
        } else {
            publishProgress(itemId, 0L, task.size, 0L);
            DownloadResult downloadResult = DownloadHelper.download(task, new DownloadHelper(this, itemId));
            if (downloadResult.code != 0) {
                result.message = downloadResult.message;
                result.code = -2;
                return result;
            }
        }

        AppLog.logDebug("download finish :" + task.url + " combinDest:" + task.file.getAbsolutePath());

        // Hashes task.file after unzipToParent and compares it with pi.md5 for a full download, or
        // with pi.patchMd5 for a patch.
        if (pi.zipMd5 != null && !pi.zipMd5.isEmpty()) {
        	 if (!FileUtils.unzipToParent(task.file)) {
                 result.code = -6;
                 result.message = "Unzip file failed:" + task.file;
                 return result;
             }
        	 String zipMd5 = FileUtils.computeMd5(task.file);             
            if (pi.mode == UpdateMode.Download) {
                if (!pi.md5.equals(zipMd5)) {
                    result.code = -6;
                    result.message = "Match unziped file failed:" + pi.file + " require:" + pi.md5 + " actually:" + zipMd5;
                    return result;
                }
            } else {
            	if (!pi.patchMd5.equals(zipMd5)) {
                    result.code = -6;
                    result.message = "Match unziped patch file failed:" + pi.file + " require:" + pi.patchMd5 + " actually:" + zipMd5;
                    return result;
                }
            }
             AppLog.logDebug("Check ziped md5sum success, combinDest:" + task.file.getAbsolutePath());           
        }

        if (pi.mode == UpdateMode.Patch) {
         
            // The native library is loaded before the first patch, and the shared static flag
            // keeps later items from loading it again.
            if (!NativeLoader.loaded) {
                System.loadLibrary("jamain");
                NativeLoader.loaded = true;
            }

            File tmp = new File(pi.file.getAbsolutePath() + ".tmp");
            // Arguments travel as one semicolon-separated string: three flags, then the current
            // file, the downloaded patch and the temporary output.
            String params = "-f;-d;-s;" + pi.file.getAbsolutePath() + ";" + task.file.getAbsolutePath() + ";" + tmp.getAbsolutePath();
            int r = JamApplication.file(params);
            if (r != 0) {
                result.code = -3;
                result.message = "apply patch failed!";
                return result;
            }

            // A null or empty expected md5 skips verification of the patched output.
            if (pi.md5 == null || pi.md5.equals("")) {
            } else {
                String md5 = FileUtils.computeMd5(tmp);
                if (!pi.md5.equals(md5)) {
                    result.code = -4;
                    result.message = "apply patch failed! missing md5 match needs:" + pi.md5 + " got:" + md5;
                    return result;
                }
            }

            // The original is deleted before the rename. The downloaded patch file is removed only
            // after both steps succeed.
            if (pi.file.delete() && tmp.renameTo(pi.file)) {
                // delete the task file
                task.file.delete();
            } else {
                result.code = -5;
                result.message = "rename combined file failed!";
                return result;
            }
        }

        result.code = 0;
        result.message = null;
        return result;
    }

    /**
     * Sends a GET carrying the app version code, the device id and the URL-encoded name and
     * versions, with 10 second connect and read timeouts. Method 2 selects a patch and fills in
     * its md5, size and optional zip data; any other method selects a full download. Example: base
     * B, patchVersion 5, currentVersion 3, name a and no zip give B/logic/patches/5/3/a.patch,
     * saved next to the file with a .patch suffix.
     */
    private void queryPatchInfo(PatchItem pi) throws UnsupportedEncodingException, JSONException {
        String url;
        String resBody;
        JSONObject jo;
        AppLog.logDebug("start query patch info with:" + pi.resName);
        url = queryUrl + "?v=" + AppContext.getVersionCode() + "&deviceId=" + AppContext.getDeviceId() + "&name="
            + URLEncoder.encode(pi.resName, "UTF-8") + "&currentVersion="
            + URLEncoder.encode(pi.currentVersion + "", "UTF-8") + "&patchVersion="
            + URLEncoder.encode(pi.patchVersion + "", "UTF-8");

        AppLog.logDebug("start http get:" + url + " with timeout:" + 10000);
        // request the update api
        resBody = HttpRequest.get(url).connectTimeout(10000).readTimeout(10000).body("UTF-8");

        jo = new JSONObject(resBody);
        switch (jo.getInt("method")) {
            case 2:
                pi.mode = UpdateMode.Patch;
                pi.patchMd5 = jo.getString("md5");
                pi.patchSize = jo.getInt("size");
                boolean hasZip = jo.has("zipMd5");
                // Overwriting zipMd5 here also decides whether processItem unzips the download. A
                // response without zipMd5 clears it.
                pi.zipMd5 = hasZip ? jo.getString("zipMd5") : null;
                pi.zipSize = hasZip ? jo.getInt("zipSize") : 0;
                pi.patchUrl = basePath + (hasZip ? "/logic_zip/patches/" : "/logic/patches/") + pi.patchVersion + "/" + pi.currentVersion + "/" + pi.resName + ".patch";
                pi.patchFile = new File(pi.file.getAbsolutePath() + ".patch");
                break;
            default:
                pi.mode = UpdateMode.Download;
                break;
        }
    }

    public static ResUpdateTask empty() {
        return null;
    }

    // lets the download listener publish progress from outside this task
    void postProgress(Long... progress) {
        publishProgress(progress);
    }

    @Override
    protected final void onProgressUpdate(Long... progress) {
        if (progressListener != null) {
            progressListener.onProgress(progress[0], progress[1], progress[2], progress[3]);
        }
    }

    private void reportProgress(Long... progress) {
        if (progressListener != null) {
            progressListener.onProgress(progress[0], progress[1], progress[2], progress[3]);
        }
    }

    @Override
    protected final void onPostExecute(Object[] result) {
        if (result == null) {
            return;
        }
        if (resultListener != null) {
            resultListener.onResult((Integer) result[0], result);
        }
    }

    private void reportResult(Object[] result) {
        if (result == null) {
            return;
        }
        if (resultListener != null) {
            resultListener.onResult((Integer) result[0], result);
        }
    }

    @Override
    protected final Object[] doInBackground(List... params) {
        List afiles = params[0];
        return runItems(afiles);
    }

    /**
     * itemId counts completed items. Item 0 is processed, then progress (1, size, size, 0) marks
     * it done and it is removed from the list. On failure the list, with the failing item still
     * first, is returned in result[2].
     */
    private Object[] runItems(List... params) {

        List afiles = params[0];

        Object[] result = new Object[3];

        Long itemId = 0L ;
        while (afiles.size() > 0) {
            PatchItem pi = (PatchItem) afiles.get(0);
            ProcessResult r = processItem(itemId, pi);
            if (r.code != 0) {
                // encounter error steps, finish
                result[0] = r.code;
                result[1] = r.message;
                result[2] = afiles; // unresolved items
                return result;
            }
            itemId++;
            publishProgress(itemId, pi.size, pi.size, 0L); // always be used to sync completed items
            afiles.remove(0);
        }
        // complete success
        result[0] = 0;
        result[1] = null;
        result[2] = null;
        return result;
    }

    private static boolean checkResult(Object[] result) {
        return false;
    }
}
