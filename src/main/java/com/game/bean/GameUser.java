/*
 * Holds a user record: result, uid, sid, nickname, avatar, four counts and a relation code. It has
 * setters for every field except result and relation, so other code can change the rest but only
 * read those two. GameFriendListView sends sid with each request and skips the request when sid is
 * empty.
 */
package com.game.bean;

/**
 * 用户信息(登录、用户资料)
 */
public class GameUser {
	private String result;
	private String uid;
	/**
	 * Sent as the sid parameter of list requests; an empty value makes GameFriendListView skip the
	 * request and only log it.
	 */
	private String sid;
	private String nickname;
	private String avatar;
	private int favoriteCount;
	private int photoCount;
	private int likeCount;
	private int commentCount;
	/**
	 * Has a getter but no setter, so it keeps whatever value the object was filled with.
	 */
	private int relation;

	public String getResult() {
		return result;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getRelation() {
		return relation;
	}
}
