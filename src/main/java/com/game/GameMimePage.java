/*
 * Runs the user's own page as a single activity that swaps content views. showCurrentView picks
 * the root by login state. A user who is not logged in, or who is a visitor, gets the
 * nickname-update view; anyone else gets GameMimeView, which opens the photo, favourite, comment,
 * like and message pages. The message list and message detail form two levels: back from a detail
 * returns to the list, and back from any other sub-page rebuilds the root. onRefresh and onOpen
 * rebuild the root on the UI thread, so they can be called from other threads. The public static
 * instance points at the most recently created page.
 */
package com.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.game.frame.GameMainFragment;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.view.GameCommentListView;
import com.game.view.GameFavListView;
import com.game.view.GameLikeListView;
import com.game.view.GameMimeView;
import com.game.view.GameMsgDetailListView;
import com.game.view.GameMsgListView;
import com.game.view.GameUpdateNicknameView;
import com.game.view.GameUserPhotoView;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenMsgDetailListener;
import com.game.view.onOpenMsgListener;
import com.game.view.onOpenPageListener;
import com.game.view.onOpenPhotoListener;
import com.game.view.onRefreshViewListener;

/**
 * 我的页面
 * 
 */
public class GameMimePage extends Activity implements onOpenCommentListener,
		onOpenFavListener, onOpenLikeListener, onOpenMsgDetailListener,
		onOpenMsgListener, onOpenPageListener, onOpenPhotoListener,
		onRefreshViewListener {
	private static final String TAG = "MimePage";
	/**
	 * Set in onCreate to the newest instance and never cleared here.
	 */
	public static GameMimePage instance = null;

	private boolean inSubPage = false;
	/**
	 * True only while a message detail is shown. inSubPage is also true then, because the list set
	 * it first.
	 */
	private boolean inMsgDetail = false;

	/**
	 * Updated only in the not-logged-in branch of showCurrentView. Otherwise it keeps its earlier
	 * value, which is null until that branch first runs.
	 */
	public onRefreshViewListener refreshListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		GameMainFragment mFragment = GameMainFragment.instance;
		mFragment.setOnOpenPageListener(this);
		showCurrentView();
	}

	/**
	 * 显示有没有登陆
	 */
	final void showCurrentView() {
		// Both flags are re-read through GameUserManager each time the root is rebuilt, so a login
		// or a nickname change shows on the next refresh.
		boolean hasLogined = GameUserManager.isHasLogin(this);
		boolean isVisitor = GameUserManager.isVisitor(this);
		// Prints both flags to standard output each time the root is rebuilt.
		System.out.println("hasLogin:" + hasLogined + "-isVisitor:"
				+ isVisitor);
		if (!hasLogined) {
			GameUpdateNicknameView gunv = new GameUpdateNicknameView(this);
			gunv.setOnRefreshViewListener(this);
			refreshListener = gunv.getOnrefreshViewListener();
			setContentView(gunv);
		} else {
			if (isVisitor) {
				// The visitor path shows the same nickname view but leaves refreshListener
				// unchanged.
				GameUpdateNicknameView gunv = new GameUpdateNicknameView(this);
				gunv.setOnRefreshViewListener(this);
				setContentView(gunv);
			} else {
				// This view sends its choices to the onOpen* handlers below, and the message entry
				// goes to onOpenMsg.
				GameMimeView gmv = new GameMimeView(this);
				gmv.setOnOpenPhotoListener(this);
				gmv.setOnOpenFavListener(this);
				gmv.setOnOpenCommentListener(this);
				gmv.setOnOpenLikeListener(this);
				gmv.setOnOpenMsgListener(this);
				setContentView(gmv);
			}
		}
		// sdkEnabled comes back 200 ms after the root view is rebuilt, unless a sub-page has opened
		// by then. Every sub-page handler clears it first.
		inSubPage = false;
		inMsgDetail = false;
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
		// Back returns false without calling super, so at the root a back press does nothing here.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Checked before inSubPage because both flags are true while a detail is shown. For
			// example, root → list → detail: back goes to the list, which clears inMsgDetail, and
			// a second back goes to the root.
			if (inMsgDetail) {
				showMsgList();
			} else if (inSubPage) {
				showCurrentView();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * 查看相片
	 */
	@Override
	public void onOpenPhoto(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameUserPhotoView psv = new GameUserPhotoView(this, userId);
		setContentView(psv);
	}

	/**
	 * 查看收藏
	 */
	@Override
	public void onOpenFav(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameFavListView flv = new GameFavListView(this, userId);
		setContentView(flv);
	}

	/**
	 * 查看评论的列表
	 */
	@Override
	public void onOpenComment(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameCommentListView clv = new GameCommentListView(this, userId);
		setContentView(clv);
	}

	/**
	 * 查看点赞的列表
	 */
	@Override
	public void onOpenLike(String userId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GameLikeListView clv = new GameLikeListView(this, userId);
		setContentView(clv);
	}

	/**
	 * 查看消息的列表
	 */
	@Override
	public void onOpenMsg() {
		showMsgList();
	}

	private void showMsgList() {
		inSubPage = true;
		// Clearing the detail flag here makes the next back from the list go to the root.
		inMsgDetail = false;
		GameConfigs.sdkEnabled = false;
		GameMsgListView gmlv = new GameMsgListView(this);
		gmlv.setOnOpenMsgDetailListener(this);
		setContentView(gmlv);
	}

	/**
	 * 查看消息详细列表
	 */
	@Override
	public void onOpenDetailMsg(String postId) {
		// inSubPage is left as showMsgList set it, so the list stays the step between this detail
		// and the root.
		inMsgDetail = true;
		GameConfigs.sdkEnabled = false;
		GameMsgDetailListView mdlv = new GameMsgDetailListView(this, postId);
		setContentView(mdlv);
	}

	/**
	 * 刷新当前视图
	 */
	@Override
	public void onRefresh() {
		// runOnUiThread runs the rebuild at once on the UI thread and posts it from any other
		// thread, because views may only be replaced on the UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				showCurrentView();
			}
		});
	}

	@Override
	public void onOpen() {
		// 刷新当前视图
		this.runOnUiThread(new Runnable() {
			public void run() {
				showCurrentView();
			}
		});
	}
}
