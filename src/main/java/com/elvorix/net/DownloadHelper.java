/*
 * Downloads one DownloadTask over HTTP by cutting its byte range into segments and starting one
 * DownloadThread per segment. It then polls atomic counters shared with every thread until all
 * segments report completion. Segment files in the target's directory are named after the task
 * md5. They are removed once the file passes its md5 check, or when it fails the check with no
 * block failure. Progress goes to an optional listener as {bytes done, total, bytes per second}.
 * As a listener itself, an instance relays those arrays to its ResUpdateTask, tagged with an item
 * id.
 */
package com.elvorix.net;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadHelper implements DownloadProgressListener {

	private ResUpdateTask task;
	private Long itemId;

	public DownloadHelper() {

	}

	/**
	 * onProgress dereferences task, so only instances built with this constructor can relay
	 * progress.
	 */
	DownloadHelper(ResUpdateTask task, Long itemId) {
		this.task = task;
		this.itemId = itemId;
	}

	static public DownloadResult download(DownloadTask dt,
			DownloadProgressListener dpl) {

		DownloadResult result = new DownloadResult();
		// 设置每条线程需要下载的大小
		try {
			if (dt.size <= 0) {
				dt.size = DownloadHelper.fetchContentLength(dt.url);
			}
			List segmentList = splitSegments(dt);
			int segmentCount = segmentList.size();
			// 将下载任务分配给每条线程
			AtomicLong counter = new AtomicLong(0);
			// counter holds bytes done and completeCounter counts finished segments. statusRef
			// stays 0 unless a block failed, and a nonzero value is read later as "a block
			// failed". All three are shared by every thread's ProgressCounter.
			AtomicInteger statusRef = new AtomicInteger(0);
			AtomicInteger completeCounter = new AtomicInteger(0);
			int namei = 0;
			for (Iterator it = segmentList.iterator(); it.hasNext();) {
				DownloadSegment ds = (DownloadSegment) it.next();
				DownloadThread dth = new DownloadThread(ds,
						new ProgressCounter(counter, statusRef, completeCounter));
				dth.setName("DL-" + (namei++));
				dth.start();// 启动线程
			}

			Long[] status = new Long[] { 0L, dt.size, 0L };
			long lastChecktime = System.currentTimeMillis();
			long lastCounter = counter.get();
			// Polls every 200 ms. compareAndSet with equal expected and new values only tests
			// equality, so the loop ends once completeCounter reaches the segment count. Without a
			// listener it just sleeps.
			do {
				Thread.sleep(200);
				if(dpl != null) {
					status[0] = counter.get();
					long diff = System.currentTimeMillis() - lastChecktime;
					if (diff > 1000) {
						// Bytes gained since the last check, per elapsed millisecond, times 1000.
						// Example: 300000 bytes over 1500 ms gives 200000 bytes per second.
						status[2] = (long) (((double) (status[0] - lastCounter) / diff) * 1000);
						lastChecktime = System.currentTimeMillis();
						lastCounter = status[0];
					}
					dpl.onProgress(status);
				}
			} while (!completeCounter.compareAndSet(segmentCount,
					segmentCount));

			AppLog.logDebug("MTDOWNLAOD Finish block job ...." + dt.file + " | "
					+ dt.url);
			
			if(dt.md5 == null || dt.md5.equals("")) {
				// with no md5 to tell, a failed block fails the download and its segment files stay for resume
				if (statusRef.get() != 0) {
					throw new Exception("Download failed, a block failed:" + dt.url);
				}
			} else {			
				// On a mismatch, segment files are deleted only when no block failed, so a failed
				// block keeps its parts. The mismatched file is moved aside into a tmp directory
				// before the exception is raised.
				String md5 = FileUtils.computeMd5(dt.file);
				if(!dt.md5.equals(md5)) {
					if(statusRef.get() == 0) {
						cleanupBlockFiles(dt);
					}
					FileUtils.moveFile(dt.file, new File("/sdcard/tmp/"),true);
					throw new Exception("Download failed, md5 missing match:"
							+ dt.url + " needs:" + dt.md5 + " got:"+md5);
				}
			}
			cleanupBlockFiles(dt);
		} catch (Exception ex) {
			AppLog.logException(ex);
			result.code = -1;
			result.message = ex.toString();
		}
		return result;
	}

	/**
	 * Matches the segment names built in splitSegments, DL_<index>_<md5>.dling, by their shared
	 * suffix.
	 */
	public static void cleanupBlockFiles(DownloadTask dt) {
		AppLog.logDebug(" Will cleanup blocking files :" + "_" + dt.md5 + ".dling");
		FileUtils.deleteFilesEndingWith(dt.file.getParentFile(), "_" + dt.md5 + ".dling");
	}

	private static void startWorkers(final List workerList,
			ProgressCounter counter) {

		new BatchDownloadTask(counter).execute(workerList);
	}

	static HttpURLConnection openConnection(String url) throws IOException {
		URL murl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) murl.openConnection();
		conn.setRequestMethod("GET");
		conn.setRequestProperty(
				"Accept",
				"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		conn.setRequestProperty("Accept-Language", "zh-CN");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Referer", url);
		conn.setRequestProperty(
				"User-Agent",
				"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
		conn.setRequestProperty("Connection", "Keep-Alive");
		return conn;
	}

	/**
	 * Empties or creates the target and sets its length to the full size. It then cuts [0, size-1]
	 * into threadCount ranges of ceil(size/threadCount) bytes, clipping the last one. Example:
	 * size 10 and three threads give block 4, so the ranges are 0-3, 4-7 and 8-9. A threadCount of
	 * zero throws ArithmeticException.
	 */
	private static List splitSegments(DownloadTask dt) throws IOException {
		if (dt.size <= 0) {

			String url = dt.url;
			HttpURLConnection conn = openConnection(url);
			conn.setConnectTimeout(15 * 1000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 根据URL获取请求的资源的大小
				long filesize = conn.getContentLength();
				if (filesize <= 0) {
					throw new IOException(
							"the file that you download has a wrong size :"
									+ url);
				}
				dt.size = filesize;
			} else {
				throw new IOException("url that you conneted has error :" + url);
			}
		}

		if (dt.file.exists()) {
			dt.file.setWritable(true);
			dt.file.delete();
		} else {
			if(!dt.file.getParentFile().exists()) {
				if(!dt.file.getParentFile().mkdirs()) {
					AppLog.logWarning("Can not create director:"+dt.file.getParentFile().getAbsolutePath());
					return null;
				}
			}
		}
		dt.file.getParentFile().setWritable(true);
		dt.file.setWritable(true);
		long filesize = dt.size;
		int threadcount = dt.threadCount;
		RandomAccessFile fpAccessFile = new RandomAccessFile(dt.file,
				"rw");
		fpAccessFile.setLength(filesize);
		fpAccessFile.close();
		List<DownloadSegment> list = new ArrayList<DownloadSegment>();
		// 计算每条线程需要下载的文件大小
		long block = filesize % threadcount == 0 ? filesize / threadcount
				: filesize / threadcount + 1;
		for (int threadid = 0; threadid < threadcount; threadid++) {
			// 计算每个线程下载的开始位置
			long startposition = threadid * block;
			// 计算每个线程下载的结束
			long endposition = (long) (startposition + block) >= filesize ? filesize - 1
					: (startposition + block - 1);
			DownloadSegment ds = new DownloadSegment();
			ds.destination = dt.file;
			ds.url = dt.url;
			ds.start = startposition;
			ds.end = endposition;
			ds.segmentFile = new File(dt.file.getParentFile(), "DL_" + threadid
					+ "_" + dt.md5 + ".dling");
			list.add(ds);
		}
		return list;
	}

	/**
	 * Returns the Content-Length of a 200 response. Any other status, or a length of zero or less
	 * (getContentLength gives -1 when it is unknown), throws IOException. The connection is closed
	 * in every case.
	 */
	static long fetchContentLength(String url) throws IOException {
		long size = 0;
		HttpURLConnection conn = openConnection(url);
		try {
			conn.setConnectTimeout(15 * 1000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 根据URL获取请求的资源的大小
				long filesize = conn.getContentLength();
				if (filesize <= 0) {
					throw new IOException(
							"the file that you download has a wrong size :" + url);
				}

				size = filesize;
			} else {
				throw new IOException("url that you conneted has error :" + url);
			}
		} finally {
			conn.disconnect();
		}

		return size;
	}

	/**
	 * Called from the polling loop in download. The task republishes the values as (itemId, done,
	 * total, speed).
	 */
	@Override
	public final void onProgress(Long[] status) {
		task.postProgress(itemId, status[0], status[1], status[2]);
	}
}
