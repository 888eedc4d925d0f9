/*
 * Runs the game show feed as a single activity that swaps content views. From the feed a user can
 * open a post detail, the post-send view or a user's detail view. The detail view leads on to that
 * user's like, comment, favourite and photo lists. Each of these handlers marks a sub-page and
 * clears GameConfigs.sdkEnabled. Both a back press and the post-send view's onOpenShow callback
 * rebuild the feed, which schedules the flag's return. On creation the activity registers itself
 * with GameMainFragment.instance, which must already be set.
 */
package com.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.game.frame.GameMainFragment;
import com.game.utils.GameConfigs;
import com.game.view.GameCommentListView;
import com.game.view.GameFavListView;
import com.game.view.GameFriendDetailView;
import com.game.view.GameLikeListView;
import com.game.view.GamePostDetailView;
import com.game.view.GamePostSendView;
import com.game.view.GameShowView;
import com.game.view.GameUserPhotoView;
import com.game.view.onChooseFriendListener;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenPageListener;
import com.game.view.onOpenPhotoListener;
import com.game.view.onOpenPostDetailListener;
import com.game.view.onOpenPostSendlListener;
import com.game.view.onOpenShowlListener;

/**
 * 游戏秀页面
 * 
 */
public class GameShowPage extends Activity implements onChooseFriendListener,
		onOpenCommentListener, onOpenFavListener, onOpenLikeListener,
		onOpenPageListener, onOpenPhotoListener, onOpenPostDetailListener,
		onOpenPostSendlListener, onOpenShowlListener {

	/**
	 * True while any view other than the show feed is shown; the back key and the delayed runnable
	 * read it.
	 */
	private boolean inSubPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameMainFragment mFragment = GameMainFragment.instance;
		// If the static instance is null here, this call throws a NullPointerException.
		mFragment.setOnOpenPageListener(this);
		showShowView();
	}

	/**
	 * 游戏秀的相关信息
	 */
	private void showShowView() {
		// The feed sends a chosen post to onOpenPost, the send action to onOpenSend and a chosen
		// user to onChoose.
		GameShowView sv = new GameShowView(this);
		sv.setOnOpenPostDetailListener(this);
		sv.setOnOpenPostSendistener(this);
		sv.setOnChooseFriendListener(this);
		setContentView(sv);
		inSubPage = false;

		// sdkEnabled is restored 200 ms after the show view is rebuilt, unless a sub-page has
		// opened by then. Every sub-page handler clears it before swapping views.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (!inSubPage) {
					GameConfigs.sdkEnabled = true;
				}
			}
		}, 200);
	}

	/**
	 * 物理按键的监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so on the feed itself a back press does
		// nothing here.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// There is one level of return. For example, feed → user detail → comment list → back
			// lands on the feed.
			if (inSubPage)
				showShowView();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onOpenPost(String postId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GamePostDetailView pv = new GamePostDetailView(this, postId);
		setContentView(pv);
	}

	@Override
	public void onChoose(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		// Unlike the rank and friend pages, the detail view is built inline here, with the same
		// four list listeners.
		GameFriendDetailView fv = new GameFriendDetailView(this, userId);
		fv.setOnOpenCommentListener(this);
		fv.setOnOpenFavListener(this);
		fv.setOnOpenLikeListener(this);
		fv.setOnOpenPhotoListener(this);
		setContentView(fv);
	}

	@Override
	public void onOpenLike(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameLikeListView llv = new GameLikeListView(this, userId);
		setContentView(llv);
	}

	@Override
	public void onOpenComment(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameCommentListView clv = new GameCommentListView(this, userId);
		setContentView(clv);
	}

	@Override
	public void onOpenFav(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameFavListView flv = new GameFavListView(this, userId);
		setContentView(flv);
	}

	@Override
	public void onOpenPhoto(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameUserPhotoView psv = new GameUserPhotoView(this, userId);
		setContentView(psv);
	}

	@Override
	public void onOpenSend() {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GamePostSendView gpsv = new GamePostSendView(this);
		// The send view reports back through onOpenShow, which rebuilds the feed.
		gpsv.setOnOpenShowlListener(this);
		setContentView(gpsv);
	}

	@Override
	public void onOpenShow() {
		// Rebuilding the feed also resets inSubPage and schedules sdkEnabled to be set again, the
		// same way a back press does.
		showShowView();
	}
}
