/*
 * Holds one private conversation: a result string, a page count, GameUser records for the user and
 * the contact, and the messages as GameMsgData items, all exposed through getters only.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 与某人的私信对话
 */
public class GameDetailMsgs {
	private String result;
	private int pageCount;
	private GameUser userInfo;
	private GameUser contactInfo;
	private ArrayList<GameMsgData> data;

	public String getResult() {
		return result;
	}

	public int getPageCount() {
		return pageCount;
	}

	public GameUser getUserInfo() {
		return userInfo;
	}

	public GameUser getContactInfo() {
		return contactInfo;
	}

	public ArrayList<GameMsgData> getData() {
		return data;
	}
}
