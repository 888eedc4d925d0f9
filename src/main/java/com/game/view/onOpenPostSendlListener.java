/*
 * Callback that GameShowView calls when its send button is tapped.
 */
package com.game.view;

public interface onOpenPostSendlListener {
	void onOpenSend();
}
