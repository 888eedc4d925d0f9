/*
 * Holds a result string and an unread message count, both exposed through getters only.
 */
package com.game.bean;

/**
 * 未读私信数
 */
public class GameMsgCount {
	private String result;
	private int count;

	public String getResult() {
		return result;
	}

	public int getCount() {
		return count;
	}
}
