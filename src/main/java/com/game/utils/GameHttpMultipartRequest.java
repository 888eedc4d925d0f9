/*
 * Uploads text fields and an optional file as multipart/form-data on a new thread, then sends the
 * outcome to the caller's Handler, so the result arrives on whichever thread owns that Handler.
 * Every part starts with the fixed BOUNDARY, and the body ends with the boundary followed by two
 * dashes.
 */
package com.game.utils;

import android.os.Handler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * multipart上传：成功发送UPLOAD_DONE(回复文本)，失败发送UPLOAD_FAILED
 */
public class GameHttpMultipartRequest {
	private static final String BOUNDARY = "----GameSdkBoundary7d4a6d158c9";

	public static void upload(final String url, final List<String[]> params, final String filePath,
			final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					for (String[] param : params) {
						// Each parameter becomes one part: the boundary line, a
						// Content-Disposition naming param[0], a blank line, then param[1] and
						// CRLF.
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param[0]
								+ "\"\r\n\r\n" + param[1] + "\r\n").getBytes("UTF-8"));
					}
					// 没有图片时只发送文本参数
					if (filePath != null) {
						File file = new File(filePath);
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"i\"; filename=\""
								+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
								.getBytes("UTF-8"));
						// The whole file is read into memory before it is written, so its size is
						// limited by the heap.
						InputStream in = new FileInputStream(file);
						out.write(GameAuxiliaryUtils.readStreamBytes(in));
						in.close();
						out.write("\r\n".getBytes("UTF-8"));
					}
					out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
					out.close();
					// Only 200 counts as success; the reply is decoded as UTF-8 and passed as
					// msg.obj.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						String reply = new String(GameAuxiliaryUtils.readStreamBytes(in), "UTF-8");
						in.close();
						handler.obtainMessage(GameConfigs.UPLOAD_DONE, reply).sendToTarget();
					} else {
						handler.sendEmptyMessage(GameConfigs.UPLOAD_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a missing file, ends in UPLOAD_FAILED.
					handler.sendEmptyMessage(GameConfigs.UPLOAD_FAILED);
				}
			}
		}).start();
	}
}
