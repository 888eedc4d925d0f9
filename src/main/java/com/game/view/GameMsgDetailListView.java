/*
 * Shows one private-message conversation, identified by uid, and lets the user send and resend
 * messages in it. Construction inflates the layout and calls loadData. If no user is stored,
 * loadData logs in as a visitor and the handler calls it again on success; otherwise it posts a
 * paged request, and the parsed page is inserted at the front of msgList. A new message copies its
 * id and sender from the oldest loaded message. The shared isRetrying flag sends the reply to
 * addSentMsg for a new message or to updateSentMsg for a resend. View changes made from network
 * callbacks are posted through activity.runOnUiThread.
 */
package com.game.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.game.adapter.GameMsgDetailAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameDetailMsgs;
import com.game.bean.GameMsgData;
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
 * 私信详情列表视图
 */
public class GameMsgDetailListView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, onRetrySendMsgListener {
	private static final String TAG = "GameMsgDetailListView";
	Activity activity;
	ListView listView;
	private View contentView;
	LinearLayout loadMoreFootView;
	LinearLayout loadMoreProgress;

	Button loadMoreButton;
	GameMsgDetailAdapter adapter;
	/**
	 * One-based page of the conversation. The load-more button raises it before each request, and
	 * parseMsgList treats 1 as the first load, which scrolls to the bottom.
	 */
	int pageNum = 1;
	/**
	 * Conversation ordered oldest first: each loaded page is inserted at index 0 and each sent
	 * message is appended at the end. The adapter is built over this list and refreshed with
	 * notifyDataSetChanged after changes.
	 */
	ArrayList<GameMsgData> msgList = new ArrayList<GameMsgData>();

	LinearLayout progressLayout;
	LinearLayout errorLayout;
	// 输入
	EditText contentEdit;
	// 消息内容
	GameDetailMsgs detailMsgs;
	// 用户
	private GameUser user;

	/**
	 * Sent as the uid parameter of both the list and the send requests; the AttributeSet
	 * constructor leaves it null.
	 */
	private String uid;

	// 网络请求框
	ProgressDialog progressDialog;
	// 发消息
	LinearLayout sendLayout;

