/*
 * Marks file ids as locked or released, and checks or clears those marks.
 */
package com.mellario.android.download;

interface ILockFile {

	void lock(String fileId);

	void release(String fileId);

	boolean isExist(String fileId);

	void clear();
}
