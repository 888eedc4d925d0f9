/*
 * Stores the signed-in user and a few app flags as key/value pairs in one named preference store,
 * through the GameCustomPreference helper. Every method calls init with PREFERENCE_NAME before it
 * reads or writes anything, so each call stands alone and callers need no setup step. saveUser,
 * loadUser and clearUser handle the same eight profile keys as a group. The boolean flags and the
 * nickname setter each touch a single key. loadUser treats a stored session id as the sign that a
 * user exists.
 */
package com.game.utils;

import android.content.Context;
import android.text.TextUtils;

import com.game.bean.GameUser;

public class GameUserManager {

	/**
	 * 用户用Id
	 */
	private static final String UID_KEY = "uid";
	/**
	 * 会话id
	 */
	private static final String SID_KEY = "sid";
	/**
	 * Key used by saveUser, loadUser, clearUser and setNikeName for the nickname string.
	 */
	private static final String NIKE_NAME_KEY = "nike_name";
	private static final String ICON_URL_KEY = "icon_url";
	/**
	 * 收藏条数
	 */
	private static final String FAVORITE_COUNT_KEY = "favorite_count";
	/**
	 * 分享条数
	 */
	private static final String PHOTO_COUNT_KEY = "photo_count";
	/**
	 * 获赞条数
	 */
	private static final String LIKE_COUNT_KEY = "like_count";
	/**
	 * 评论条数
	 */
	private static final String COMMENT_COUNT_KEY = "comment_count";

	/**
	 * The flag keys below are never written by saveUser or clearUser, so clearing the user leaves
	 * these flags as they were.
	 */
	private static final String FIRST_LOGIN_KEY = "first_login";
	private static final String UPDATE_NICKNAME_KEY = "update_nickname";
	private static final String FIRST_OPEN_KEY = "first_open";
	private static final String HAS_LOGIN_KEY = "has_login";
	private static final String VISITOR_KEY = "visitor";
	
	/**
	 * Every method here passes this store name to init. It is public and not final, so reassigning
	 * it sends all later reads and writes to a different store.
	 */
	public static  String PREFERENCE_NAME = "user_preference";

	/**
	 * 保存用户信息
	 * @param context 上下文
	 * @param user 用户对象
	 */
	public static void saveUser(Context context, GameUser user) {
		GameCustomPreference.init(context, PREFERENCE_NAME);
		// A null user writes nothing and leaves any earlier profile in place, though init has
		// already run.
		if (user != null) {
			GameCustomPreference.putString(UID_KEY, user.getUid());
			GameCustomPreference.putString(SID_KEY, user.getSid());
			GameCustomPreference.putString(NIKE_NAME_KEY, user.getNickname());
			GameCustomPreference.putString(ICON_URL_KEY, user.getAvatar());
			// The counts are stored as ints to match the getInt reads in loadUser, so the put and
			// get types of each key must stay paired.
			GameCustomPreference.putInt(FAVORITE_COUNT_KEY,
					user.getFavoriteCount());
			GameCustomPreference.putInt(PHOTO_COUNT_KEY, user.getPhotoCount());
			GameCustomPreference.putInt(LIKE_COUNT_KEY, user.getLikeCount());
			GameCustomPreference.putInt(COMMENT_COUNT_KEY,
					user.getCommentCount());
		}
	}

	/**
	 * 载入用户
	 * @param context 上下文
	 * @return GameUser，会话id为空时返回null
	 */
	public static GameUser loadUser(Context context) {
		GameCustomPreference.init(context, PREFERENCE_NAME);

		// Missing keys come back as null strings and zero counts, so a store that was never saved
		// yields an object whose sid is null.
		GameUser user = new GameUser();
		user.setUid(GameCustomPreference.getString(UID_KEY, null));
		user.setSid(GameCustomPreference.getString(SID_KEY, null));
		user.setNickname(GameCustomPreference.getString(NIKE_NAME_KEY, null));
		user.setAvatar(GameCustomPreference.getString(ICON_URL_KEY, null));
		user.setFavoriteCount(GameCustomPreference
				.getInt(FAVORITE_COUNT_KEY, 0));
		user.setPhotoCount(GameCustomPreference.getInt(PHOTO_COUNT_KEY, 0));
		user.setLikeCount(GameCustomPreference.getInt(LIKE_COUNT_KEY, 0));
		user.setCommentCount(GameCustomPreference.getInt(COMMENT_COUNT_KEY, 0));

		// Only the session id decides the result. A stored uid or nickname without a sid still
		// gives null, and an empty-string sid counts the same as null.
		if (TextUtils.isEmpty(user.getSid())) {
			return null;
		}

		return user;
	}

