/*
 * Maps a request path to the full URL that ProtocolStackImpl posts to.
 */
package com.mellario.android.httpclient.ext;

/**
 * 把请求路径变为完整的URL
 */
public interface IUrlGenerator {

	String toUrl(String url);
}
