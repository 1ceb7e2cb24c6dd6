/*
 * Wraps an integer status code, and only the value 1 counts as success.
 */
package com.mellario.pandora.event;

public class ShortCutStatus {
	private int status = -1;
	public ShortCutStatus(int status) {
		this.status = status;
	}
	public boolean isSuccess() {
		return 1 == status;
	}
}
