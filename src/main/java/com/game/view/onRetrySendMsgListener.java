/*
 * Callback given the position of the item whose send is retried.
 */
package com.game.view;

public interface onRetrySendMsgListener {
	void onRetry(int position);
}
