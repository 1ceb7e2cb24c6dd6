/*
 * Runtime-retained annotation on a request class naming the class its response decodes into.
 */
package com.mellario.android.httpclient.ext;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求对应的响应类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResponseType {

	Class<?> clazz();
}
