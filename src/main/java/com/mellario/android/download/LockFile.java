/*
 * Marks a file id as locked by creating an empty file named after the id plus ".lock" in the app's
 * private files directory. lock, release and isExist are synchronized on the instance; clear is
 * not synchronized.
 */
package com.mellario.android.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

class LockFile implements ILockFile {
	private static final String LOCK_FLAG = ".lock";

	private File lockFileDir = null;

	public LockFile(Context context) {
		lockFileDir = context.getFilesDir();
	}

	private String getLockFileName(String fileId) {
		return new StringBuilder().append(fileId).append(LOCK_FLAG).toString();
	}

	@Override
	public synchronized void lock(String fileId) {
		// isExist returns false for a blank or null id, so that case still reaches creation with
		// the id appended as text.
		if (!isExist(fileId)) {
			File lockFile = new File(lockFileDir, getLockFileName(fileId));
			try {
				// IOException is only printed, so the caller cannot tell that locking failed.
				lockFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void release(String fileId) {
		if (isExist(fileId)) {
			File lockFile = new File(lockFileDir, getLockFileName(fileId));
			lockFile.delete();
		}
	}

	@Override
	public synchronized boolean isExist(String fileId) {
		boolean result = false;
		if (!StringUtils.isBlank(fileId)) {
			File lockFile = new File(lockFileDir, getLockFileName(fileId));
			if (lockFile != null && lockFile.exists()) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void clear() {
		File[] files = lockFileDir.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file != null) {
					// Any file in that directory whose path ends in ".lock" is removed, and
					// deletion failures are ignored.
					if (file.getAbsolutePath().endsWith(LOCK_FLAG)) {
						try {
							file.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
}
