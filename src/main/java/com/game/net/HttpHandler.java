/*
 * Declares request option enums, each with a single constant, and the callback interface that
 * NetHttpHandler calls when a request ends.
 */
package com.game.net;

/**
 * 网络请求的类型与回调
 */
public abstract class HttpHandler {

	public enum CacheType {
		NOCACHE
	}

	public enum HttpRequestType {
		POST
	}

	/**
	 * 在请求线程回调；连接失败时statusCode不为200
	 */
	public interface HttpHandlerListener {
		void onResponse(int statusCode, String message, byte[] body);
	}
}
