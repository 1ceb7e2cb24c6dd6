/*
 * Shared string constants used as keys across the app; prePath is not final, so any code can
 * reassign it at runtime.
 */
package com.mellario.gamecenter.baseapi.application;

public class BaseConstants {
	/**
	 * 框架入口
	 */
	public final static String STR_APP_ENTRY = "Entry";
	public final static String STR_APP_ENTRY_DATA = "Entry_Data";
	
	public static String prePath="/doudou/";
	final static public String MYGAME_goto = "goto_MyGames";
}
