package com.game;

import static com.game.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.game.utils.GameConfigs;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameShowPageTest {
	private GameMainPage app;
	private Activity page;
	private GameUser me;
	private GameUser other;
	// the stand-in lives through all tests: names are new in each
	private String myName = "me" + System.nanoTime(), hisName = "he" + System.nanoTime();

	@Before
	public void setUp() throws Exception {
		GameTestSupport.setUp();
		other = player(hisName);
	}

	@Test
	public void listIsNewestFirstWithMore() throws Exception {
		for (int i = 1; i <= 11; i++) {
			sendAs(other, "p" + i);
		}
		openShow();
		assertEquals(11, list().getCount());
		assertTrue(rows().indexOf("|p11|") < rows().indexOf("|p10|"));
		assertFalse(rows().contains("|p1|"));
		list().getView(10, null, null).findViewById(id("game_rank_foot_btn_more")).performClick();
		await(() -> rows().contains("|p1|"));
	}

	@Test
	public void headOpensWritersProfile() throws Exception {
		sendAs(other, "hello");
		openShow();
		list().getView(0, null, null).findViewById(id("game_show_item_iv_head")).performClick();
		await(() -> hisName.equals(text("game_friend_detail_tv_name")));
	}

	@Test
	public void sendTextPost() throws Exception {
		String old = sendAs(other, "old");
		openShow();
		view(page, "game_show_btn_send").performClick();
		view(page, "game_post_send_btn_send").performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(old, newest(me).getTid());
		((EditText) view(page, "game_post_send_et_text")).setText("first post");
		view(page, "game_post_send_btn_send").performClick();
		await(() -> view(page, "game_show_lv_posts") != null && rows().startsWith("|" + myName + "|"));
		assertTrue(rows().indexOf("|first post|") < rows().indexOf("|old|"));
	}

	@Test
	public void picturePostCountsInPhotosAndOpensImage() throws Exception {
		openShow();
		view(page, "game_show_btn_send").performClick();
		view(page, "game_post_send_iv_img").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream png = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, null);
		assertTrue(((ImageView) view(page, "game_post_send_iv_img")).getDrawable() instanceof BitmapDrawable);
		((EditText) view(page, "game_post_send_et_text")).setText("with picture");
		view(page, "game_post_send_btn_send").performClick();
		await(() -> view(page, "game_show_lv_posts") != null && rows().contains("|with picture|"));
		assertEquals(1, new Gson().fromJson(post("account/userinfo", "sid", me.getSid()), GameUser.class).getPhotoCount());

		openFirstPost();
		await(() -> "with picture".equals(text("game_post_detail_tv_content")));
		view(page, "game_post_detail_iv_img").performClick();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(GameImagePage.class.getName(), shown.getComponent().getClassName());
		assertEquals(newest(me).getImg(), shown.getStringExtra("img"));
	}

	@Test
	public void detailLikeFavouriteCommentAndReply() throws Exception {
		String tid = sendAs(other, "his post");
		openShow();
		openFirstPost();
		await(() -> "赞(0)".equals(text("game_post_detail_btn_like")));
		assertEquals("his post", text("game_post_detail_tv_content"));
		view(page, "game_post_detail_btn_like").performClick();
		await(() -> "赞(1)".equals(text("game_post_detail_btn_like")) && likers().getCount() == 1);
		assertEquals(myName, ((TextView) likers().getView(0, null, null)
				.findViewById(id("game_post_detail_item_like_tv_name"))).getText().toString());
		view(page, "game_post_detail_btn_fav").performClick();
		await(() -> "收藏(1)".equals(text("game_post_detail_btn_fav")));

		view(page, "game_post_detail_btn_comment").performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		post("post/comment", "sid", other.getSid(), "tid", tid, "comment", "c1");
		comment("mine");
		await(() -> rows().contains("|c1|") && rows().contains("|mine|"));
		AdapterView<?> comments = view(page, "game_post_detail_lv_comments");
		comments.performItemClick(null, 1, 1);
		comment("r");
		await(() -> rows().contains("|回复@" + hisName + ":r|"));
		GameUser his = new Gson().fromJson(post("account/userinfo", "sid", other.getSid()), GameUser.class);
		assertEquals(1, his.getLikeCount());
	}

	private void openShow() throws Exception {
		me = register(RuntimeEnvironment.getApplication(), myName, "pwd");
		page = openTab(app = startApp(), "game_fragment_show_choose");
		await(() -> view(page, "game_show_lv_posts").getVisibility() == View.VISIBLE);
	}

	private void openFirstPost() {
		AdapterView<?> posts = view(page, "game_show_lv_posts");
		posts.performItemClick(null, 0, 0);
	}

	private void comment(String text) {
		((EditText) view(page, "game_post_detail_et_comment")).setText(text);
		view(page, "game_post_detail_btn_comment").performClick();
	}

	private static String sendAs(GameUser user, String text) throws Exception {
		post("post/send", "sid", user.getSid(), "gid", GameConfigs.gameId, "text", text);
		return newest(user).getTid();
	}

	private static GamePosts.Data newest(GameUser user) throws Exception {
		return new Gson().fromJson(post("post/list", "sid", user.getSid(), "gid", GameConfigs.gameId),
				GamePosts.class).getData().get(0);
	}

	private String text(String id) {
		TextView v = view(page, id);
		return v == null ? null : v.getText().toString();
	}

	private ListAdapter list() {
		AdapterView<?> v = view(page, "game_show_lv_posts");
		if (v == null) {
			v = view(page, "game_post_detail_lv_comments");
		}
		return v == null ? null : (ListAdapter) v.getAdapter();
	}

	private ListAdapter likers() {
		return (ListAdapter) ((AdapterView<?>) view(page, "game_post_detail_gv_likes")).getAdapter();
	}

	/** The texts of the list's rows, each followed by "|". */
	private String rows() {
		StringBuilder s = new StringBuilder("|");
		ListAdapter a = list();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			collect(a.getView(i, null, null), s);
		}
		return s.toString();
	}

	private static void collect(View v, StringBuilder s) {
		if (v instanceof TextView && !(v instanceof android.widget.Button)) {
			s.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}
}
