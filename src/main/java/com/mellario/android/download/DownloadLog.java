/*
 * Keeps one log file per URL in the app's files directory, named from the URL with the characters
 * .:/,%?&= space and + removed, plus .d. Reads, writes and deletes happen under the instance lock.
 * Construction deletes .d files not modified within seven days.
 */
package com.mellario.android.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * 下载日志的读写<br/>
 *
 */
class DownloadLog implements IDownloadLog {

    private static final String TAG = "DownloadLog";

    private static final String LOG_FILE_EXTNAME = ".d";

    private final File root;
    private Context context = null;

    public DownloadLog(Context context) {
	this.context = context;
	this.root = this.context.getFilesDir();

	/** Clear Relative Data */
	this.clearHistoryLog();
    }

    /**
     * 清除过期的下载日志<br/>
     */
    private void clearHistoryLog() {
	File[] files = null;
	try {
	    files = this.root.listFiles();

	    if(files == null || files.length <= 0) {
		return;
	    }

	    for(File file : files) {
		// Only .d files are touched; other files in the directory are left alone.
		if(file != null && file.exists() && file.isFile() && StringUtils.endsWithIgnoreCase(file.getName(), LOG_FILE_EXTNAME) && !this.isCacheEffective(file)) {
		    try {
			file.delete();
		    } catch (Exception e) {
			// ignore
		    }
		}
	    }
	} catch (Exception e) {
	    // ignore
	}
    }

    /**
     * 日志是不是有效期<br/>
     *
     * @param file
     *            File
     * @return boolean
     */
    private boolean isCacheEffective(File file) {
	// Seven days is 604800000 ms; a file dated up to that far in the future is also kept.
	return file != null && file.exists() && Math.abs(
		System.currentTimeMillis() - file.lastModified()) < (7 * 24 * 60 * 60 * 1000L);
    }

    /**
     * 尝试着创建文件<br/>
     *
     * @param file
     *            File
     */
    private void attemptCreateFile(File file) {
	if (!file.exists()) {
	    try {
		file.createNewFile();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * 获取URL对应的日志文件<br/>
     *
     * @param url
     * @return File
     */
    private File getLogFile(String url) {
    	return StringUtils.isBlank(url) ? null : new File(this.root, DownloadUtils.formatUrl(url) + LOG_FILE_EXTNAME);
    }

    /**
     * 写入下载日志<br/>
     *
     * @param log
     *            LogEntity
     * @throws IOException
     */
    @Override
    public synchronized void write(LogEntity log) throws IOException {
	if (!log.isValid()) {
	    return;// 当前下载记录不是有效的
	}

	File file = this.getLogFile(log.url);
	this.attemptCreateFile(file);
	TxtHelper.save(file, log);
    }

    /**
     * 读取下载日志信息<br/>
     *
     * @param fileUrl String
     * @return LogEntity
     */
    @Override
    public synchronized LogEntity read(String fileUrl) {
	// Formatted again inside getLogFile, which changes nothing since no such characters remain.
	String url = DownloadUtils.formatUrl(fileUrl);
	File file = this.getLogFile(url);

	if (!file.exists()) {
	    // A missing or unreadable file yields a new LogEntity for the formatted URL.
	    return new LogEntity(url);
	}

	try {
	    return TxtHelper.read(file);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return new LogEntity(url);
    }

    /**
     * 删除下载日志<br/>
     * @param url String
     */
    @Override
    public synchronized void delete(String url) {
	File file = this.getLogFile(url);

	if (file == null) {
		return;
	}

	try {
	    if (file.exists()) {
		file.delete();
		Log.w(TAG, "已删除下载日志!" + url);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
