/*
 * Callback with no arguments, whose implementers receive onOpenShow.
 */
package com.game.view;

public interface onOpenShowlListener {
	void onOpenShow();
}
