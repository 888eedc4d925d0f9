/*
 * Carries a single result string, exposed through a getter with no setter.
 */
package com.game.bean;

/**
 * 上传积分的结果
 */
public class GameUploadResult {
	private String result;

	public String getResult() {
		return result;
	}
}
