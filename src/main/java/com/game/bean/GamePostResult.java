/*
 * Carries a single result string, exposed through a getter with no setter.
 */
package com.game.bean;

/**
 * 发帖、上传头像的结果
 */
public class GamePostResult {
	private String result;

	public String getResult() {
		return result;
	}
}
