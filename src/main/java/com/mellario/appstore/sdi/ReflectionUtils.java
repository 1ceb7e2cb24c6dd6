/*
 * Cannot be instantiated from outside, since its only constructor is private.
 */
package com.mellario.appstore.sdi;

final class ReflectionUtils {

	private ReflectionUtils(){
	}
}
