/*
 * Shows the signed-in user's followers page by page, with a header row giving the total and a
 * footer button that loads the next page. loadData reads the stored user and either requests a
 * page or starts a visitor login, whose result comes back through handler: success reloads and
 * failure shows the error view. Replies arrive on NetHttpHandler's worker thread, so parseResponse
 * and the visibility helpers post UI work with runOnUiThread. Each page is appended to one friends
 * list shared with the adapter, and item clicks map list positions back to that list.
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
import android.widget.TextView;

import com.game.adapter.GameFriendListAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFriends;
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
 * 全部好友列表
 */
public class GameFriendListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "FriendListView";
	Activity activity;
	ListView listView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout loadMoreProgress;
	Button moreButton;
	GameFriendListAdapter adapter;
	private TextView headerText;
	/**
	 * Page sent to the server, starting at 1; only the footer button raises it, so a retry from
	 * the error view asks for the same page again.
	 */
	private int pageNum = 1;
	/**
	 * Accumulates every loaded page; the adapter holds this same list, so appending and then
	 * calling notifyDataSetChanged shows the new rows.
	 */
	ArrayList<GameFriends.Data> friends = new ArrayList<GameFriends.Data>();
	private GameUser user;
	private onChooseFriendListener listener;

	// 登录回调：0 重新加载，1 显示错误页
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_SUCCESS:
				// A successful login stores a user, so the next loadData takes the request path.
				loadData();
				break;
			case GameConfigs.LOGIN_FAILED:
				showError();
				break;
			}
		}
	};

	public GameFriendListView(Activity activity) {
		super(activity);
		this.activity = activity;
		addView(LayoutInflater.from(activity).inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_friend_list"), null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		listView = (ListView) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_list_lv_friends"));
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity)
				.inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_rank_foot"), null);
		loadMoreProgress = (LinearLayout) layout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_foot_layout_load_more_progress"));
		moreButton = (Button) layout.findViewById(GameMResource.getIdentifier(activity, "id", "game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);
		// Footer and header are added here, before parseResponse first calls setAdapter.
		listView.addFooterView(layout);

		headerText = (TextView) LayoutInflater.from(activity).inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_show_head"), null);
		listView.addHeaderView(headerText);

		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_list_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_list_layout_error"));
		errorLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// Loading starts at construction; the choose listener is read only on clicks, so setting
		// it afterwards still works.
		loadData();
	}

	public void setOnChooseFriendListener(onChooseFriendListener l) {
		listener = l;
	}

	final void loadData() {
		// A null user means no one is signed in, which leads to a visitor login instead of a
		// request.
		user = GameUserManager.loadUser(activity);
		if (user != null) {
			// With no network a dialog is shown and no request is made.
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			requestFriendList();
		} else {
			// Visitor login with empty credentials; its outcome comes back to handler as
			// LOGIN_SUCCESS or LOGIN_FAILED.
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_rank_foot_btn_more")) {
			moreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			// Raised before loadData so the request asks for the next page: after the first page,
			// a click sends pageNum 2.
			pageNum++;
			loadData();
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_list_layout_error")) {
			// Retrying from the error view shows the full-screen progress in place of the list.
			setLoading(true);
			loadData();
		}
	}

	private void requestFriendList() {
		String sid = user.getSid();
		// An empty sid only logs and leaves the current views as they are.
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.logDebug(TAG + "：requestFriendList");
			NetHttpHandler handler = new NetHttpHandler(activity);
			handler.addParam("sid", sid);
			handler.addParam("gid", GameConfigs.gameId);
			handler.addParam("pageNum", pageNum + "");
			// Pages hold 10 friends, matching the pageNum step of one.
			handler.addParam("pageSize", 10 + "");
			handler.setCacheType(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int state, String message, byte[] body) {
					// Success needs status 200 and a non-empty body; any other outcome, including
					// -1 for a failed connection, shows the error view.
					if (state == HttpURLConnection.HTTP_OK && body != null && body.length != 0) {
						parseResponse(body);
					} else {
						showError();
					}
				}
			});
			handler.setRequest(GameConfigs.FOLLOWERS_URL, HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.logDebug(TAG + "：sid is null");
		}
	}

	private void parseResponse(byte[] body) {
		// Runs on the worker thread; the body is decoded with the platform default charset before
		// Gson maps it to GameFriends.
		final GameFriends result = new Gson().fromJson(new String(body), GameFriends.class);
		if (result.getResult().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The header shows the server's total, not the number of rows loaded so far.
					headerText.setText("我的好友：" + result.getTotal() + "人");
					ArrayList<GameFriends.Data> data = result.getData();
					// An empty page adds nothing but still ends the loading state below.
					if (data != null && data.size() != 0) {
						friends.addAll(data);
						// The adapter is created on the first non-empty page and only notified
						// after that.
						if (adapter == null) {
							adapter = new GameFriendListAdapter(activity, friends);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					setLoading(false);
				}
			});
		} else if (result.getResult().equals("INVALID")) {
			// "INVALID" leads to a visitor login, and its success reloads through handler with the
			// same pageNum.
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * Shows progress and hides the list when b is true, and the reverse when false; both cases put
	 * the footer back to its button and hide the error view.
	 */
	private void setLoading(final boolean b) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listView.setVisibility(b ? View.GONE : View.VISIBLE);
				moreButton.setVisibility(View.VISIBLE);
				loadMoreProgress.setVisibility(View.GONE);
				progressLayout.setVisibility(b ? View.VISIBLE : View.GONE);
				errorLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Swaps the list and progress for the error view, whose click retries through onClick.
	 */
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
		// 第一行是标题，最后一行是加载更多
		int index = position - 1;
		// Position 0 is the header, so position 1 maps to friends.get(0); the footer sits at
		// friends.size() + 1, and its index equals size, which fails the bound check.
		if (listener != null && index >= 0 && index < friends.size()) {
			listener.onChoose(friends.get(index).getUid());
		}
	}
}