	/**
	 * Receives the visitor-login result: success reruns loadData so the pending request is
	 * retried, and failure shows the error layout.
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

	public GameMsgDetailListView(Activity activity, String uid) {
		super(activity);
		this.uid = uid;
		initView(activity);
	}

	/**
	 * uid is not set on this path, so requests carry a null uid.
	 */
	public GameMsgDetailListView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		initView(activity);
	}

	/**
	 * 初始化界面
	 */
	private void initView(Activity activity) {
		this.activity = activity;
		// Inflated with no root and then added with MATCH_PARENT both ways, so the layout fills
		// this view.
		contentView = LayoutInflater.from(this.activity).inflate(
				GameMResource.getResourceId(this.activity, "layout",
						"game_layout_msg_list"), null);
		addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setMessage("发送中...");

		listView = (ListView) findViewById(GameMResource.getResourceId(this.activity,
				"id", "game_msg_list_lv_msgs"));
		// ALWAYS_SCROLL moves the list to the bottom whenever the data changes, so an appended
		// sent message comes into view.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		loadMoreFootView = (LinearLayout) LayoutInflater.from(this.activity)
				.inflate(
						GameMResource.getResourceId(this.activity, "layout",
								"game_layout_rank_foot"), null);
		loadMoreProgress = (LinearLayout) loadMoreFootView
				.findViewById(GameMResource.getResourceId(this.activity,
						"id",
						"game_rank_foot_layout_load_more_progress"));
		sendLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity, "id", "game_msg_list_layout_send"));

		loadMoreButton = (Button) loadMoreFootView.findViewById(GameMResource
				.getResourceId(this.activity, "id",
						"game_rank_foot_btn_more"));
		loadMoreButton.setOnClickListener(this);
		// The load-more layout is added as a header, not a footer, because older pages appear
		// above the loaded messages. List position 0 is therefore this header.
		listView.addHeaderView(loadMoreFootView);

		contentEdit = (EditText) findViewById(GameMResource.getResourceId(this.activity,
				"id", "game_msg_list_et_content"));

		findViewById(GameMResource.getResourceId(this.activity, "id",
				"game_msg_list_btn_send")).setOnClickListener(this);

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
	 * 加载数据
	 */
	final void loadData() {
		// The user is reloaded on every call, so a login completed between calls is picked up.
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
			// Raised before the request so the server returns the next older page. It is not
			// lowered if that request fails.
			pageNum++;
			loadData();
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_msg_list_layout_error")) {
			setLoading(true);
			loadData();
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_msg_list_btn_send")) {
			sendInput();
		}
	}

	/**
	 * 发送输入框的消息
	 */
	private void sendInput() {
		String content = contentEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			// 对话还没有加载出消息时无从发送
			if (msgList.isEmpty()) {
				return;
			}
			// The oldest loaded message supplies the id and sender for the new message; the
			// timestamp is the current time.
			GameMsgData header = msgList.get(0);

			GameMsgData sendMsg = new GameMsgData(header.getId(),
					header.getSender(), 0, content,
					System.currentTimeMillis(), false);
			// 新消息不是重发
			isRetrying = false;
			sendMsg(sendMsg);
		} else {
			GameAuxiliaryUtils.showToast(activity, "请输入私信内容");
		}
	}

	/**
	 * 发送消息
	 * @param data
	 */
	private void sendMsg(final GameMsgData data) {
		// Without a sid nothing is sent and only a debug line is logged; the progress dialog is
		// not shown.
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			progressDialog.show();
			GameAuxiliaryUtils
					.logDebug("GameMsgDetailListView：requestSendMsg");
			NetHttpHandler netHttpHandler = new NetHttpHandler(activity);
			netHttpHandler.addParam("sid", sid);
			netHttpHandler.addParam("uid", uid);
			netHttpHandler.addParam("gid", GameConfigs.gameId);
			netHttpHandler.addParam("text", data.getMsg());
			netHttpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			netHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int statusCode, String statusMsg,
						byte[] responseData) {
					// 非200或空回复也记为发送失败:关掉发送框,消息标上错误标记可重发
					if (statusCode != HttpURLConnection.HTTP_OK || responseData == null) {
						// A failed status or a missing body becomes an empty body, so the
						// "SUCCESS" check fails. For example, a 500 reply still appends the
						// message, marked failed, and closes the dialog.
						responseData = new byte[0];
					}
					// sendInput clears this flag before sending and onRetry sets it, so it
					// reflects the most recent send.
					if (isRetrying) {
						updateSentMsg(responseData, data);
					} else {
						addSentMsg(responseData, data);
					}
					// Restores the list, the send bar and the load-more button once the reply is
					// handled.
					setLoading(false);
				}

			});
			netHttpHandler.setRequest("http://www.msgserver.example:8091/post/sendmsg",
					HttpHandler.HttpRequestType.POST);
			String url = "http://www.msgserver.example:8091/post/sendmsg";
			netHttpHandler.executeUrl(url);
		} else {
			GameAuxiliaryUtils.logDebug("GameMsgDetailListView：sid is null");
		}

	}

	/**
	 * 添加发送后的消息
	 * @param responseData
	 * @param data
	 */
	final void addSentMsg(final byte[] responseData, final GameMsgData data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String response = new String(responseData);
				// Success is a substring test on the raw body, not a JSON parse.
				boolean isSuccess = response.contains("SUCCESS");
				if (isSuccess) {
					data.setFail(false);
					// Both branches append the message, so a failed one stays in the list with its
					// fail flag set and can be resent through onRetry.
					msgList.add(data);
				} else {
					data.setFail(true);
					msgList.add(data);
				}

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				adapter.notifyDataSetChanged();
				// The input is cleared even when sending failed; the text survives in the failed
				// message.
				contentEdit.setText("");
			}
		});
	}

	/**
	 * msgList index of the message being resent; updateSentMsg reads it when the reply arrives.
	 */
	int retryIndex;
	boolean isRetrying = false;

	/**
	 * 更新发送后的消息
	 * @param responseData
	 * @param data
	 */
	final void updateSentMsg(final byte[] responseData, final GameMsgData data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String response = new String(responseData);
				boolean isSuccess = response.contains("SUCCESS");
				if (isSuccess) {
					// Only success changes anything: the entry at retryIndex has its fail flag
					// cleared, while a failed resend leaves it marked failed.
					GameMsgData msgData = msgList.get(retryIndex);
					msgData.setFail(false);
				}

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 请求消息列表
	 */
	private void requestMsgList() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils
					.logDebug("GameMsgDetailListView：requestMsgList");
			NetHttpHandler netHttpHandler = new NetHttpHandler(activity);
			netHttpHandler.addParam("sid", sid);
			netHttpHandler.addParam("uid", uid);
			netHttpHandler.addParam("gid", GameConfigs.gameId);
			netHttpHandler.addParam("pageNum", pageNum + "");
			// Pages hold 10 messages.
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
			netHttpHandler.setRequest("http://www.msgserver.example:8091/post/pmsgDialogue",
					HttpHandler.HttpRequestType.POST);
			netHttpHandler.execute();
		} else {
			GameAuxiliaryUtils.logDebug("GameMsgDetailListView：sid is null");
		}
	}

	/**
	 * 解析消息列表
	 * @param responseData
	 */
	private void parseMsgList(byte[] responseData) {
		Gson gson = new Gson();
		detailMsgs = gson
				.fromJson(new String(responseData), GameDetailMsgs.class);
		// The result field selects among three outcomes: SUCCESS shows the page, INVALID logs in
		// again as a visitor and then reloads, and anything else shows the error layout.
		if (detailMsgs.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils
					.logDebug("GameMsgDetailListView：" + detailMsgs.toString());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					final ArrayList<GameMsgData> tempMsgs = detailMsgs
							.getData();
					if (tempMsgs == null || tempMsgs.size() == 0) {
						setLoading(false);
						return;
					}
					// Older messages go in front. For example, with 10 messages loaded, page 2's
					// 10 become indices 0–9 and the earlier ones move to 10–19.
					msgList.addAll(0, tempMsgs);
					// A new adapter is built for every page, together with the whole response, and
					// set on the list again.
					adapter = new GameMsgDetailAdapter(activity, msgList,
							detailMsgs);
					adapter.setRetryListener(GameMsgDetailListView.this);
					listView.setAdapter(adapter);
					if (pageNum == 1) {
						// Position 0 is the load-more header, so position msgList.size() is the
						// last message. With 10 messages, rows 1–10 are messages and the selection
						// lands on row 10.
						listView.setSelection(msgList.size());
					} else {

						int pageCont = detailMsgs.getPageCount();
						// Only pages after the first are checked: once pageNum reaches the
						// server's page count, the header is removed and no more pages can be
						// requested.
						if (pageNum >= pageCont) {
							listView.removeHeaderView(loadMoreFootView);
						}
					}
					setLoading(false);
				}
			});
		} else if (detailMsgs.getResult().equals("INVALID")) {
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
				// false shows the conversation, the send bar and the load-more button, and hides
				// the footer spinner, the progress layout and the error layout. true hides the
				// content and shows only the progress layout.
				if (!isShow) {
					listView.setVisibility(View.VISIBLE);
					sendLayout.setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.VISIBLE);
					loadMoreProgress.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					sendLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Hides everything except the error layout; tapping that layout goes through onClick, which
	 * shows progress and calls loadData again.
	 */
	final void showError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				listView.setVisibility(View.GONE);
				sendLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onRetry(int position) {
		// The flag must be set before sendMsg so its reply goes to updateSentMsg. position is used
		// directly as a msgList index.
		isRetrying = true;
		retryIndex = position;
		sendMsg(msgList.get(position));
	}

}
