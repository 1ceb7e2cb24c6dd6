/*
 * Mutable payload of public fields describing a shortcut to create: name, icon bitmap, style,
 * target fragment, list id, position, tab flag and spare reserve slots.
 */
package com.mellario.appstore.baseapi.event;

import android.graphics.Bitmap;

public class CreateShortCutEvent {
	public String shortCutName;
	public Bitmap bitmap;
	public int style;
	public String fragment;
	public int listid;
	public int position;
	public int istab;
	public String sReserve1;
	public String sRserve2;
	public int iReserve1;
	public int iReserve2;
	private Object userObject;

}
