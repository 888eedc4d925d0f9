/*
 * Sends a URL-encoded form POST on a new thread and reports the status, message and body to a
 * listener on that same thread. Callers add params, set a listener and a URL, then call execute or
 * executeUrl. The form is built from the shared params list only when post runs.
 */
package com.game.net;

import android.content.Context;

import com.game.utils.GameAuxiliaryUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台线程发送表单POST请求
 */
public class NetHttpHandler extends HttpHandler {
	/**
	 * Kept in insertion order, each entry a name and value pair.
	 */
	private List<String[]> params = new ArrayList<String[]>();
	private CacheType cacheType = CacheType.NOCACHE;
	private HttpHandlerListener listener;
	private String requestUrl;

	public NetHttpHandler(Context context) {
	}

	public void addParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public void setCacheType(CacheType cacheType) {
		this.cacheType = cacheType;
	}

	public void setHttpHandlerListener(HttpHandlerListener listener) {
		this.listener = listener;
	}

	public void setRequest(String url, HttpRequestType type) {
		this.requestUrl = url;
	}

	public void execute() {
		executeUrl(requestUrl);
	}

	/**
	 * 用给定的url代替setRequest的url发送
	 */
	public void executeUrl(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(url);
			}
		}).start();
	}

	private void post(String url) {
		int code;
		String message;
		byte[] body = null;
		try {
			StringBuilder form = new StringBuilder();
			for (String[] param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Example: ("sid","a b") then ("n",null) give "sid=a+b&n=", because null becomes
				// empty and URLEncoder turns a space into a plus.
				form.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setUseCaches(cacheType != CacheType.NOCACHE);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			code = conn.getResponseCode();
			message = conn.getResponseMessage();
			// Status 400 and above is read from the error stream, which can be null, leaving body
			// null.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				body = GameAuxiliaryUtils.readStreamBytes(in);
				in.close();
			}
		} catch (Exception e) {
			// Any failure, including a 10 second connect or read timeout, reports -1 with the
			// exception text and a null body.
			code = -1;
			message = e.toString();
		}
		// Runs on the worker thread, so the listener must post any UI changes to the main thread.
		if (listener != null) {
			listener.onResponse(code, message, body);
		}
	}
}
