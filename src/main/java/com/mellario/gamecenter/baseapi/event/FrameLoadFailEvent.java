/*
 * Event holding an Intent; the no-argument constructor leaves intent null, so readers must allow
 * for null.
 */
package com.mellario.gamecenter.baseapi.event;

import android.content.Intent;

public class FrameLoadFailEvent {
	public Intent intent;
	public FrameLoadFailEvent() {
	}
	public FrameLoadFailEvent(Intent intent) {
		super();
		this.intent = intent;
	}
}
