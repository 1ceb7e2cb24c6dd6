/*
 * Reads, writes and deletes resume records keyed by URL.
 */
package com.mellario.android.download;

import java.io.IOException;

interface IDownloadLog {

	LogEntity read(String url);

	void write(LogEntity log) throws IOException;

	void delete(String url);
}
