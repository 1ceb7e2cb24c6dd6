/*
 * Stores a LogEntity as UTF-8 key=value lines and parses it back, so a resumed download can
 * rebuild its per-part offsets. save overwrites the whole file; read fills a new LogEntity and
 * skips lines without '='.
 */
package com.mellario.android.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载日志的文本读写: 每行一个"键=值", parts为"序号:已下载字节"以逗号分隔
 */
final class TxtHelper {

	private static final String CHARSET = "UTF-8";

	private TxtHelper() {
	}

	static void save(File file, LogEntity log) throws IOException {
		StringBuilder parts = new StringBuilder();
		// Example: parts {0:300, 1:120} are written as parts=0:300,1:120.
		for (Map.Entry<Integer, Integer> part : log.getParts().entrySet()) {
			if (parts.length() > 0) {
				parts.append(',');
			}
			parts.append(part.getKey()).append(':').append(part.getValue());
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), CHARSET);
		try {
			// A null url or location is written as the text null; read turns only location back
			// into null.
			writer.write("url=" + log.url + "\nlocation=" + log.location
					+ "\ndownloaded=" + log.downloaded + "\nfilesize="
					+ log.filesize + "\nparts=" + parts + "\n");
		} finally {
			writer.close();
		}
	}

	static LogEntity read(File file) throws IOException {
		LogEntity log = new LogEntity();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), CHARSET));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Splitting at the first '=' keeps values that contain '=', such as URLs with
				// queries, whole.
				int i = line.indexOf('=');
				if (i < 0) {
					continue;
				}
				String key = line.substring(0, i);
				String value = line.substring(i + 1);
				if ("url".equals(key)) {
					log.url = value;
				} else if ("location".equals(key)) {
					log.location = "null".equals(value) ? null : value;
				} else if ("downloaded".equals(key)) {
					log.downloaded = Integer.parseInt(value);
				} else if ("filesize".equals(key)) {
					log.filesize = Integer.parseInt(value);
				} else if ("parts".equals(key) && value.length() > 0) {
					Map<Integer, Integer> parts = new HashMap<Integer, Integer>();
					for (String part : value.split(",")) {
						String[] kv = part.split(":");
						parts.put(Integer.valueOf(kv[0]), Integer.valueOf(kv[1]));
					}
					log.addParts(parts);
				}
			}
		} finally {
			reader.close();
		}
		return log;
	}
}
