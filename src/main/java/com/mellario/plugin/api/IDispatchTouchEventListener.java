/*
 * Touch-dispatch hook taking a MotionEvent and returning a boolean.
 */
package com.mellario.plugin.api;

import android.view.MotionEvent;

public interface IDispatchTouchEventListener {

	boolean dispatchTouchEvent(MotionEvent ev);
}
