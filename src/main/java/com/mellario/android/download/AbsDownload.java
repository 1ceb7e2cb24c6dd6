/*
 * Decides whether a URL needs downloading and where the file goes, then hands the transfer to the
 * subclass's down method. The other download overloads all lead into the five-argument version.
 * That version reads the LogEntity stored for the URL and reports success at once for a completed
 * file. It resets the record when its file or folder has vanished. Otherwise it picks a directory,
 * checks free space, asks the server for the size and builds a .tmp path. downloadCompletedHandler
 * renames the .tmp file to the wanted extension and marks the record complete. The static
 * DOWNLOAD_DIR_NAME is shared by all instances.
 */
package com.mellario.android.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 下载基类. 使用本接口出现的异常类型定义: -1：磁盘空间不足 1: 未知文件大小 2:创建下载目录失败
 */
public abstract class AbsDownload implements IDownload {

	/**
	 * Sent as request headers by addRequestProperty.
	 */
	static final String PARAMS_SKY_CONTENT_VERSION = "1";
	static final String PARAMS_PRAGMA = "no-cache";

	/**
	 * Static, so every instance shares it. It is appended to the base folder to form the download
	 * directory. setDownloadRelativelyPath replaces it, and getDownloadRelativePath clears it when
	 * diskLocation is a path.
	 */
	private static String DOWNLOAD_DIR_NAME = File.separator + "_skydownload";
	/**
	 * getDownloadRelativePath treats any value longer than one character as a directory path. It
	 * treats "1" or "2" as external storage when that is mounted, and otherwise falls back to
	 * internal files and stores "0".
	 */
	String diskLocation = "1";// 默认为sd卡
	static final String TAG = "adownload"; //$NON-NLS-1$
	/** 默认的下载的扩展名 **/
	private static final String DEFAULT_DOWNLOAD = ".apk"; //$NON-NLS-1$
	/** 默认的下载临时扩展名 **/
	static final String DEFAULT_TEMP_DOWNLOAD = ".tmp"; //$NON-NLS-1$

	/**
	 * Accepted by getFileSize as a content type that allows a size probe.
	 */
	static final String PARAMS_CONTENT_TYPE2 = "application/octet-stream"; //$NON-NLS-1$

	/* 请求头属性 */
	static final String PARAMS_CONTENT_TYPE = "text/html; charset=UTF-8";
	static final String PARAMS_USER_AGENT = "Android"; //$NON-NLS-1$
	static final String PARAMS_ACCEPT_LANGUAGE = "zh-CN"; //$NON-NLS-1$
	static final String PARAMS_ACCEPT = "*/*"; //$NON-NLS-1$
	static final String PARAMS_CONNECTION = "Keep-Alive"; //$NON-NLS-1$
	/**
	 * Read by URL at the start of each download; written back by resetDownloadLog and
	 * saveDownloadLog.
	 */
	IDownloadLog idownloadLog = null;
	Context context;

	public AbsDownload(Context context) {
		this.context = context;
		idownloadLog = new DownloadLog(context);
	}

	IDownloadLog getDownloadLog() {
		return idownloadLog;
	}

	/**
	 * 下载文件到磁盘上
	 * 
	 * @param url
	 *            远程文件的url
	 * @param listener
	 *            下载状态监听事件
	 */
	@Override
	public void download(String url, IDownloadListener listener) {
		// Size 0 means no size is known up front, so the five-argument download may ask the server
		// for it.
		download(url, 0, listener);
	}

	/**
	 * 下载文件到磁盘上
	 * 
	 * @param url
	 *            远程文件的url
	 * @param listener
	 *            下载状态监听事件
	 */
	@Override
	public void download(String url, IDownloadListener listener, String ext) {
		download(url, 0, listener, ext);
	}