	/**
	 * 清除用户信息
	 * @param context 上下文
	 */
	public static void clearUser(Context context) {
		GameCustomPreference.init(context, PREFERENCE_NAME);

		// Keys are overwritten with null and zero rather than removed. Because sid becomes null, a
		// later loadUser returns null.
		GameCustomPreference.putString(UID_KEY, null);
		GameCustomPreference.putString(SID_KEY, null);
		GameCustomPreference.putString(NIKE_NAME_KEY, null);
		GameCustomPreference.putString(ICON_URL_KEY, null);
		GameCustomPreference.putInt(FAVORITE_COUNT_KEY, 0);
		GameCustomPreference.putInt(PHOTO_COUNT_KEY, 0);
		GameCustomPreference.putInt(LIKE_COUNT_KEY, 0);
		GameCustomPreference.putInt(COMMENT_COUNT_KEY, 0);
	}

	/**
	 * 设置首次登录标志
	 * @param context 上下文
	 * @param b 状态
	 */
	public static void setFirstLogin(Context context, boolean b) {
		GameCustomPreference.init(context, PREFERENCE_NAME);
		GameCustomPreference.putBoolean(FIRST_LOGIN_KEY, b);
	}

	/**
	 * 是否首次登录
	 * @param context 上下文
	 * @return boolean
	 */
	public static boolean isFirstLogin(Context context) {
		GameCustomPreference.init(context, PREFERENCE_NAME);
		// An unset flag reads as true, so the app reports a first login until setFirstLogin(false)
		// has been called.
		return GameCustomPreference.getBoolean(FIRST_LOGIN_KEY, true);
	}
	/**
	 * 设置guest标示
	 * @param context 上下文
	 * @param b 状态
	 */
	public static void setVisitor(Context context, boolean b) {
		GameCustomPreference.init(context, PREFERENCE_NAME);
		GameCustomPreference.putBoolean(VISITOR_KEY, b);
	}

	/**
	 * 是否为guest标示
	 * @param context 上下文
	 * @return boolean
	 */
	public static boolean isVisitor(Context context) {
		GameCustomPreference.init(context, PREFERENCE_NAME);
		// Defaults to false, as do has_login and update_nickname; only the first-login and
		// first-open flags default to true.
		return GameCustomPreference.getBoolean(VISITOR_KEY, false);
	}
	/**
	 * 是否已登录
	 * @param context 上下文
	 * @return boolean
	 */
	public static boolean isHasLogin(Context context) {
		GameCustomPreference.init(context, PREFERENCE_NAME);
		return GameCustomPreference.getBoolean(HAS_LOGIN_KEY, false);
	}
	/**
	 * 设置已登录状态
	 * @param context 上下文
	 * @param b 状态
	 */
	public static void setHasLogin(Context context, boolean b) {
		GameCustomPreference.init(context, PREFERENCE_NAME);
		GameCustomPreference.putBoolean(HAS_LOGIN_KEY, b);
	}
	/**
	 * 设置是否是第一次打开应用标志
	 * @param context 上下文
	 * @param b 状态
	 */
	public static void setFirstOpen(Context context, boolean b) {
		GameCustomPreference.init(context, PREFERENCE_NAME);
		GameCustomPreference.putBoolean(FIRST_OPEN_KEY, b);
	}
	/**
	 * 是否是第一次打开应用
	 * @param context 上下文
	 * @return boolean
	 */
	public static boolean isFirstOpen(Context context) {
		GameCustomPreference.init(context, PREFERENCE_NAME);
		// An unset flag reads as true, the same as isFirstLogin.
		return GameCustomPreference.getBoolean(FIRST_OPEN_KEY, true);
	}
	
	/**
	 * 设置是否更新过昵称标志
	 * @param context 上下文
	 * @param b 状态
	 */
	public static void setUpdateNickname(Context context, boolean b) {
		GameCustomPreference.init(context, PREFERENCE_NAME);
		GameCustomPreference.putBoolean(UPDATE_NICKNAME_KEY, b);
	}
	
	/**
	 * 是否更新过昵称
	 */
	public static boolean isUpdateNickname(Context context) {
		GameCustomPreference.init(context, PREFERENCE_NAME);
		return GameCustomPreference.getBoolean(UPDATE_NICKNAME_KEY, false);
	}
	
	/**
	 * 设置昵称
	 */
	public static void setNikeName(Context context, String n){
		GameCustomPreference.init(context, PREFERENCE_NAME);
		// Writes the same key that saveUser fills from getNickname, so the next loadUser returns
		// this value while the other saved fields stay unchanged.
		GameCustomPreference.putString(NIKE_NAME_KEY, n);
	}
}
