/*
 * Represents one private message, built through the constructor, which sets every field at once.
 */
package com.game.bean;

/**
 * 一条私信，direction 0为我发出
 */
public class GameMsgData {
	private String id;
	private String sender;
	private int direction;
	private String msg;
	private long time;
	/**
	 * The only field that can change after construction, through setFail; every other field has a
	 * getter only.
	 */
	private boolean fail;

	public GameMsgData(String id, String sender, int direction, String msg, long time, boolean fail) {
		this.id = id;
		this.sender = sender;
		this.direction = direction;
		this.msg = msg;
		this.time = time;
		this.fail = fail;
	}

	public String getId() {
		return id;
	}

	public String getSender() {
		return sender;
	}

	public int getDirection() {
		return direction;
	}

	public String getMsg() {
		return msg;
	}

	public long getTime() {
		return time;
	}

	public boolean getFail() {
		return fail;
	}

	public void setFail(boolean fail) {
		this.fail = fail;
	}
}
