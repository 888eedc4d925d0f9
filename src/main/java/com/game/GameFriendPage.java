/*
 * Runs the recent-visitor area as a single activity that swaps whole content views in one window.
 * The root is the visitor view; from it the full friend list or a user's detail view can open, and
 * the detail view leads on to that user's like, comment, favourite and photo lists. Each view
 * reports choices back through listener interfaces that this activity implements. Each handler
 * marks a sub-page and clears the shared GameConfigs.sdkEnabled flag before swapping the view. A
 * back press from any depth rebuilds the root view. On creation the activity registers itself with
 * GameMainFragment.instance, which must already be set.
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
import com.game.view.GameFriendListView;
import com.game.view.GameFriendView;
import com.game.view.GameLikeListView;
import com.game.view.GameUserPhotoView;
import com.game.view.onChooseFriendListener;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenPageListener;
import com.game.view.onOpenPhotoListener;
import com.game.view.onShowFirendsListener;

/**
 * 好友列表页面
 * 
 */
public class GameFriendPage extends Activity implements onChooseFriendListener,
		onOpenCommentListener, onOpenFavListener, onOpenLikeListener,
		onOpenPageListener, onOpenPhotoListener, onShowFirendsListener {
	private static final String TAG = "FriendPage";

	/**
	 * True while any view other than the visitor root is shown; the back key and the delayed
	 * re-enable runnable both read it.
	 */
	private boolean inSubPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A static reference; if it is still null here, the next line throws a
		// NullPointerException.
		GameMainFragment mFragment = GameMainFragment.instance;
		mFragment.setOnOpenPageListener(this);
		showFriendList();
	}

	/**
	 * 显示游戏最近访客
	 */
	private void showFriendList() {
		// The root view sends a picked visitor to onChoose and a request for the full list to
		// onShow.
		GameFriendView gfv = new GameFriendView(this);
		gfv.setOnChooseFriendListener(this);
		gfv.setOnShowFirendsListener(this);

		setContentView(gfv);
		inSubPage = false;

		// Every sub-page handler clears GameConfigs.sdkEnabled. It is set again only here, 200 ms
		// after the visitor view is back, unless a sub-page has opened by then. GameMainPage's back
		// handling acts on the sliding menu only while it is true.
		new Handler().postDelayed(new Runnable() {

			public void run() {

				if (!inSubPage) {
					GameConfigs.sdkEnabled = true;
				}
			}
		}, 200);
	}

	/**
	 * 显示游戏最近访客的相关信息
	 */
	private void showFriendDetail(String userId) {

		// Does not set inSubPage itself; onChoose sets it before calling this.
		GameFriendDetailView gfdv = new GameFriendDetailView(this, userId);
		gfdv.setOnOpenCommentListener(this);
		gfdv.setOnOpenFavListener(this);
		gfdv.setOnOpenLikeListener(this);
		gfdv.setOnOpenPhotoListener(this);

		setContentView(gfdv);
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is answered with false and super is never called, so at the root a back press does
		// nothing here.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// There is only one level of return. For example, root → detail → like list → back
			// lands on the root, not on the detail view.
			if (inSubPage)
				showFriendList();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * 最近访客监听
	 */
	@Override
	public void onChoose(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		showFriendDetail(userId);
	}

	/**
	 * Required by onOpenPageListener; this page takes no action when it is called.
	 */
	@Override
	public void onOpen() {
	}

	@Override
	public void onShow() {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;

		// Picks from this list come back through onChoose, so they open the same detail view as
		// picks on the root.
		GameFriendListView fListView = new GameFriendListView(this);
		fListView.setOnChooseFriendListener(this);

		setContentView(fListView);
	}

	/**
	 * 访客详细中点赞的相关信息
	 */
	@Override
	public void onOpenLike(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameLikeListView clv = new GameLikeListView(this, userId);
		setContentView(clv);
	}

	/**
	 * 访客详细中评论的相关信息
	 */
	@Override
	public void onOpenComment(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameCommentListView clv = new GameCommentListView(this, userId);
		setContentView(clv);
	}

	/**
	 * 访客详细中收藏的相关信息
	 */
	@Override
	public void onOpenFav(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameFavListView flv = new GameFavListView(this, userId);
		setContentView(flv);
	}

	/**
	 * 访客详细中照片的相关信息
	 */
	@Override
	public void onOpenPhoto(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameUserPhotoView psv = new GameUserPhotoView(this, userId);
		setContentView(psv);
	}
}
