/*
 * Holds one post's detail in fields with getters only: its tid and uid, the author's nickname and
 * avatar, the text, simg and img, a time and like, comment and favorite counts. It shares most
 * fields with GamePosts.Data and adds result and favCount, but the two types are unrelated, so
 * neither can be passed where the other is expected.
 */
package com.game.bean;

/**
 * 帖子详情
 */
public class GamePost {
	private String result;
	private String tid;
	private String uid;
	private String nickname;
	private String avatar;
	private String text;
	private String simg;
	private String img;
	private long time;
	private int likeCount;
	private int commentCount;
	private int favCount;

	public String getResult() {
		return result;
	}

	public String getTid() {
		return tid;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getText() {
		return text;
	}

	public String getSimg() {
		return simg;
	}

	public String getImg() {
		return img;
	}

	public long getTime() {
		return time;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getFavCount() {
		return favCount;
	}
}
