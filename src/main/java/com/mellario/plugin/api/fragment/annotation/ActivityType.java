/*
 * Kinds of Activity that can host a fragment, chosen through AssociatedActivity.
 */
package com.mellario.plugin.api.fragment.annotation;

/**
 * 承载Fragment的Activity类型
 */
public enum ActivityType {
	SINGLETON, TRANSPARENT, SINGLETOP, SINGLETASK, ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE, ORIENTATION_UNDEFINED
}
