/*
 * Callback with no arguments, asked to open messages.
 */
package com.game.view;

public interface onOpenMsgListener {
	void onOpenMsg();
}
