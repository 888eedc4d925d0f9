/*
 * Callback that receives a chosen friend's user id; GameShowView gives it to its adapter.
 */
package com.game.view;

public interface onChooseFriendListener {
	void onChoose(String userId);
}
