/*
 * Reports a player's score or wave count to the game server and tells the caller the outcome only
 * through messages sent to its Handler. Each upload first checks the network, then loads the saved
 * user and needs a non-empty session id; it sends that id, the game id and the value as POST
 * parameters without caching. Every path ends in exactly one message: no network, success, or
 * failure, and the server's reply is delivered later through the listener.
 */
package com.game.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.game.bean.GameUploadResult;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;

import java.net.HttpURLConnection;

public class GameIntegralUtils {

	/**
	 * 上传积分
	 * @param context 上下文
	 * @param score 积分
	 */
	public static void uploadIntegral(final Context context, int score, final Handler handler) {
		// Without a network nothing is sent, and the caller gets INTEGRAL_UPLOAD_NO_NETWORK at
		// once.
		if(!GameAuxiliaryUtils.isNetworkAvailable(context)) {
			handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_NO_NETWORK);
			return;
		}

		GameUser localUser = GameUserManager.loadUser(context);
		if(localUser != null) {
			String sid = localUser.getSid();
			if(!TextUtils.isEmpty(sid)) {
				NetHttpHandler httpHandler = new NetHttpHandler(context);
				httpHandler.addParam("sid", sid);
				httpHandler.addParam("gid", GameConfigs.gameId);
				// The score is sent as decimal text, e.g. 120 becomes "120".
				httpHandler.addParam("integral", score + "");
				
				httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
				
				httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener(){

					@Override
					public void onResponse(int responseCode,
							String responseMessage, byte[] response) {
						switch (responseCode) {
						case HttpURLConnection.HTTP_OK:
							if(response != null && response.length != 0){
								Gson gson = new Gson();
								GameUploadResult uploadResult = gson.fromJson(new String(response), GameUploadResult.class);
								// Success requires HTTP 200, a non-empty body, and a parsed result
								// equal to "SUCCESS"; any other result, an empty body, or any
								// other status code ends in INTEGRAL_UPLOAD_FAILED.
								if(uploadResult.getResult().equals("SUCCESS")) {
									handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_SUCCESS);
								} else {
									handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
								}

							} else {
								handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
							}
							break;
						case HttpURLConnection.HTTP_UNAVAILABLE:
							handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
							break;
						default:
							handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
							break;
						}
					}

				});

				httpHandler.setRequest("http://www.game-service.example:8091/integral/upload", HttpHandler.HttpRequestType.POST);
				httpHandler.execute();
			} else {
				// A saved user without a session id is reported as a failure without any request
				// being made.
				handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
			}
		} else {
			handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
		}
	}

	/**
	 * 上传波数
	 * @param context 上下文
	 * @param wave 波数
	 */
	public static void uploadWave(final Context context, int wave, final Handler handler) {
		// Works like uploadIntegral, but sends the value under the "wave" parameter to the same
		// endpoint and replies with the same message codes.
		if(!GameAuxiliaryUtils.isNetworkAvailable(context)) {
			handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_NO_NETWORK);
			return;
		}

		GameUser localUser = GameUserManager.loadUser(context);
		if(localUser != null) {
			String sid = localUser.getSid();
			if(!TextUtils.isEmpty(sid)) {
				NetHttpHandler httpHandler = new NetHttpHandler(context);
				httpHandler.addParam("sid", sid);
				httpHandler.addParam("gid", GameConfigs.gameId);
				// The wave number is sent as decimal text, e.g. 7 becomes "7".
				httpHandler.addParam("wave", wave + "");

				httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);

				httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener(){

					@Override
					public void onResponse(int responseCode,
							String responseMessage, byte[] response) {
						switch (responseCode) {
						case HttpURLConnection.HTTP_OK:
							if (response != null && response.length != 0) {
								Gson gson = new Gson();
								GameUploadResult uploadResult = gson.fromJson(new String(response), GameUploadResult.class);
								if (uploadResult.getResult().equals("SUCCESS")) {
									handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_SUCCESS);
								} else {
									handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
								}

							} else {
								handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
							}
							break;
						case HttpURLConnection.HTTP_UNAVAILABLE:
							handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
							break;
						default:
							handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
							break;
						}
					}

				});

				httpHandler.setRequest("http://www.game-service.example:8091/integral/upload", HttpHandler.HttpRequestType.POST);
				httpHandler.execute();
			} else {
				handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
			}
		} else {
			handler.sendEmptyMessage(GameConfigs.INTEGRAL_UPLOAD_FAILED);
		}
	}
	
	/**
	 * 设置秘钥
	 * @param secret 秘钥
	 */
	public static void setSecret(String secret){
		// Stores the value in the shared GameConfigs.brandName field, where every later reader of
		// that field sees it.
		GameConfigs.brandName = secret;
	}
	
}