	/**
	 * 下载文件到磁盘上
	 * 
	 * @param url
	 *            远程文件的url
	 * @param size
	 *            服务端接口携带的预下载文件大小: 1.优先取此参数,不为0时既取,反之
	 * @param listener
	 *            下载状态监听事件
	 */
	@Override
	public void download(String url, int size, IDownloadListener listener) {
		// Finished files get the .apk extension unless a caller passes another one.
		download(url, size, listener, DEFAULT_DOWNLOAD);
	}

	/**
	 * Moves an already finished file to match the caller's customName, then customLocation. The
	 * log is saved after each successful step. Example: location /sd/_skydownload/a.apk with
	 * customName b.apk becomes /sd/_skydownload/b.apk. A failed rename leaves the location
	 * unchanged.
	 */
	private void checkFileForHistorySucceeded(DownloadContext context,
			LogEntity downloadLog) {
		if (StringUtils.isNotBlank(context.entity.customName)
				&& !downloadLog.location.endsWith(context.entity.customName)) {
			File f = new File(
					StringUtils.substringBeforeLast(downloadLog.location,
							File.separator)
							+ File.separator + context.entity.customName);
			if (renameFile(downloadLog.location, f)) {
				downloadLog.location = f.getAbsolutePath();
				saveDownloadLog(downloadLog);
			}
		}
		// Works on the location as updated by the rename above, so the moved file keeps the custom
		// name.
		if (StringUtils.isNotBlank(context.entity.customLocation)
				&& !downloadLog.location
						.startsWith(context.entity.customLocation)) {
			File f = new File(
					context.entity.customLocation,
					StringUtils.substringAfterLast(downloadLog.location,
							File.separator));
			if (renameFile(downloadLog.location, f)) {
				downloadLog.location = f.getAbsolutePath();
				saveDownloadLog(downloadLog);
			}
		}
	}

