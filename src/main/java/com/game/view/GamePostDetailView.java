/*
 * Shows one post and, below it, a paged comment list with an input for commenting or replying. The
 * header holds the author, time, text, an optional image, the like and favourite counts, and one
 * row of liker avatars. loadData sends three separate requests, for the post, the first comment
 * page and the likers. Each goes through request, which tags it with a what code and passes the
 * reply to handleReply on the UI thread. Load codes below LIKE show the error layout on failure,
 * while action codes from LIKE up only show a toast. Successful actions fetch what they changed
 * again, and an INVALID result starts a visitor login.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.GameImagePage;
import com.game.adapter.GamePostDetailCommentAdapter;
import com.game.adapter.GamePostDetailLikeAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePost;
import com.game.bean.GamePostComment;
import com.game.bean.GamePostLike;
import com.game.bean.GamePostResult;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 帖子详情：帖子、点赞、收藏、评论和回复
 */
@SuppressLint("ViewConstructor")
public class GamePostDetailView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "PostDetailView";
	/**
	 * Request codes passed through request to handleReply. The order matters: every code from LIKE
	 * up is a user action and every code below it is a page load.
	 */
	private static final int POST = 0, COMMENTS = 1, LIKES = 2, LIKE = 3, FAV = 4, COMMENT = 5;
	Activity activity;
	String postId;
	GamePost post;
	ListView listView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout loadMoreProgress;
	Button moreButton;
	View headView;
	Button likeButton;
	Button favButton;
	EditText commentEdit;
	GridView likeGrid;
	/**
	 * Comment page last requested. handleReply clears comments only when it is 1, so later pages
	 * are appended.
	 */
	private int pageNum = 1;
	private GameUser user;
	// 点击评论后，下一条评论回复该评论
	private GamePostComment.Data replyComment;
	/**
	 * Changed in place and followed by notifyDataSetChanged, because the adapters built in the
	 * constructor are never replaced.
	 */
	ArrayList<GamePostComment.Data> comments = new ArrayList<GamePostComment.Data>();
	ArrayList<GamePostLike.Data> likes = new ArrayList<GamePostLike.Data>();
	GamePostDetailCommentAdapter commentAdapter;
	GamePostDetailLikeAdapter likeAdapter;

	// 登录回调：0 重新加载，1 显示错误页
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// LOGIN_SUCCESS runs loadData again and LOGIN_FAILED shows the error layout.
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

	public GamePostDetailView(Activity activity, String postId) {
		super(activity);
		this.activity = activity;
		this.postId = postId;
		LayoutInflater inflater = LayoutInflater.from(activity);
		addView(inflater.inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_post_detail"), null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		listView = (ListView) findViewById(id("game_post_detail_lv_comments"));
		headView = inflater.inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_post_detail_head"), null);
		// Header and footer are added before setAdapter below, which older ListView versions
		// require.
		listView.addHeaderView(headView);
		LinearLayout layout = (LinearLayout) inflater.inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_rank_foot"), null);
		loadMoreProgress = (LinearLayout) layout.findViewById(id("game_rank_foot_layout_load_more_progress"));
		moreButton = (Button) layout.findViewById(id("game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);
		listView.addFooterView(layout);
		commentAdapter = new GamePostDetailCommentAdapter(activity, comments);
		listView.setAdapter(commentAdapter);
		listView.setOnItemClickListener(this);

		likeButton = (Button) headView.findViewById(id("game_post_detail_btn_like"));
		favButton = (Button) headView.findViewById(id("game_post_detail_btn_fav"));
		likeGrid = (GridView) headView.findViewById(id("game_post_detail_gv_likes"));
		likeAdapter = new GamePostDetailLikeAdapter(activity, likes);
		likeGrid.setAdapter(likeAdapter);
		likeButton.setOnClickListener(this);
		favButton.setOnClickListener(this);
		headView.findViewById(id("game_post_detail_iv_img")).setOnClickListener(this);
		progressLayout = (LinearLayout) findViewById(id("game_post_detail_layout_progress"));
		errorLayout = (LinearLayout) findViewById(id("game_post_detail_layout_error"));
		errorLayout.setOnClickListener(this);
		commentEdit = (EditText) findViewById(id("game_post_detail_et_comment"));
		findViewById(id("game_post_detail_btn_comment")).setOnClickListener(this);

		loadData();
	}

	/**
	 * Resolves a view id by name. Both the findViewById calls and the click matching in onClick
	 * use it.
	 */
	private int id(String name) {
		return GameMResource.getIdentifier(activity, "id", name);
	}

	/**
	 * Resetting pageNum to 1 makes the COMMENTS reply replace the list instead of appending to it.
	 * The three replies can arrive in any order, and a failure in any one of them shows the error
	 * layout.
	 */
	final void loadData() {
		user = GameUserManager.loadUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			pageNum = 1;
			request(GameConfigs.POST_QUERY_URL, POST);
			request(GameConfigs.POST_COMMENT_LIST_URL, COMMENTS, "pageNum", "1", "pageSize", "10");
			request(GameConfigs.POST_LIKES_URL, LIKES);
		} else {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}

	/**
	 * params are extra name, value pairs added after sid, gid and tid. For example, ("pageNum",
	 * "2", "pageSize", "10") adds two parameters, and an odd count makes the last params[i + 1]
	 * read past the end. user must already be loaded, because its sid is read here.
	 */
	private void request(String url, final int what, String... params) {
		GameAuxiliaryUtils.logDebug(TAG + "：" + url);
		NetHttpHandler nhh = new NetHttpHandler(activity);
		nhh.addParam("sid", user.getSid());
		nhh.addParam("gid", GameConfigs.gameId);
		nhh.addParam("tid", postId);
		for (int i = 0; i < params.length; i += 2) {
			nhh.addParam(params[i], params[i + 1]);
		}
		nhh.setCacheType(HttpHandler.CacheType.NOCACHE);
		nhh.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(final int state, String message, final byte[] body) {
				// Both success and failure are handled on the UI thread, so handleReply and
				// showError can touch views directly.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (state == HttpURLConnection.HTTP_OK && body != null && body.length != 0) {
							handleReply(what, new String(body));
						} else if (what >= LIKE) {
							GameAuxiliaryUtils.showToast(activity, "操作失败，请重试");
						} else {
							showError();
						}
					}
				});
			}
		});
		nhh.setRequest(url, HttpHandler.HttpRequestType.POST);
		nhh.execute();
	}

	private void handleReply(int what, String json) {
		Gson gson = new Gson();
		// The JSON is parsed twice: first as GamePostResult just to read the result field, then as
		// the type that matches what.
		String result = gson.fromJson(json, GamePostResult.class).getResult();
		if ("INVALID".equals(result)) {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		} else if (!"SUCCESS".equals(result)) {
			if (what >= LIKE) {
				GameAuxiliaryUtils.showToast(activity, "操作失败，请重试");
			} else {
				showError();
			}
		} else if (what == POST) {
			showPost(gson.fromJson(json, GamePost.class));
		} else if (what == COMMENTS) {
			GamePostComment list = gson.fromJson(json, GamePostComment.class);
			if (pageNum == 1) {
				comments.clear();
			}
			if (list.getData() != null) {
				comments.addAll(list.getData());
			}
			commentAdapter.notifyDataSetChanged();
			// More is offered while fewer comments are held than the total. With a total of 25 it
			// stays after page 1 (10) and page 2 (20) and hides once page 3 brings the count to
			// 25.
			moreButton.setVisibility(comments.size() < list.getTotal() ? View.VISIBLE : View.GONE);
			loadMoreProgress.setVisibility(View.GONE);
		} else if (what == LIKES) {
			GamePostLike list = gson.fromJson(json, GamePostLike.class);
			likes.clear();
			if (list.getData() != null) {
				likes.addAll(list.getData());
			}
			// 点赞的人排成一行
			int columnWidth = GameAuxiliaryUtils.dpToPx(activity, 60.0F);
			// The width is one 60dp column per liker, so all avatars sit in one row. For example,
			// 4 likers give 4 columns and 240dp. With no likers the width is 0 and Math.max still
			// keeps the column count at 1.
			likeGrid.setLayoutParams(new LinearLayout.LayoutParams(likes.size() * columnWidth, LayoutParams.WRAP_CONTENT));
			likeGrid.setNumColumns(Math.max(1, likes.size()));
			likeGrid.setColumnWidth(columnWidth);
			likeAdapter.notifyDataSetChanged();
		} else {
			if (what == LIKE) {
				GameAuxiliaryUtils.showToast(activity, "点赞成功");
				// A like changes who has liked the post, so the liker row is fetched again.
				request(GameConfigs.POST_LIKES_URL, LIKES);
			} else if (what == FAV) {
				GameAuxiliaryUtils.showToast(activity, "收藏成功");
			} else {
				GameAuxiliaryUtils.showToast(activity, "评论成功");
				commentEdit.setText("");
				// Clears any reply target so the next comment goes to the post itself.
				setReply(null);
				// The list reloads from page 1, so the new comment shows even if later pages had
				// been appended.
				pageNum = 1;
				request(GameConfigs.POST_COMMENT_LIST_URL, COMMENTS, "pageNum", "1", "pageSize", "10");
			}
			// Each successful action also fetches the post again, which updates the counts on the
			// like and favourite buttons.
			request(GameConfigs.POST_QUERY_URL, POST);
		}
	}

	/**
	 * Also ends the first loading state: the list shows and progress and error hide, even while
	 * comments or likes are still pending.
	 */
	private void showPost(GamePost p) {
		post = p;
		((TextView) headView.findViewById(id("game_post_detail_tv_name"))).setText(p.getNickname());
		((TextView) headView.findViewById(id("game_post_detail_tv_time"))).setText(GameTimeRender.getRelativeTime(p.getTime()));
		((TextView) headView.findViewById(id("game_post_detail_tv_content"))).setText(p.getText());
		likeButton.setText("赞(" + p.getLikeCount() + ")");
		favButton.setText("收藏(" + p.getFavCount() + ")");
		loadImage((ImageView) headView.findViewById(id("game_post_detail_iv_head")), p.getAvatar(), "game_default_head", GameConfigs.LOADER_TYPE_AVATAR);
		ImageView imageView = (ImageView) headView.findViewById(id("game_post_detail_iv_img"));
		// The small image is hidden when it has no URL. Tapping it opens the full image, from
		// getImg, in GameImagePage.
		imageView.setVisibility(TextUtils.isEmpty(p.getSimg()) ? View.GONE : View.VISIBLE);
		loadImage(imageView, p.getSimg(), "game_icon_default", GameConfigs.LOADER_TYPE_SMALL_IMAGE);
		listView.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}

	private void loadImage(ImageView view, String url, String defaultName, int type) {
		// The default drawable is set first, so it shows while an image that is not cached loads
		// and stays when url is empty.
		view.setImageResource(GameMResource.getIdentifier(activity, "drawable", defaultName));
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = GameImageBitmapCache.getInstance().get(url);
			if (bitmap == null) {
				new GameImageLoader(view, activity, type).execute(url);
			} else {
				view.setImageBitmap(bitmap);
			}
		}
	}

	private void setReply(GamePostComment.Data comment) {
		replyComment = comment;
		// A null comment restores the plain hint. Otherwise the hint names the author being
		// replied to, and the next send goes to COMMENT_URL.
		commentEdit.setHint(comment == null ? "写评论" : "回复@" + comment.getNickname() + ":");
	}

	/**
	 * Unlike the other views, this one does not post to the UI thread. request already moves its
	 * callbacks there before calling it.
	 */
	final void showError() {
		listView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Retry is checked before the user test, so it works even when no user has loaded. Every
		// other action needs user, because request reads its sid.
		if (v.getId() == id("game_post_detail_layout_error")) {
			errorLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			loadData();
		} else if (user == null) {
			return;
		} else if (v.getId() == id("game_rank_foot_btn_more")) {
			moreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			pageNum++;
			// pageNum is now above 1, so handleReply appends this page rather than clearing the
			// list.
			request(GameConfigs.POST_COMMENT_LIST_URL, COMMENTS, "pageNum", pageNum + "", "pageSize", "10");
		} else if (v.getId() == id("game_post_detail_btn_like")) {
			request(GameConfigs.POST_LIKE_URL, LIKE);
		} else if (v.getId() == id("game_post_detail_btn_fav")) {
			request(GameConfigs.POST_FAV_URL, FAV);
		} else if (v.getId() == id("game_post_detail_iv_img")) {
			if (post != null) {
				Intent intent = new Intent(activity, GameImagePage.class);
				intent.putExtra("img", post.getImg());
				activity.startActivity(intent);
			}
		} else if (v.getId() == id("game_post_detail_btn_comment")) {
			String text = commentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				GameAuxiliaryUtils.showToast(activity, "请输入评论内容");
			} else if (replyComment != null) {
				// With a reply target, the text goes to COMMENT_URL with that comment's cid.
				// Otherwise it is posted on the post itself.
				request(GameConfigs.COMMENT_URL, COMMENT, "cid", replyComment.getCid(), "comment", text);
			} else {
				request(GameConfigs.POST_COMMENT_URL, COMMENT, "comment", text);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has one header, so position 1 maps to comments[0]. The footer, at
		// comments.size() plus one, fails the bounds check.
		int index = position - listView.getHeaderViewsCount();
		if (index >= 0 && index < comments.size()) {
			setReply(comments.get(index));
			commentEdit.requestFocus();
		}
	}
}
