/*
 * Holds one download's record: source url, local location, total and downloaded sizes, and a
 * thread-safe integer-to-integer parts map.
 */
package com.mellario.android.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class LogEntity {
	String url = null;
	String location = null;
	int downloaded = 0;
	int filesize = 0;

	private ConcurrentMap<Integer, Integer> parts = new ConcurrentHashMap<Integer, Integer>();

	public LogEntity() {
	}

	public LogEntity(String url) {
		this.url = url;
	}

	/**
	 * Keeps url but swaps in a new parts map, so a map obtained earlier from getParts no longer
	 * reflects this entity.
	 */
	public void reset() {
		location = null;
		downloaded = 0;
		filesize = 0;
		parts = new ConcurrentHashMap<Integer, Integer>();
	}

	boolean isValid() {
		return url != null && location != null;
	}

	Map<Integer, Integer> getParts() {
		if (parts == null) {
			parts = new ConcurrentHashMap<Integer, Integer>();
		}
		return parts;
	}

	void addParts(Map<Integer, Integer> otherParts) {
		if (parts == null) {
			parts = new ConcurrentHashMap<Integer, Integer>();
		}
		// Replaces rather than merges: parts {0=5} after addParts({1=3}) becomes {1=3}.
		// ConcurrentHashMap rejects null keys or values.
		parts.clear();
		parts.putAll(otherParts);
	}

	@Override
	public String toString() {
		return "url=" + url + ",location=" + location + ",filesize="
				+ filesize + ",downloaded=" + downloaded + ",parts=" + parts;
	}
}