	/**
	 * 下载文件到磁盘上
	 * 
	 * @param url
	 *            远程文件的url
	 * @param size
	 *            服务端接口携带的预下载文件大小: 1.优先取此参数,不为0时既取,反之
	 * @param listener
	 *            下载状态监听事件
	 * @throws IOException
	 */
	@Override
	public void download(String url, int size, IDownloadListener listener,
			String ext, DownloadContext context) throws IOException {

		// The result is dereferenced below without a null check, so read must return a record even
		// for an unknown URL.
		LogEntity downloadLog = idownloadLog.read(url);

		if (StringUtils.isNotBlank(downloadLog.location)
				&& downloadLog.downloaded > 0) {
			Log.d(TAG, "已下载的字节数:" + downloadLog.downloaded + ",url:" + url); //$NON-NLS-1$
		}

		// A file counts as complete only when it exists and downloaded equals a positive filesize;
		// a filesize of 0 never counts as done.
		if (isExists(downloadLog.location)
				&& downloadLog.downloaded == downloadLog.filesize
				&& downloadLog.filesize > 0) {
			Log.d(TAG,
					"文件[" + downloadLog.location + "]已下载完成,不需要再重新下载!" + url + //$NON-NLS-1$
							",文件信息:" + downloadLog.location); //$NON-NLS-1$
			if (isCustom(context))
				checkFileForHistorySucceeded(context, downloadLog);
			DownloadUtils.saveDownloadLog(context.entity, downloadLog,
					downloadLog.filesize, false,
					2);
			listener.onSuccess(downloadLog.filesize, downloadLog.location);
		} else {
			// Resets when progress was recorded but the file is gone, or when the folder of the
			// recorded location no longer exists. resetDownloadLog also writes the reset record
			// back.
			if ((downloadLog.downloaded > 0 && !isExists(downloadLog.location))
					|| (downloadLog.location != null && !isExists(StringUtils
							.substringBeforeLast(downloadLog.location,
									File.separator)))) {
				Log.w(TAG, "文件被删除或下载位置变化," + downloadLog.location);
				resetDownloadLog(downloadLog);
			}

			// A blank location means no temporary file is known yet, so a directory and file name
			// are chosen here; otherwise the recorded path goes straight to down.
			if (StringUtils.isBlank(downloadLog.location)) {

				String filesDir = null;
				String dirName;
				if (isCustom(context)
						&& StringUtils.isNotBlank(context.entity.customLocation)) {
					filesDir = context.entity.customLocation;
					// A custom location takes no subdirectory; later downloads without one keep it.
					dirName = "";
				} else {
					filesDir = getDownloadRelativePath();
					// Read after getDownloadRelativePath, which clears it for a disk location path.
					dirName = DOWNLOAD_DIR_NAME;
				}
				// isCanAccommodate passes any filesize of 0 or less, so a download with no
				// recorded size fails here only when no directory was found.
				if (StringUtils.isBlank(filesDir)
						|| !isCanAccommodate(filesDir, downloadLog.filesize)) {
					listener.onFail(DownloadEntity.EC_DISK_SPACE_OUT, new Exception("磁盘空间不足!["
							+ filesDir + ",filesize:" + downloadLog.filesize + "]"));
					return;
				}

				// For example /mnt/sdcard plus /_skydownload; a custom location is used without a
				// subdirectory.
				File downloadDir = new File(filesDir + dirName);

				if (!downloadDir.exists()) {
					if (!downloadDir.mkdirs()) {
						listener.onFail(DownloadEntity.EC_MK_DIR_FAIL,
								new Exception("创建下载目录失败["
										+ downloadDir.getAbsolutePath() + "]!"));
						return;
					}
				} else {
					// The server is asked for the size only when the directory already existed. A
					// newly created directory skips that request and the existing-file check, and
					// goes on with the given size.
					if (size <= 0) {
						int serverFileSize = getFileSize(url, downloadLog, context);
						// When the entity's size and the server's size disagree, the mismatch is
						// recorded through DownloadUtils.saveDownloadLog and the entity's size
						// wins.
						if (context.entity.protolFileSize > 0
								&& serverFileSize > 0
								&& context.entity.protolFileSize != serverFileSize) {
							DownloadUtils
									.saveDownloadLog(context.entity,
											downloadLog,
											serverFileSize,
											true,
											4);
							serverFileSize = context.entity.protolFileSize;
						}
						size = serverFileSize;
						if (size > 0) {
							// Looks for a finished file under the final name (customName, or the
							// formatted URL plus ext) with a matching length, so a file left
							// without a log entry is reused.
							File file = new File(downloadDir,
									(isCustom(context) && StringUtils
											.isNotBlank(context.entity.customName)) ? context.entity.customName
											: DownloadUtils.formatUrl(url)
													+ ext);
							if (file.exists() && file.length() == size) {
								Log.d(TAG,
										"虽然无下载历史日志,但在特定目录下直接找到了已下载的文件,不需要重新下载!" + url); //$NON-NLS-1$
								downloadLog.location = file.getAbsolutePath();
								downloadLog.filesize = size;
								downloadLog.downloaded = size;
								DownloadUtils
										.saveDownloadLog(
												context.entity,
												downloadLog,
												downloadLog.filesize,
												false,
												3);
								listener.onSuccess(downloadLog.filesize,
										downloadLog.location);
								return;
							}
						} else {
							listener.onFail(DownloadEntity.EC_UNKNOWN_FILESIZE, new Exception("未知的文件大小!"));
							return;
						}
					}
				}
				// The temporary name drops the custom name's last extension: customName app.apk
				// gives app.tmp in downloadDir.
				if (isCustom(context)
						&& StringUtils.isNotBlank(context.entity.customName)) {
					String name = StringUtils.substringBeforeLast(
							context.entity.customName, ".");
					downloadLog.location = downloadDir.getAbsolutePath()
							+ File.separator
							+ name
							+ AbsDownload.DEFAULT_TEMP_DOWNLOAD;
				} else {
					downloadLog.location = downloadDir.getAbsolutePath()
							+ File.separator + DownloadUtils.formatUrl(url)
							+ AbsDownload.DEFAULT_TEMP_DOWNLOAD;
				}

			}
			Log.d(TAG, "开始下载[downloaded:" + downloadLog.downloaded + "],临时文件:" //$NON-NLS-1$ //$NON-NLS-2$
					+ downloadLog.location + ",url:" + url); //$NON-NLS-1$
			// A size of 0 or less is passed as 0.
			down(url, downloadLog, size > 0 ? size : 0, listener, ext, context);
		}
	}

