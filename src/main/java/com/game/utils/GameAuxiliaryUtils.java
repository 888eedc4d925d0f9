/*
 * Static helpers for the game SDK cover device and manifest lookups, network checks, MD5 hashing,
 * dp conversion, local image caching and the account login request. login calls initDeviceInfo
 * lazily, which uses getImei, getMacAddress, getGameId and getGameChannelId to fill the shared
 * GameConfigs fields, then posts them through NetHttpHandler and reports the outcome to a Handler
 * as GameConfigs LOGIN_* codes. The save methods name files by hashing the URL's file name with
 * md5, which uses bytesToHex. They buffer content through readStreamBytes or bitmapToPngBytes
 * before opening the output file, and close the caller's input stream in finally. The only state
 * they share is the static fields of GameConfigs.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.view.onRefreshViewListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GameAuxiliaryUtils {
	
	// 打开浏览器
	public static void openBrowser(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an Application context,
		// start the browser; without it startActivity throws. If no app handles the Uri,
		// startActivity throws ActivityNotFoundException to the caller.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static String toHttpUrl(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = GameConfigs.BASE_URL + url;
		}
		return url;
	}
	
	public static String getImei(TelephonyManager telephonyManager) {
		String imei = "";
		// getDeviceId can throw, for example a SecurityException without the phone-state
		// permission. Any exception and a null id both yield "", so callers never receive null.
		try {
			imei = telephonyManager.getDeviceId();
			if (imei == null) {
				imei = "";
			}
		} catch (Exception e) {}
		return imei;
	}
	
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	// MD5摘要(十六进制字符串)
	public static String md5(String password) {
		String result = null;
		try {
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding. The result is null only when MD5 is unavailable; a null password throws
			// NullPointerException.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(password.getBytes());
			result = bytesToHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static String bytesToHex(byte[] src) {
		StringBuilder s = new StringBuilder();
		for (byte b : src) {
			// Masking with 0xFF turns the signed byte into 0..255; byte -1 becomes 255 and prints
			// as "ff" rather than "ffffffff".
			int n = b & 0xFF;
			// toHexString drops leading zeros, so values below 16 get a '0' pad: byte 10 becomes
			// "0a". Every byte yields two characters, which gives 32 for an MD5 digest.
			if (n < 16) {
				s.append('0');
			}
			s.append(Integer.toHexString(n));
		}
		return s.toString();
	}
	
	public static String getMacAddress(WifiManager wifiManager) {
		return wifiManager.getConnectionInfo().getMacAddress();
	}
	
	public static String getGameId(Context context) {
		String gameId = null;
		try {
			// Reads GAME_ID from the application's manifest meta-data. An empty or absent value
			// and a failed package lookup all return "" rather than null; getGameChannelId repeats
			// this for GAME_CHANNEL_ID.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			gameId = appInfo.metaData.getString("GAME_ID");
			if (!TextUtils.isEmpty(gameId)) {
				return gameId;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getGameChannelId(Context context) {
		String channelId = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channelId = appInfo.metaData.getString("GAME_CHANNEL_ID");
			if (!TextUtils.isEmpty(channelId)) {
				return channelId;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 在UI线程显示Toast */
	public static void showToast(final Activity activity, final String msg) {
		// Posting through runOnUiThread lets HTTP callbacks and other background threads call
		// this, since the Toast is then shown on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 判断当前网络状态 */
	public static final boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int wifiState = wifiManager.getWifiState();
		// Wi-Fi counts as available when it is switched on and associated (networkId is not -1),
		// without asking ConnectivityManager; otherwise the active network decides. For example,
		// Wi-Fi that is on but not joined to a network gives -1, so the active network is checked,
		// and a null active network yields false.
		if (wifiState == WifiManager.WIFI_STATE_ENABLED && wifiManager.getConnectionInfo().getNetworkId() != -1) {
			isAvailable = true;
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = connectivityManager.getActiveNetworkInfo();
			isAvailable = net != null && net.isAvailable();
		}
		return isAvailable;
	}
	
	/** 无网络连接的时候弹出设置窗口 */
	public static void showNoNetworkDialog(final Context context) {
		GameDialogUtil.showMessageDialog(context, "没有可用的网络", "请开启GPRS或WIFI网络连接", "设置", null, "取消", new GameDialogUtil.DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int which, int button) {
				// which and button are not inspected, so any click that GameDialogUtil reports
				// opens settings. Above API 13 (HONEYCOMB_MR2) the general settings screen opens;
				// otherwise the wireless settings screen opens.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					context.startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
	}
	
	/** 初始化设备信息 */
	private static void initDeviceInfo(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Writes the shared GameConfigs device fields that login sends. getImei returns "" when no
		// id is readable, and login re-runs this method whenever imei or macAddress is empty,
		// which also refreshes gameId and gameChannelId.
		GameConfigs.imei = GameAuxiliaryUtils.getImei(telephonyManager);
		GameConfigs.deviceModel = android.os.Build.MODEL;
		GameConfigs.systemVersion = android.os.Build.VERSION.RELEASE;
		GameConfigs.macAddress = GameAuxiliaryUtils.getMacAddress(wifiManager);
		GameConfigs.gameId = GameAuxiliaryUtils.getGameId(context);
		GameConfigs.gameChannelId = GameAuxiliaryUtils.getGameChannelId(context);
	}
	
	// 登录账号
	public static void login(final Context context, final Handler handler, String nickname, String pwd, final int loginWay, final onRefreshViewListener onRefreshListener) {
		if (TextUtils.isEmpty(GameConfigs.imei) || TextUtils.isEmpty(GameConfigs.macAddress)) {
			initDeviceInfo(context);
		}
		NetHttpHandler netHttpHandler = new NetHttpHandler(context);
		netHttpHandler.addParam("imei", GameConfigs.imei);
		netHttpHandler.addParam("mac", GameConfigs.macAddress);
		netHttpHandler.addParam("gid", GameConfigs.gameId);
		netHttpHandler.addParam("channelid", GameConfigs.gameChannelId);
		// Visitor logins send only device and game identifiers. Other ways add the credentials,
		// with is_login "0" for LOGIN_WAY_REGISTER and "1" for anything else, such as
		// LOGIN_WAY_ACCOUNT.
		if (loginWay != GameConfigs.LOGIN_WAY_VISITOR) {
			netHttpHandler.addParam("nickname", nickname);
			netHttpHandler.addParam("pwd", pwd);
			netHttpHandler.addParam("is_login", loginWay == GameConfigs.LOGIN_WAY_REGISTER ? "0" : "1");
		}
		// The password is printed as "***", and the line appears only when GameConfigs.DEBUG is
		// true.
		logDebug("Login info：" + GameConfigs.imei + "-" + GameConfigs.macAddress + "-" + GameConfigs.gameId + "-" + nickname + "-" + "***" + "-" + loginWay);
		netHttpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
		netHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int statusCode, String reason, byte[] body) {
				switch (statusCode) {
				case HttpURLConnection.HTTP_OK:
					// A 200 response with a null or empty body reaches break and sends no message,
					// so the Handler hears nothing in that case.
					if (body != null && body.length != 0) {
						GameUser user = new Gson().fromJson(new String(body),
								GameUser.class);
						Log.e("Goo", "result:" + new String(body));
						// The user is saved and the login flags are set before LOGIN_SUCCESS is
						// sent, so the Handler can read GameUserManager state straight away.
						// Result strings are compared exactly; any value other than the three
						// known ones becomes LOGIN_FAILED.
						if (user.getResult().equals("SUCCESS")) {
							GameUserManager.saveUser(context, user);
							GameUserManager.setFirstLogin(context, false);
							GameUserManager.setHasLogin(context, true);
							GameUserManager.setVisitor(context, loginWay == GameConfigs.LOGIN_WAY_VISITOR);
							if (handler != null) {
								// loginWay travels as the Message obj (a boxed Integer), so the
								// receiver can tell visitor, register and account logins apart.
								// onRefresh runs only when a Handler was given.
								handler.obtainMessage(GameConfigs.LOGIN_SUCCESS, loginWay).sendToTarget();
								if (onRefreshListener != null) {
									onRefreshListener.onRefresh();
								}
							}
						} else if (user.getResult().equals("USER_NAME_ERROR")) {
							if (handler != null) {
								handler.sendEmptyMessage(GameConfigs.LOGIN_USER_NAME_ERROR);
							}
						} else if (user.getResult().equals("PWD_ERROR")) {
							if (handler != null) {
								handler.sendEmptyMessage(GameConfigs.LOGIN_PWD_ERROR);
							}
						} else {
							if (handler != null) {
								handler.sendEmptyMessage(GameConfigs.LOGIN_FAILED);
							}
						}
					}
					break;
				// 503 and every other non-200 status give the same LOGIN_FAILED message as an
				// unrecognised result string.
				case HttpURLConnection.HTTP_UNAVAILABLE:
					if (handler != null) {
						handler.sendEmptyMessage(GameConfigs.LOGIN_FAILED);
					}
					break;
				default:
					if (handler != null) {
						handler.sendEmptyMessage(GameConfigs.LOGIN_FAILED);
					}
					break;
				}
			}
		});
		// The parameters, cache type and listener are all set before execute sends the POST to
		// LOGIN_URL.
		netHttpHandler.setRequest(GameConfigs.LOGIN_URL, HttpHandler.HttpRequestType.POST);
		netHttpHandler.execute();
	}
	
	/** 获取dp转px值 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
		// 1.5 is 4.5, plus 0.5 gives 5 px, where plain truncation would give 4.
		return (int) (dp * density + 0.5f);
	}
	
	/** 保存头像(格式png) */
	public static boolean saveAvatar(InputStream inputStream, String imageUrl) {
		Bitmap bitmap = null;
		// The file name is the MD5 of the URL's file name, with no extension. There is no
		// existence check, so an avatar with the same name is overwritten, unlike in saveImage and
		// saveSmallImage.
		String savePath = GameConfigs.AVATAR_DIR + GameAuxiliaryUtils.md5(GameIOUtil.getFileName(imageUrl));
		File saveFile = new File(savePath);
		File p = saveFile.getParentFile();
		// The result of mkdirs is not checked; a missing directory shows up as an exception when
		// FileOutputStream opens, and the method then returns false.
		if (p != null && !p.exists()) {
			p.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			bitmap = BitmapFactory.decodeStream(inputStream);
			// The decoded image is scaled to 96x96, given 20-pixel rounded corners and encoded as
			// PNG before the output file is opened, so a decoding failure creates no new file.
			Bitmap zoom = GameImageUtil.scaleBitmap(bitmap, 96F, 96F);   // 大小为96x96
			Bitmap roundCorners = GameImageUtil.roundCorners(zoom, 20F); // 圆角值20
			byte[] png = GameAuxiliaryUtils.bitmapToPngBytes(roundCorners);
			fos = new FileOutputStream(saveFile);
			fos.write(png);
			// close is also called inside try so that a close failure returns false; closeQuietly
			// in finally handles the paths where write throws first.
			fos.close();
		} catch (Exception e) {
			return false;
		} catch (OutOfMemoryError e) {
			return false;
		} finally {
			GameIOUtil.closeQuietly(fos);
			// Only the decoded original is recycled here, and inputStream is closed for the caller
			// on every path out of the try block.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	public static boolean copyFile(File sourceFile, String targetPath) {
		// Returns false without copying when the source is missing or the target already exists,
		// so an existing file is never overwritten.
		if (!sourceFile.exists()) {
			return false;
		}
		File targetFile = new File(targetPath);
		if (targetFile.exists()) {
			return false;
		}
		File p = targetFile.getParentFile();
		if (p != null && !p.exists()) {
			p.mkdirs();
		}
		FileOutputStream fos = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(sourceFile);
			// The whole source file is read into memory before the target is created, so running
			// out of memory on a large file returns false and leaves no target file.
			byte[] data = GameAuxiliaryUtils.readStreamBytes(inputStream);
			fos = new FileOutputStream(targetFile);
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			return false;
		} catch (OutOfMemoryError e) {
			return false;
		} finally {
			GameIOUtil.closeQuietly(fos);
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/** 保存图片(格式不定) */
	public static boolean saveImage(InputStream inputStream, String imageUrl) {
		String savePath = GameConfigs.IMAGE_DIR + GameAuxiliaryUtils.md5(GameIOUtil.getFileName(imageUrl));
		File saveFile = new File(savePath);
		// An existing file with the hashed name returns false at once; otherwise the bytes are
		// stored unchanged, whatever their format.
		if (saveFile.exists()) {
			return false;
		}
		File p = saveFile.getParentFile();
		if (p != null && !p.exists()) {
			p.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			// 先读完再建文件,读取失败时不留下空文件
			byte[] data = GameAuxiliaryUtils.readStreamBytes(inputStream);
			fos = new FileOutputStream(saveFile);
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			return false;
		} catch (OutOfMemoryError e) {
			return false;
		} finally {
			GameIOUtil.closeQuietly(fos);
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/** 保存小图片(格式png) */
	public static boolean saveSmallImage(InputStream inputStream, String imageUrl) {
		Bitmap bitmap = null;
		String savePath = GameConfigs.SMALL_IMAGE_DIR + GameAuxiliaryUtils.md5(GameIOUtil.getFileName(imageUrl));
		File saveFile = new File(savePath);
		// Unlike saveAvatar, the image keeps its decoded size and is only re-encoded as PNG, and
		// an existing file is left as it is with false returned.
		if (saveFile.exists()) {
			return false;
		}
		File p = saveFile.getParentFile();
		if (p != null && !p.exists()) {
			p.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			bitmap = BitmapFactory.decodeStream(inputStream);
			// 先编码再建文件,解码失败时不留下空文件
			byte[] png = GameAuxiliaryUtils.bitmapToPngBytes(bitmap);
			fos = new FileOutputStream(saveFile);
			fos.write(png);
			fos.close();
		} catch (Exception e) {
			return false;
		} catch (OutOfMemoryError e) {
			return false;
		} finally {
			GameIOUtil.closeQuietly(fos);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	private static InputStream openUrlStream(String urlString) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		return conn.getInputStream();
	}
	
	// 将Bitmap转成Byte数组
	public static byte[] bitmapToPngBytes(Bitmap bitmap) {
		// 将Bitmap压缩成PNG编码
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality argument 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect; toByteArray has already copied the
			// bytes out.
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	public static final byte[] readStreamBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[100];
		int len;
		// Reads in 100-byte chunks until read returns -1, and an empty stream gives an empty
		// array. The stream is not closed here, so callers close it themselves.
		while ((len = inputStream.read(buffer, 0, buffer.length)) > 0) {
			outStream.write(buffer, 0, len);
		}
		return outStream.toByteArray();
	}
	
	public static final void logDebug(String msg) {
		// On Android, System.out output is routed to logcat; with DEBUG false nothing is printed,
		// including the login details.
		if (GameConfigs.DEBUG) {
			System.out.println(msg);
		}
	}
	
}
