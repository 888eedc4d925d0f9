/*
 * Shows a paged list of likes, ten per request, for the current user or for the uid passed in. A
 * header line shows the total and a footer holds a load-more button. loadData checks for a stored
 * user and a network, then requestLikeList posts the current pageNum. With no user, a visitor
 * login starts and handler calls loadData again on success. Each successful page is appended to
 * likes, while setLoading and showError switch between the list, the progress layout and the error
 * layout on the UI thread.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.adapter.GamePostDetailLikeAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePostLike;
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
 * 收到的赞列表
 */
@SuppressLint("ViewConstructor")
public class GameLikeListView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "LikeListView";
	Activity activity;
	ListView listView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	Button moreButton;
	LinearLayout loadMoreProgress;
	GamePostDetailLikeAdapter adapter;
	private TextView headerText;
	/**
	 * 1-based page number sent with each request. The load-more button increments it before
	 * loading, so the pages pile up in likes.
	 */
	private int pageNum = 1;
	ArrayList<GamePostLike.Data> likes = new ArrayList<GamePostLike.Data>();
	private GameUser user;
	/**
	 * Uid whose likes are listed. When it is null or empty, the uid parameter is left out and the
	 * header treats the list as the current user's own.
	 */
	private String userId;

	// 登录回调：0 重新加载，1 显示错误页
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// LOGIN_SUCCESS runs loadData again and LOGIN_FAILED shows the error layout. Other
			// codes are ignored.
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

	public GameLikeListView(Activity activity, String uid) {
		super(activity);
		this.activity = activity;
		userId = uid;
		View rootView = LayoutInflater.from(activity).inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_friend_list"), null);
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		listView = (ListView) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_list_lv_friends"));
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity)
				.inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_rank_foot"), null);
		loadMoreProgress = (LinearLayout) layout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_foot_layout_load_more_progress"));
		moreButton = (Button) layout.findViewById(GameMResource.getIdentifier(activity, "id",
				"game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);
		// The footer and header are added before parseResponse first sets an adapter, which older
		// ListView versions require.
		listView.addFooterView(layout);

		headerText = (TextView) LayoutInflater.from(activity).inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_show_head"), null);
		listView.addHeaderView(headerText);

		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_list_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_list_layout_error"));
		errorLayout.setOnClickListener(this);

		loadData();
	}

	final void loadData() {
		user = GameUserManager.loadUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			requestLikeList();
		} else {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_rank_foot_btn_more")) {
			// The button is swapped for a spinner while the next page loads. setLoading(false)
			// swaps them back once the page arrives.
			moreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			pageNum++;
			loadData();
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_list_layout_error")) {
			// Shows the progress layout and hides the list before loading again.
			setLoading(true);
			loadData();
		}
	}

	private void requestLikeList() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.logDebug(TAG + "：requestLikeList");
			NetHttpHandler handler = new NetHttpHandler(activity);
			handler.addParam("sid", sid);
			if (!TextUtils.isEmpty(userId)) {
				handler.addParam("uid", userId);
			}
			handler.addParam("pageNum", pageNum + "");
			// pageNum goes out as text and the page size is fixed at 10.
			handler.addParam("pageSize", 10 + "");
			handler.addParam("gid", GameConfigs.gameId);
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
			handler.setRequest(GameConfigs.POST_LIKE_LIST_URL, HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.logDebug(TAG + "：sid is null");
		}
	}

	private void parseResponse(byte[] body) {
		final GamePostLike result = new Gson().fromJson(new String(body), GamePostLike.class);
		if (result.getResult().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The list counts as mine when no uid was given or the uid equals the stored
					// user's uid. So opening the view with your own uid still shows the
					// first-person header.
					boolean mine = TextUtils.isEmpty(userId) || userId.equals(user.getUid());
					headerText.setText((mine ? "我的赞：" : "他的赞：") + result.getTotal() + "条");
					ArrayList<GamePostLike.Data> data = result.getData();
					// A null or empty page adds nothing. The adapter is built on the first
					// non-empty page and after that only notified that likes has grown.
					if (data != null && data.size() != 0) {
						likes.addAll(data);
						if (adapter == null) {
							adapter = new GamePostDetailLikeAdapter(activity, likes);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					// Runs even after an empty page, so the list is shown and the load-more button
					// comes back.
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
	 * true shows only the progress layout and false shows the list. Both reset the footer to its
	 * button and hide the error layout.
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
	 * Also hides the list, so rows already loaded stay out of sight until a retry succeeds.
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
}
