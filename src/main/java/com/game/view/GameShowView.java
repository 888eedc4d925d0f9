/*
 * Lists this game's posts ten at a time, with a footer button that loads the next page and a send
 * button that hands off to a listener. loadData POSTs for page pageNum with the stored user's sid;
 * with no stored user it starts a visitor login whose result reaches the Handler field and calls
 * loadData again. Each SUCCESS response appends to posts and creates the adapter on first use.
 * setLoading then shows the more button only while fewer posts are held than the server's total.
 * Any failure shows the error layout, which retries when tapped.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.game.adapter.GameShowAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 游戏秀：本游戏的全部帖子，最新的在前
 */
@SuppressLint("ViewConstructor")
public class GameShowView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ShowView";
	Activity activity;
	ListView listView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout loadMoreProgress;
	Button moreButton;
	GameShowAdapter adapter;
	/**
	 * The next page to request, starting at 1; the more button increments it before calling
	 * loadData, so each request asks for the page after the ones already appended.
	 */
	private int pageNum = 1;
	/**
	 * The total post count from the last successful response; setLoading compares it with
	 * posts.size() to decide whether more pages remain.
	 */
	private int total;
	ArrayList<GamePosts.Data> posts = new ArrayList<GamePosts.Data>();
	private GameUser user;
	private onOpenPostDetailListener postListener;
	private onOpenPostSendlListener sendListener;
	private onChooseFriendListener chooseListener;

	// 登录回调：0 重新加载，1 显示错误页
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_SUCCESS:
				loadData();
				break;
			case GameConfigs.LOGIN_FAILED:
				showError();
				break;
			default:
				break;
			}
		}
	};

	public void setOnOpenPostDetailListener(onOpenPostDetailListener l) {
		postListener = l;
	}

	public void setOnOpenPostSendistener(onOpenPostSendlListener l) {
		sendListener = l;
	}

	public void setOnChooseFriendListener(onChooseFriendListener l) {
		chooseListener = l;
	}

	public GameShowView(Activity activity) {
		super(activity);
		this.activity = activity;
		View rootView = LayoutInflater.from(activity).inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_show"), null);
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		listView = (ListView) findViewById(GameMResource.getIdentifier(activity, "id", "game_show_lv_posts"));
		// The footer is inflated on its own and added with addFooterView, so it becomes the list's
		// last row, at position posts.size().
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity)
				.inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_rank_foot"), null);
		loadMoreProgress = (LinearLayout) layout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_foot_layout_load_more_progress"));
		moreButton = (Button) layout.findViewById(GameMResource.getIdentifier(activity, "id", "game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);
		listView.addFooterView(layout);

		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_show_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_show_layout_error"));
		errorLayout.setOnClickListener(this);
		// The send button does no loading; onClick only forwards the tap to sendListener if one is
		// set.
		findViewById(GameMResource.getIdentifier(activity, "id", "game_show_btn_send")).setOnClickListener(this);
		listView.setOnItemClickListener(this);

		loadData();
	}

	final void loadData() {
		user = GameUserManager.loadUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			requestPostList();
		} else {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_rank_foot_btn_more")) {
			// The button is swapped for the footer spinner while the next page loads; setLoading
			// puts the right state back afterwards.
			moreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			pageNum++;
			loadData();
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_show_layout_error")) {
			// A retry keeps the current pageNum and shows the full-screen progress in place of the
			// list.
			setLoading(true);
			loadData();
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_show_btn_send")) {
			if (sendListener != null) {
				sendListener.onOpenSend();
			}
		}
	}

	private void requestPostList() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.logDebug(TAG + "：requestPostList");
			// This local NetHttpHandler hides the login Handler field only inside this method;
			// parseResponse still passes the field to login.
			NetHttpHandler handler = new NetHttpHandler(activity);
			handler.addParam("sid", sid);
			handler.addParam("gid", GameConfigs.gameId);
			handler.addParam("pageNum", pageNum + "");
			handler.addParam("pageSize", 10 + "");
			handler.setCacheType(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int state, String message, byte[] body) {
					if (state == HttpURLConnection.HTTP_OK && body != null && body.length != 0) {
						parseResponse(body);
					} else {
						showError();
					}
				}
			});
			handler.setRequest(GameConfigs.POST_LIST_URL, HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.logDebug(TAG + "：" + "sid is null");
		}
	}

	private void parseResponse(byte[] body) {
		final GamePosts result = new Gson().fromJson(new String(body), GamePosts.class);
		if (result.getResult().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Posts are appended rather than replaced, so each page goes after the
					// previous ones; the adapter is created on the first success and only notified
					// after that.
					total = result.getTotal();
					if (result.getData() != null) {
						posts.addAll(result.getData());
					}
					if (adapter == null) {
						adapter = new GameShowAdapter(activity, posts, 1010);
						adapter.setOnChooseFriendListener(chooseListener);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					setLoading(false);
				}
			});
		} else if (result.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * b true hides the list behind the progress layout, and false shows the list. For example,
	 * with total 25: after page 1, posts.size() is 10, so the more button stays visible; after
	 * page 3 it is 25, and the button hides.
	 */
	private void setLoading(final boolean b) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.setVisibility(b ? View.GONE : View.VISIBLE);
				progressLayout.setVisibility(b ? View.VISIBLE : View.GONE);
				errorLayout.setVisibility(View.GONE);
				// 全部加载完后不再显示“更多”
				moreButton.setVisibility(posts.size() < total ? View.VISIBLE : View.GONE);
				loadMoreProgress.setVisibility(View.GONE);
			}
		});
	}

	final void showError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer sits at position posts.size(), so a tap on it fails the bounds check and
		// opens nothing.
		if (position < posts.size() && postListener != null) {
			postListener.onOpenPost(posts.get(position).getTid());
		}
	}
}
