/*
 * Callback asked to open a message detail, given a user id.
 */
package com.game.view;

public interface onOpenMsgDetailListener {
	void onOpenDetailMsg(String userId);
}