	/**
	 * Null context or entity is tolerated and gives false.
	 */
	private boolean isCustom(DownloadContext context) {
		return context != null
				&& context.entity != null
				&& (StringUtils.isNotBlank(context.entity.customLocation) || StringUtils
						.isNotBlank(context.entity.customName));
	}

	/**
	 * 下载文件到磁盘上
	 * 
	 * @param url
	 *            远程文件的url
	 * @param size
	 *            预下载文件大小
	 * @param listener
	 *            下载状态监听事件
	 * @param ext
	 *            文件扩展名
	 */
	@Override
	public void download(String url, int size, IDownloadListener listener,
			String ext) {
		// Wraps the arguments in a fresh context and turns an IOException from the main download
		// into an EC_NETWORK failure.
		DownloadContext<Object> context = new DownloadContext<Object>();
		context.entity = new DownloadEntity<Object>(url, size, ext);
		try {
			download(url, size, listener, ext, context);
		} catch (IOException e) {
			listener.onFail(DownloadEntity.EC_NETWORK, e);
		}
	}

	boolean isValidStatusCode(int code) {
		Log.d(TAG, "下载返回码:" + code); //$NON-NLS-1$
		// Accepts 200, 206 and the 301 and 302 redirects; every other code, including 304, is
		// rejected.
		switch (code) {
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_PARTIAL:
		case HttpURLConnection.HTTP_MOVED_PERM:
		case HttpURLConnection.HTTP_MOVED_TEMP:
			return true;
		default:
			return false;
		}
	}

	/**
	 * 重置文件下载日志
	 */
	LogEntity resetDownloadLog(LogEntity downloadLog) {
		Log.w(TAG, "重置下载日志!");
		downloadLog.reset();
		// A failed write is ignored, so the record in memory is reset even if the stored one is
		// not.
		try {
			idownloadLog.write(downloadLog);
		} catch (Exception e) {
		}
		return downloadLog;
	}

