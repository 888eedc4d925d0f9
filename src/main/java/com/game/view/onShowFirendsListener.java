/*
 * Callback with no arguments, whose implementers receive onShow.
 */
package com.game.view;

public interface onShowFirendsListener {
	void onShow();
}
