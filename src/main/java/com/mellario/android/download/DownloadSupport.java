/*
 * Downloads one URL into log.location by splitting [0, size) into byte ranges, each fetched with
 * an HTTP Range request by a Part on its own HttpThread. The calling thread in down() polls those
 * threads every PROGRESS_INTERVAL ms, saving the LogEntity and reporting progress, so per-part
 * offsets survive for resuming. All parts share one RandomAccessFile and the LogEntity, and every
 * write or abort takes the log's monitor so each seek stays paired with its write.
 * DownloadThreadStatus marks the URL true while parts run and false afterwards.
 */
package com.mellario.android.download;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程分片断点下载: 每个分片在一个HttpThread上以Range请求下载, 进度写入下载日志以便续传
 */
class DownloadSupport extends AbsDownload {

	/** 进度通知与日志保存的间隔 */
	private static final long PROGRESS_INTERVAL = 300L;
	private static final int BUFFER_SIZE = 8 * 1024;

	public DownloadSupport(Context context) {
		super(context);
	}

	@Override
	void down(String url, LogEntity log, int size, IDownloadListener listener,
			String ext, DownloadContext context) throws IOException {
		// A non-positive size means the caller doesn't know it; the logged size is tried first,
		// then a probe through getFileSize.
		if (size <= 0) {
			size = log.filesize > 0 ? log.filesize : getFileSize(url, log, context);
		}
		if (size <= 0) {
			listener.onFail(DownloadEntity.EC_UNKNOWN_FILESIZE, new Exception("未知的文件大小!"));
			return;
		}
		if (log.filesize != size) {
			// 文件大小变化, 已下载的分片无效
			log.downloaded = 0;
			log.getParts().clear();
			log.filesize = size;
		}
		listener.onStart(diskLocation);

		// A log holding several part offsets must reuse that thread count, because block
		// boundaries derive from it; a resumed download or a single-thread entity uses 1;
		// otherwise DownloadUtils decides. E.g. size 1000 with 3 threads gives block 333 and
		// ranges [0,333), [333,666), [666,1000), the last part taking the remainder.
		int threadNum = log.getParts().size() > 1 ? log.getParts().size()
				: (log.downloaded > 0 || context.entity.isSingleThreadDownload) ? 1
						: DownloadUtils.getThreadNum(size);
		int block = size / threadNum;
		List<Part> parts = new ArrayList<Part>(threadNum);
		for (int i = 0; i < threadNum; i++) {
			Integer done = log.getParts().get(i);
			int start = i * block;
			int end = i == threadNum - 1 ? size : start + block;
			parts.add(new Part(url, i, start, end, done == null ? 0 : done, log));
		}

		DownloadThreadStatus threadStatus = DownloadThreadStatus.getInstance();
		threadStatus.status.put(url, Boolean.TRUE);
		RandomAccessFile file = new RandomAccessFile(log.location, "rw");
		long begin = System.currentTimeMillis();
		// Bytes already on disk at start, subtracted so onProcess reports what this run fetched.
		int startBytes = log.downloaded;
		boolean interrupted = false;
		try {
			List<HttpThread> threads = new ArrayList<HttpThread>(threadNum);
			for (Part part : parts) {
				part.file = file;
				// Finished parts get no thread; if every part is done the wait loop is skipped and
				// the download completes at once.
				if (!part.isDone()) {
					HttpThread thread = new HttpThread("skypart-" + part.index, Thread.NORM_PRIORITY, part);
					threads.add(thread);
					thread.start();
				}
			}
			// 中断后不再等分片线程: 已断开的连接在关闭时可能要等JDK读完剩余的响应
			for (HttpThread thread : threads) {
				while (!interrupted && thread.isAlive()) {
					try {
						// Joining with a timeout lets progress be saved and reported about every
						// PROGRESS_INTERVAL ms; once interrupted, the loops stop waiting for any
						// remaining thread.
						thread.join(PROGRESS_INTERVAL);
					} catch (InterruptedException e) {
						interrupted = true;
					}
					interrupted |= Thread.currentThread().isInterrupted();
					if (interrupted) {
						for (Part part : parts) {
							part.abort();
						}
					}
					// The log and progress are written on every poll, including the one that
					// aborts the parts.
					saveDownloadLog(log);
					listener.onProcess(size, log.downloaded, log.downloaded - startBytes,
							System.currentTimeMillis() - begin, log.location);
				}
			}
		} finally {
			// Whatever way the loop ends, the final offsets are saved and the URL's running mark
			// is cleared.
			closeRandomAccessFile(file);
			saveDownloadLog(log);
			threadStatus.status.put(url, Boolean.FALSE);
		}

		// Interruption takes precedence over part errors; otherwise the first failed part in index
		// order is reported.
		if (interrupted) {
			listener.onFail(DownloadEntity.EC_THREAD_INTERRUPT, new InterruptedException("下载被中断:" + url));
			return;
		}
		for (Part part : parts) {
			if (part.errorCode != DownloadEntity.EC_NONE) {
				listener.onFail(part.errorCode, part.error);
				return;
			}
		}
		// Only when no part recorded an error does completion handling run and the result get
		// logged.
		String location = downloadCompletedHandler(context, log, ext);
		DownloadUtils.saveDownloadLog(context.entity, log, size);
		listener.onSuccess(size, location);
	}