	/**
	 * 统一调用保存下载记录
	 * 
	 * @param downloadLog
	 */
	synchronized void saveDownloadLog(LogEntity downloadLog) {
		try {
			// For a record with at most one part, part 0 is set to the downloaded count before
			// writing; failures are only printed.
			if (downloadLog.getParts().size() <= 1) {
				downloadLog.getParts().put(0, downloadLog.downloaded);
			}
			Log.w(TAG, "保存下载[" + downloadLog.url + "]日志:" + downloadLog.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			idownloadLog.write(downloadLog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件是否存在
	 * 
	 * @param path
	 * @return
	 */
	static boolean isExists(String path) {
		// Blank paths count as missing, so callers can pass a location that was never set.
		if (StringUtils.isBlank(path))
			return false;
		return new File(path).exists();
	}

	/**
	 * 关闭流
	 * 
	 * @param accessFile
	 */
	void closeRandomAccessFile(RandomAccessFile accessFile) {
		try {
			if (accessFile != null) {
				accessFile.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 下载方法
	 * 
	 * @param url
	 * @param downloadLog
	 * @param size
	 * @param listener
	 */
	abstract void down(String url, LogEntity downloadLog, int size,
			IDownloadListener listener, String ext, DownloadContext entity)
			throws IOException;

	/**
	 * 设置下载文件的存储位置
	 */
	public void setDiskLocation(String path) {
		// Only non-blank values are accepted; anything longer than one character is later used as
		// a directory.
		if (StringUtils.isBlank(path)) {
			throw new RuntimeException("参数不能为空!");
		}
		diskLocation = path;
	}

	/**
	 * 返回磁盘位置, 根据不同的情况返回:sdcard所在路径或data目录所在路径
	 * 
	 * @return
	 */
	String getDownloadRelativePath() {
		String dirPath = null;
		// The directory is created if missing. Clearing DOWNLOAD_DIR_NAME affects every instance,
		// so files go straight into this directory.
		if (diskLocation != null && diskLocation.length() > 1) {
			File directory = new File(diskLocation);
			if (!directory.exists()) {
				if (!directory.mkdirs()) {
					throw new RuntimeException("无效的路径[" + diskLocation
							+ "]!");
				}
			}
			DOWNLOAD_DIR_NAME = "";
			dirPath = directory.getAbsolutePath();
		} else {
			// Returns early when external storage is mounted and leaves diskLocation unchanged;
			// otherwise falls back to internal storage and records "0".
			if ("1".equals(diskLocation) || "2".equals(diskLocation)) {
				dirPath = getSDPath();
				if (!StringUtils.isBlank(dirPath)) {
					return dirPath;// 取到sd卡路径
				}
			}
			diskLocation = "0";
			dirPath = context.getFilesDir().getAbsolutePath();
		}
		return dirPath;
	}

	/**
	 * 检测磁盘空间是否够用
	 */
	private synchronized static boolean isCanAccommodate(String dirPath,
			long fileSize) {
		boolean canAccommodate = true;
		if (fileSize > 0) {
			StatFs fs = new StatFs(dirPath);
			long blockSize = fs.getBlockSize();
			long blocks = fs.getAvailableBlocks();
			// Requires the file size plus a 10 MiB margin. For a 5 MiB file, 15728640 bytes must
			// be free, counted as block size times available blocks.
			if ((10 * 1024 * 1024 + fileSize) > blockSize * blocks) {
				canAccommodate = false;
			}
		}
		return canAccommodate;
	}

	/**
	 * 设置下载目录名
	 * 
	 * @param relativePath
	 */
	public AbsDownload setDownloadRelativelyPath(String relativePath) {
		// Blank becomes a lone separator, so "" gives "/" and "apps" gives "/apps"; a value with a
		// leading slash is kept as given.
		if (StringUtils.isBlank(relativePath)) {
			relativePath = "";
		}
		if (StringUtils.startsWithIgnoreCase(relativePath, "/")) {
			// 以/开头时直接使用
			DOWNLOAD_DIR_NAME = relativePath;
		} else {
			DOWNLOAD_DIR_NAME = File.separator + relativePath;
		}
		return this;
	}

	/**
	 * 取得SD卡的绝对路径
	 * 
	 * @return
	 */
	String getSDPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return null;
		}
	}

	String downloadCompletedHandler(DownloadContext entity, LogEntity log,
			String extension) {
		Log.d(TAG, "下载完成,下载的扩展名为:" + extension + ". downloadlog =" + log);
		File file = null;
		boolean flag = false;
		// When the location already ends with the target extension, nothing is renamed. Otherwise
		// the text before the last .tmp gets the extension, so /sd/_skydownload/x.tmp with .apk
		// becomes /sd/_skydownload/x.apk.
		if (log.location.endsWith(extension)) {
			Log.d(TAG, "扩展名相同，不修改");
			flag = true;
			file = new File(log.location);
		} else {
			Log.d(TAG, "扩展名不一致,正在修改文件扩展名..");
			// 去掉临时扩展名后换成目标扩展名
			String fileName = StringUtils.substringBeforeLast(log.location,
					DEFAULT_TEMP_DOWNLOAD);
			file = new File(fileName + extension);
			flag = renameFile(log.location, file);
		}
		if (flag) {
			log.location = file.getAbsolutePath();
			Log.d(TAG, "重命名成功：downloadLog.location = " + log.location);
		} else {
			Log.d(TAG, "重命名失败：downloadLog.location = " + log.location);
		}
		// Marked complete and saved even when the rename failed, in which case location still
		// names the old file.
		log.downloaded = log.filesize;
		saveDownloadLog(log);
		return log.location;
	}

	/**
	 * 重命名
	 */
	private synchronized boolean renameFile(String location, File file) {
		boolean flag;
		// An existing target is deleted first, since File.renameTo can fail onto an existing file;
		// a blank source or null target returns false.
		if (file != null && file.exists()) {
			Log.d(TAG, "目标文件存在:" + file.getAbsolutePath());
			file.delete();
		}
		flag = StringUtils.isBlank(location) || file == null ? false
				: new File(location).renameTo(file);
		return flag;
	}

	/**
	 * 确保文件大小
	 * 
	 * @return
	 */
	protected int getFileSize(String url, LogEntity downloadLog,
			DownloadContext context) {
		int result = 0;
		DownloadEntity entity = context.entity;
		// With a master entity and no recorded size, the master's size is used with no network
		// call; otherwise the response headers are fetched.
		if (entity != null && entity.master != null
				&& downloadLog.filesize <= 0) {
			result = entity.master.getFilesize();
		} else {
			HttpURLConnection conn = null;
			try {
				URL httpUrl = new URL(url);
				conn = (HttpURLConnection) httpUrl.openConnection();
				addRequestProperty(conn);
				// getHeaderFields sends the GET, so network errors surface here; they are printed
				// and leave the result at 0.
				Map<String, List<String>> headers = conn.getHeaderFields();
				if (headers != null) {
					String contentType = conn.getContentType();
					// Content-Length is read only for an empty, octet-stream or APK content type.
					// Any other type is recorded as a bad header and yields 0, which the
					// five-argument download treats as an unknown size.
					if (contentType == null || contentType.equals("")//$NON-NLS-1$
							|| contentType
									.equals(AbsDownload.PARAMS_CONTENT_TYPE2)
							|| contentType
									.equals("application/vnd.android.package-archive")) {
						for (Map.Entry<String, List<String>> entry : headers
								.entrySet()) {
							String key = entry.getKey();
							if (key != null
									&& "Content-Length".equalsIgnoreCase(key)) {//$NON-NLS-1$
								List<String> value = entry.getValue();
								if (value != null && value.size() > 0) {
									try {
										// A length that is not a number or exceeds int range is
										// printed and leaves 0.
										result = Integer.parseInt(value.get(0));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					} else {
						// 判断content_type
						DownloadUtils
								.saveDownloadLog(
										url,
										0,
										null,
										0,
										true,
										4);
						Log.w(TAG, "文件头格式不符" + conn.getContentType());
					}
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.w(TAG, "预下载文件的大小:" + result + ",url:" + url);
		return result;
	}

	protected void addRequestProperty(HttpURLConnection conn)
			throws ProtocolException {
		conn.setUseCaches(false);
		// 15 second limits for connecting and for each read.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoInput(true);
		conn.setDoOutput(false);
		conn.setRequestMethod("GET");
		conn.setInstanceFollowRedirects(true);
		// 传输参数
		conn.setRequestProperty("Content-Type", PARAMS_CONTENT_TYPE);
		conn.setRequestProperty("User-Agent", PARAMS_USER_AGENT);
		conn.setRequestProperty("Pragma", PARAMS_PRAGMA);
		conn.setRequestProperty("Accept-Language", PARAMS_ACCEPT_LANGUAGE);
		conn.setRequestProperty("Accept", PARAMS_ACCEPT);
		conn.setRequestProperty("Connection", PARAMS_CONNECTION);
		conn.setRequestProperty("Sky-Content-Version",
				PARAMS_SKY_CONTENT_VERSION);
		// Replaces the Content-Type set above, so the server sees application/octet-stream.
		conn.setRequestProperty("Content-Type", PARAMS_CONTENT_TYPE2);
		// Asks for an uncompressed body, so Content-Length matches the bytes that will be written.
		conn.setRequestProperty("Accept-Encoding", "identity");
	}

}
