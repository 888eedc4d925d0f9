/*
 * Shows the game ranking as a single activity that swaps content views. A user chosen from the
 * rank view opens their detail view, which in turn opens their like, comment, favourite and photo
 * lists. Each handler marks a sub-page and clears GameConfigs.sdkEnabled before swapping the view.
 * A back press from any depth rebuilds the rank view, which schedules the flag's return. On
 * creation the activity registers itself with GameMainFragment.instance, which must already be
 * set.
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
import com.game.view.GameRankView;
import com.game.view.GameUserPhotoView;
import com.game.view.onChooseFriendListener;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenPageListener;
import com.game.view.onOpenPhotoListener;

/**
 * 游戏排行界面
 * 
 */
public class GameRankPage extends Activity implements onChooseFriendListener,
		onOpenCommentListener, onOpenFavListener, onOpenLikeListener,
		onOpenPageListener, onOpenPhotoListener {
	private static final String TAG = "GameRankPage";

	/**
	 * True while the detail view or any of its lists is shown; the back key and the delayed
	 * runnable read it.
	 */
	private boolean inSubPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameMainFragment mFragment = GameMainFragment.instance;
		// If the static instance is null here, this call throws a NullPointerException.
		mFragment.setOnOpenPageListener(this);
		showRankView();
	}

	/**
	 * 显示游戏排行的相关信息
	 */
	private void showRankView() {

		// Each back press builds a new rank view, so its content is loaded again rather than
		// restored.
		GameRankView grv = new GameRankView(this);
		grv.setOnChooseFriendsListener(this);
		setContentView(grv);
		inSubPage = false;

		// sdkEnabled is restored 200 ms after the rank view is shown, unless a sub-page has opened
		// by then. Every sub-page handler below clears it before swapping views.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (!inSubPage) {
					GameConfigs.sdkEnabled = true;
				}
			}
		}, 200);
	}

	/**
	 * 物理键的监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so on the rank view itself a back press does
		// nothing here.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// There is one level of return. For example, rank → detail → photo view → back lands
			// on the rank view.
			if (inSubPage)
				showRankView();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Required by onOpenPageListener; this page takes no action when it is called.
	 */
	@Override
	public void onOpen() {
	}

	@Override
	public void onChoose(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		showFriendDetail(userId);
	}

	/**
	 * Does not set inSubPage itself; onChoose sets it first.
	 */
	private void showFriendDetail(String uid) {
		GameFriendDetailView gfdv = new GameFriendDetailView(this, uid);
		gfdv.setOnOpenCommentListener(this);
		gfdv.setOnOpenFavListener(this);
		gfdv.setOnOpenLikeListener(this);
		gfdv.setOnOpenPhotoListener(this);
		setContentView(gfdv);
	}

	@Override
	public void onOpenLike(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameLikeListView clv = new GameLikeListView(this, userId);
		setContentView(clv);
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
}