	/**
	 * 一个分片: [start, end)中从start + done开始下载
	 */
	private final class Part implements Runnable {
		final String url;
		final int index;
		final int start;
		final int end;
		final LogEntity log;
		/**
		 * Bytes written from start; changed only in write() under the log monitor.
		 */
		int done;
		RandomAccessFile file;
		/**
		 * Volatile so abort() on the polling thread sees the connection opened on the part thread.
		 */
		volatile HttpURLConnection conn;
		volatile boolean aborted = false;
		/**
		 * Set by fail() on the part thread and read by down() after the wait loop ends.
		 */
		volatile int errorCode = DownloadEntity.EC_NONE;
		volatile Throwable error;

		Part(String url, int index, int start, int end, int done, LogEntity log) {
			this.url = url;
			this.index = index;
			this.start = start;
			this.end = end;
			this.done = done;
			this.log = log;
		}

		/**
		 * True once the range is covered; e.g. start 333, end 666, done 333.
		 */
		boolean isDone() {
			return start + done >= end;
		}

		/**
		 * 停止分片, 此后不再写入; 断开连接可能要等正在进行的读取, 所以在另一个线程上断开, 不阻塞调用者
		 */
		void abort() {
			// Setting the flag under the log monitor lets a write in progress finish first, and
			// every later write sees the flag.
			synchronized (log) {
				aborted = true;
			}
			final HttpURLConnection c = conn;
			if (c != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						c.disconnect();
					}
				}, "skypart-abort").start();
			}
		}

		@Override
		public void run() {
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				// abort() may have run before conn was assigned and found nothing to disconnect,
				// so the part stops here.
				if (aborted) {
					return;
				}
				addRequestProperty(conn);
				// The Range end is inclusive, hence end - 1; a resumed part starts at start +
				// done.
				conn.setRequestProperty("Range", "bytes=" + (start + done) + "-" + (end - 1));
				int code = conn.getResponseCode();
				// A 200 means Range was ignored and the body starts at byte 0, which only fits a
				// part starting at 0.
				if (!isValidStatusCode(code) || (code == HttpURLConnection.HTTP_OK && start + done > 0)) {
					fail(DownloadEntity.EC_INVAILD_RESP, new IOException("无效的响应:" + code));
					return;
				}
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[BUFFER_SIZE];
				int read;
				// Each read is capped at the bytes left in the range, so surplus data never lands
				// in the next part.
				while (!isDone() && (read = in.read(buffer, 0, Math.min(buffer.length, end - start - done))) != -1) {
					if (!write(buffer, read)) {
						return;
					}
				}
				// A stream that ends before the range is filled counts as a network error.
				if (!isDone()) {
					fail(DownloadEntity.EC_NETWORK, new IOException("连接提前结束:" + url));
				}
			} catch (IOException e) {
				// An IOException after abort comes from the disconnect and is not recorded.
				if (!aborted) {
					fail(DownloadEntity.EC_NETWORK, e);
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private boolean write(byte[] buffer, int read) {
			synchronized (log) {
				if (aborted) {
					return false;
				}
				try {
					// Seek before each write because other parts move the shared file pointer in
					// between.
					file.seek(start + done);
					file.write(buffer, 0, read);
				} catch (IOException e) {
					fail(DownloadEntity.EC_WRITE_DISK, e);
					return false;
				}
				// done, log.downloaded and the part map change together under the monitor, so any
				// reader holding it sees them consistent.
				done += read;
				log.downloaded += read;
				log.getParts().put(index, done);
				return true;
			}
		}

		private void fail(int code, Throwable e) {
			Log.w(TAG, "分片[" + index + "]下载失败:" + code + "," + e);
			errorCode = code;
			error = e;
		}
	}
}
