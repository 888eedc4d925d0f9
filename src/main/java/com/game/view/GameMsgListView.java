/*
 * Shows the paged list of private-message summaries, with a header giving the total count and a
 * load-more footer. Construction calls loadData: with no stored user it logs in as a visitor and
 * the handler calls loadData again on success; otherwise it posts a page request. parseMsgList
 * appends each page to msgList, creating the adapter on the first page and refreshing it
 * afterwards. Tapping a row passes that entry's id to the onOpenMsgDetailListener. View changes
 * made from network callbacks go through activity.runOnUiThread.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.adapter.GameMsgAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameMsgs;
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
 * 游戏详情页面展示的私信列表
 */
public class GameMsgListView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "GameMsgListView";
	Activity activity;
	ListView listView;
	private View contentView;
	LinearLayout loadMoreProgress;

	Button loadMoreButton;
	GameMsgAdapter adapter;
	TextView summaryHeader;
	/**
	 * One-based page number; the load-more button raises it before each request and a failed
	 * request does not lower it.
	 */
	private int pageNum = 1;
	/**
	 * Summaries in arrival order, each new page appended at the end; the adapter built on the
	 * first page is given this list.
	 */
	ArrayList<GameMsgs.Data> msgList = new ArrayList<GameMsgs.Data>();

	LinearLayout progressLayout;
	LinearLayout errorLayout;

	// 用户
	private GameUser user;

	/**
	 * May be null; onItemClick only calls it when it is set.
	 */
	private onOpenMsgDetailListener listener;

	public void setOnOpenMsgDetailListener(onOpenMsgDetailListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the visitor-login result: success reruns loadData, failure shows the error layout.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_SUCCESS:
				loadData();
				break;
			case GameConfigs.LOGIN_FAILED:
				showError();
				break;
			}
		}
	};

	public GameMsgListView(Activity activity){
		super(activity);
		initView(activity);
	}
	
	public GameMsgListView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		initView(activity);
	}

	/**
	 * 初始化界面
	 */
	private void initView(Activity activity) {
		this.activity = activity;
		contentView = LayoutInflater.from(this.activity)
				.inflate(
						GameMResource.getResourceId(this.activity, "layout",
								"game_layout_msg_list"), null);
		addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		listView = (ListView) findViewById(GameMResource.getResourceId(this.activity,
				"id", "game_msg_list_lv_msgs"));

		LinearLayout loadMoreFootView = (LinearLayout) LayoutInflater.from(
				this.activity).inflate(
				GameMResource.getResourceId(this.activity, "layout",
						"game_layout_rank_foot"), null);
		loadMoreProgress = (LinearLayout) loadMoreFootView
				.findViewById(GameMResource.getResourceId(this.activity,
						"id",
						"game_rank_foot_layout_load_more_progress"));

		loadMoreButton = (Button) loadMoreFootView.findViewById(GameMResource
				.getResourceId(this.activity, "id",
						"game_rank_foot_btn_more"));
		loadMoreButton.setOnClickListener(this);
		// A footer this time, because later pages are appended below.
		listView.addFooterView(loadMoreFootView);

		// 私信摘要标题
		summaryHeader = (TextView) LayoutInflater.from(this.activity).inflate(
				GameMResource.getResourceId(this.activity, "layout",
						"game_layout_show_head"), null);
		// Added as a header, so row position 0 is the summary title and message rows start at
		// position 1.
		listView.addHeaderView(summaryHeader);

		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id",
				"game_msg_list_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id",
				"game_msg_list_layout_error"));
		errorLayout.setOnClickListener(this);

		listView.setOnItemClickListener(this);

		// 加载数据
		loadData();
	}

	/**
	 * 加载消息
	 */
	final void loadData() {
		// Reloaded on each call so a login finished in between is used.
		user = GameUserManager.loadUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			requestMsgList();
		} else {// 用户为空登录
			GameAuxiliaryUtils.login(activity, handler, "", "",
					GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_rank_foot_btn_more")) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			loadMoreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			pageNum++;
			loadData();
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_msg_list_layout_error")) {
			setLoading(true);
			loadData();
		}
	}

	/**
	 * 请求消息列表
	 */
	private void requestMsgList() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.logDebug("GameMsgListView：requestMsgList");
			NetHttpHandler netHttpHandler = new NetHttpHandler(activity);
			netHttpHandler.addParam("sid", sid);
			netHttpHandler.addParam("gid", GameConfigs.gameId);
			netHttpHandler.addParam("pageNum", pageNum + "");
			// Pages hold 10 summaries.
			netHttpHandler.addParam("pageSize", "10");
			netHttpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			netHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int statusCode, String statusMsg,
						byte[] responseData) {

					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						// A 200 reply with no body counts as an error.
						if (responseData == null || responseData.length == 0) {
							showError();
							return;
						}
						setLoading(false);
						parseMsgList(responseData);
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showError();
						break;
					default:
						showError();
						break;
					}
				}

			});
			netHttpHandler.setRequest("http://www.msgserver.example:8091/post/pmsglist", HttpHandler.HttpRequestType.POST);
			netHttpHandler.execute();
		} else {
			GameAuxiliaryUtils.logDebug("GameMsgListView：sid is null");
		}
	}

	/**
	 * 解析消息
	 * @param responseData
	 */
	private void parseMsgList(byte[] responseData) {
		Gson gson = new Gson();
		final GameMsgs msgs = gson.fromJson(new String(responseData),
				GameMsgs.class);
		// SUCCESS shows the page, INVALID logs in again as a visitor and then reloads, and any
		// other result shows the error layout.
		if (msgs.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.logDebug("GameMsgListView：" + msgs.toString());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					final ArrayList<GameMsgs.Data> tempMsgs = msgs.getData();
					// The total comes from the response and is shown even when the page holds no
					// entries.
					summaryHeader.setText("我的私信摘要：" + msgs.getTotal() + "条");
					if (tempMsgs == null || tempMsgs.size() == 0) {
						setLoading(false);
						return;
					}

					msgList.addAll(tempMsgs);
					// Created once; later pages only notify, so the scroll position is kept.
					if (adapter == null) {
						adapter = new GameMsgAdapter(activity, msgList);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					setLoading(false);
				}
			});
		} else if (msgs.getResult().equals("INVALID")) {
			// 用户已过期
			GameAuxiliaryUtils.login(activity, handler, "", "",
					GameConfigs.LOGIN_WAY_VISITOR, null);
		} else { // ERROR
			showError();
		}
	}

	/**
	 * 设置Loading
	 * @param isShow
	 */
	private void setLoading(final boolean isShow) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// false shows the list and resets the footer to its button; true hides the list
				// behind the progress layout.
				if (!isShow) {
					listView.setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.VISIBLE);
					loadMoreProgress.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Tapping the error layout calls onClick, which shows progress and reloads.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 第一行是摘要标题，最后一行是加载更多
		int index = position - 1;
		// The range check drops the header and footer rows. For example, with 3 summaries,
		// positions 1–3 map to indices 0–2, while position 0 gives -1 and footer position 4 gives
		// 3; both are rejected.
		if (listener != null && index >= 0 && index < msgList.size()) {
			listener.onOpenDetailMsg(msgList.get(index).getId());
		}
	}

}
